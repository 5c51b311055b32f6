/*
 * Registers a lag rule transform, then fetches the "lag" rule asynchronously; only an enabled
 * LagEventRule leads to a configured LagDetector being installed as the main Looper's message
 * logger.
 */
package com.aliyun.emas.apm.crash.lag

import android.os.Looper
import com.aliyun.emas.apm.crash.internal.Logger
import com.aliyun.emas.apm.crash.internal.lag.CrashAnalysisLagHandler
import com.aliyun.emas.apm.settings.EventRule
import com.aliyun.emas.apm.settings.SettingProvider

/**
 * 卡顿监控启动器
 * 通过主线程 Looper 的消息日志接入监控器
 */
class LagMonitorController() {
    private var monitor: LagDetector? = null;

    var handler: CrashAnalysisLagHandler? = null
        /**
         * A handler set after the detector exists is passed straight to it; one set earlier is
         * copied when the detector is built.
         */
        @Synchronized set(value) {
            field = value
            monitor?.handler = value
        }

    fun start(settingProvider: SettingProvider) {
        // Set before requesting the rule, so the fetch for "lag" can use this transform.
        settingProvider.setTransform("lag", LagRuleTransform())
        settingProvider.getEventRuleAsync("lag").addOnSuccessListener { rule: EventRule? ->
            if (rule !is LagEventRule || !rule.isEnable) {
                Logger.getLogger().d("lag monitor is disable")
            } else {
                Logger.getLogger().d("enable lag monitor")
                monitor = LagDetector(LagDetectorDelegate()).also {
                    it.configure(rule)
                    it.handler = handler
                }
                // The main looper holds one message logger, so this replaces any printer already
                // installed there.
                Looper.getMainLooper().setMessageLogging(monitor)
            }
        }
    }
}
