/*
 * Success callback for a bubble reward preload. It logs the taskId and calls
 * showPreloadToastIfDebug with a taskId label, adKey and adCodeId.
 */
package cn.zalvatec.koudai.main.ui.ad

import cn.veldelor.lib_base.utils.LogCatUtils

import kotlin.jvm.functions.Function0

/** 气泡激励预加载成功 taskId */
class BubblePreloadSuccessTask : Function0<Any?> {
    override fun invoke(): Any? {
        LogCatUtils.d("RewardAdPreloader", "气泡预加载成功: taskId=" + taskId)
        RewardAdPreloader.showPreloadToastIfDebug(
            true,
            "气泡 taskId=" + taskId, adKey, adCodeId
        )
        return Unit
    }

    private val taskId: String
    private val adKey: String
    private val adCodeId: String

    constructor(taskId: String, adKey: String, adCodeId: String) {
        this.taskId = taskId
        this.adKey = adKey
        this.adCodeId = adCodeId
    }
}
