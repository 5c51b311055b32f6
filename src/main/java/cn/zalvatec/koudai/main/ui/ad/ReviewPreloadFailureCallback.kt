/*
 * Failure callback for a review reward preload. It takes the error code and message as its two
 * arguments, logs them with coinMount, and passes them to showPreloadToast as a failure.
 */
package cn.zalvatec.koudai.main.ui.ad

import cn.veldelor.lib_base.utils.LogCatUtils

import kotlin.jvm.functions.Function2

@Suppress("UNUSED", "UNCHECKED_CAST")
class ReviewPreloadFailureCallback(private val coinMount: Int, private val adKey: String, private val adCodeId: String) :
    Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Both arguments must be Strings, or a ClassCastException is thrown before anything is
        // logged.
        val code = p1 as String
        val message = p2 as String
        LogCatUtils.d("RewardAdPreloader", "review 预加载失败: coinMount=$coinMount code=$code msg=$message")
        RewardAdPreloader.showPreloadToast(false, "review coinMount=$coinMount", adKey, adCodeId, code, message)
        return kotlin.Unit
    }
}
