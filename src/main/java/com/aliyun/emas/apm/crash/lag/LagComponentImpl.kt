/*
 * Wraps a LagMonitorController: construction through create starts it at once with the given
 * SettingProvider, and later setLagHandler calls pass the handler on to that controller.
 */
package com.aliyun.emas.apm.crash.lag

import com.aliyun.emas.apm.crash.internal.lag.CrashAnalysisLagComponent
import com.aliyun.emas.apm.crash.internal.lag.CrashAnalysisLagHandler
import com.aliyun.emas.apm.settings.SettingProvider

/**
 * 卡顿监控组件，用于管理和配置 CrashAnalysisLagHandler 实例
 * 并启动 LagMonitorController 的监控。
 */
class LagComponentImpl private constructor(val settingProvider: SettingProvider) : CrashAnalysisLagComponent {

    companion object {
        fun create(settingProvider: SettingProvider): LagComponentImpl {
            return LagComponentImpl(settingProvider)
        }
    }

    /**
     * Must stay above init, since property initializers run in order and start would otherwise see
     * it unset.
     */
    private val controller = LagMonitorController()

    init {
        start()
    }

    fun start() {
        controller.start(settingProvider)
    }

    override fun setLagHandler(handler: CrashAnalysisLagHandler?) {
        controller.handler = handler;
    }
}
