/*
 * Gson model for one withdrawal config entry, where type drives the category flags and mount is a
 * string, set by MountAdapter and parsed by amount.
 */
package cn.zalvatec.koudai.main.ui.config.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * 单条提现配置
 */
data class WithdrawConfigItem(
    /** 配置类型，如 new / tomorrow / checkIn14 */
    @SerializedName("type") val type: String,
    /** 奖励金额，统一存为字符串 */
    @SerializedName("mount") @JsonAdapter(MountAdapter::class) var mount: String,
    /**
     * 提现上限，为空或空白时由 effectiveMaxMount 取默认值。
     */
    @SerializedName("maxMount") val maxMount: String? = null
) {
    /** 提现上限的默认值 */
    companion object {
        const val UNLIMITED_MAX_MOUNT = "0.5"
    }

    /** 返回有效的提现上限：maxMount 非空且非空白时取其值，否则固定为 0.5 */
    fun effectiveMaxMount(): String =
        maxMount?.takeIf { it.isNotBlank() } ?: UNLIMITED_MAX_MOUNT
    /**
     * A mount that does not parse as a number gives 0.0 rather than throwing.
     */
    val amount: Double get() = mount.toDoubleOrNull() ?: 0.0
    val isNewUser: Boolean get() = type == "new"
    val isTomorrow: Boolean get() = type == "tomorrow"
    /**
     * Check-in-7 has no type of its own: any entry outside the other three types whose mount is
     * exactly "5" qualifies, so a JSON number 5.0 matches via MountAdapter, but a JSON string
     * "5.0" does not.
     */
    val isCheckIn7: Boolean get() = !isCheckIn14 && !isNewUser && !isTomorrow && mount == "5"
    val isCheckIn14: Boolean get() = type == "checkIn14"
    val isCheckIn: Boolean get() = isCheckIn7 || isCheckIn14

    /** 仅 index 为 0 的普通配置（非新用户、非明日、非签到）视为不限额 */
    fun isUnlimited(index: Int = -1, isNewcomer: Boolean = false): Boolean {
        if (index != 0) {
            return false
        }
        return !isNewUser && !isTomorrow && !isCheckIn
    }

    override fun toString(): String = "WithdrawConfigItem(" +
        "type=$type, " +
        "mount=$mount, " +
        "maxMount=$maxMount" +
        ")"
}
