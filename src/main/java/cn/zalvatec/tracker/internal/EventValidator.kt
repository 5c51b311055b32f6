/*
 * Checks that a RawEvent carries the fields its type needs. validate returns the result; in debug
 * mode an invalid event instead throws IllegalArgumentException naming its fields.
 */
package cn.zalvatec.tracker.internal

import cn.zalvatec.tracker.model.EventType
import cn.zalvatec.tracker.model.RawEvent

/**
 * 埋点事件校验：丢弃无关键字段的事件。
 *
 * - PV：需 pid（页面标识）。
 * - CLK / EXP：需 pid + eid。
 * - SYS：需 sys_category + sys_action + sys_status。
 */
internal object EventValidator {

    private const val TAG = "Tracker.Validator"

    /**
     * 校验通过返回 true。
     * @param debug 为 true 且不合规时抛异常（调试期更早暴露问题）；否则静默丢弃。
     */
    fun validate(raw: RawEvent, debug: Boolean): Boolean {
        // The when is exhaustive over EventType, so a new type needs a branch here;
        // whitespace-only fields count as missing.
        val valid = when (raw.eventType) {
            EventType.PV -> !raw.pid.isNullOrBlank()
            EventType.CLK, EventType.EXP -> !raw.pid.isNullOrBlank() && !raw.eid.isNullOrBlank()
            EventType.SYS -> !raw.sysCategory.isNullOrBlank() && !raw.sysAction.isNullOrBlank() &&
                !raw.sysStatus.isNullOrBlank()
        }
        if (!valid) {
            val detail = "invalid event dropped: type=${raw.eventType} pid=${raw.pid} eid=${raw.eid} " +
                "sys=${raw.sysCategory}/${raw.sysAction}/${raw.sysStatus}"
            if (debug) throw IllegalArgumentException(detail)
        }
        return valid
    }
}
