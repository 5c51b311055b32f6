/*
 * Keeps a lock-guarded list of pay callbacks and hands each WeChat pay result to every callback
 * registered at that moment. handlePayResult takes a snapshot and empties the list under the lock,
 * then calls the callbacks outside it. As a result, each registration fires at most once, and a
 * result with no registered callback is dropped.
 */
package cn.zalvatec.koudai

/**
 * 微信支付回调管理器
 */
object WeChatPayCallbackManager {
    // 使用列表存储多个回调
    private val callbacks = mutableListOf<WeChatPayCallback>()
    private val lock = Any()

    /**
     * 注册支付回调
     */
    fun registerCallback(callback: WeChatPayCallback) {
        synchronized(lock) {
            // Registering the same callback twice keeps a single entry.
            if (!callbacks.contains(callback)) {
                callbacks.add(callback)
            }
        }
    }

    /**
     * 清除所有回调
     */
    fun clearCallbacks() {
        synchronized(lock) {
            callbacks.clear()
        }
    }

    /**
     * 注销支付回调
     */
    fun unregisterCallback(callback: WeChatPayCallback) {
        synchronized(lock) {
            callbacks.remove(callback)
        }
    }

    /**
     * 处理支付结果
     */
    fun handlePayResult(result: WeChatPayResult) {
        val callbacksCopy = synchronized(lock) {
            // 取出所有注册的回调
            val copy = callbacks.toList()
            callbacks.clear() // 清空列表
            copy
        }
        val message = result.errStr ?: "支付失败"

        // errCode 0 gives onSuccess and -2 gives onCancel. Any other code gives onError with
        // PAY_FAILED and errStr, or the fallback message.
        callbacksCopy.forEach { callback ->
            // 处理支付回调
            when (result.errCode) {
                0 -> callback.onSuccess()
                -2 -> callback.onCancel()
                else -> callback.onError(
                    WeChatPayError.PAY_FAILED,
                    message
                )
            }
            
        }
    }
}
