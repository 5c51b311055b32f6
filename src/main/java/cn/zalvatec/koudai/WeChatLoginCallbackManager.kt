/*
 * Delivers one WeChat login result to a single registered callback and then clears that callback,
 * so each registration is answered at most once. handleLoginResult is the entry point. When no
 * callback is set yet, it tries again once on the main thread after 100 ms. isProcessing skips any
 * result that arrives while another is being dispatched.
 */
package cn.zalvatec.koudai

import android.os.Handler
import android.os.Looper

/**
 * 微信登录回调管理器
 *
 */
object WeChatLoginCallbackManager {

    private var callback: WeChatLoginCallback? = null
    private var isProcessing = false

    /**
     * 注册登录回调
     */
    fun registerCallback(callback: WeChatLoginCallback?) {
        // Replaces any earlier callback; passing null unregisters it.
        this.callback = callback
    }

    /**
     * 处理微信登录结果
     */
    private fun handleLoginResultInternal(result: WeChatLoginResult) {
        // ✅ 防止重复处理
        if (isProcessing) {
            return
        }

        isProcessing = true

        try {
            when {
                result.isSuccess -> {
                    callback?.onSuccess(result.code ?: "", result.state)
                }
                result.errCode == -2 -> {
                    callback?.onCancel()
                }
                result.errCode == -4 -> {
                    callback?.onError(WeChatLoginError.AUTH_DENIED, "用户拒绝授权")
                }
                else -> {
                    // Also reached when errCode is 0 but code is null or empty, because isSuccess
                    // needs both.
                    callback?.onError(WeChatLoginError.UNKNOWN_ERROR, result.errStr ?: "登录失败")
                }
            }
        } finally {
            // ✅ 清除回调，防止重复触发
            callback = null
            isProcessing = false
        }
    }

    fun handleLoginResult(result: WeChatLoginResult) {
        if (isProcessing) {
            return
        }

        // 如果回调还没准备好，延迟一点再处理
        if (callback == null) {
            Handler(Looper.getMainLooper()).postDelayed({
                handleLoginResultInternal(result)
            }, 100L)
        } else {
            handleLoginResultInternal(result)
        }

    }
}
