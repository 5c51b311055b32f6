/*
 * Starts the Pangle SDK and queues callers that need it ready. init sets initing, hands the app id
 * to TTAdSdk.init and then start, and both the success and fail paths of the start callback call
 * finishInit. finishInit clears initing and answers every queued waiter with the result.
 * awaitReadyAsync either answers true at once or joins the queue under the waiters lock, so a
 * waiter is either drained by finishInit or finds the SDK ready. The manager getters return null
 * until the SDK reports ready.
 */
package cn.veldelor.lib_ad

import android.content.Context
import cn.veldelor.lib_base.utils.LogCatUtils
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk

/**
 * 穿山甲（GroMore）SDK 初始化与就绪等待。
 */
class PangleAdManager private constructor(private val context: Context) {

    /**
     * Read by init and isIniting without a lock; volatile, so a change made on the thread that
     * runs the start callback is seen by other threads.
     */
    @Volatile
    private var initing = false
    private val waiters = mutableListOf<(Boolean) -> Unit>()

    fun isIniting(): Boolean = initing

    /** Starts the SDK; does nothing while a start runs or once the SDK is ready. */
    fun init(appId: String) {
        if (initing || TTAdSdk.isSdkReady()) return
        initing = true
        TTAdSdk.init(context, TTAdConfig.Builder().appId(appId).build())
        TTAdSdk.start(object : TTAdSdk.Callback {
            override fun success() {
                CsjInstallListenCompliance.disableAppInstallReceiver()
                finishInit(true)
            }

            override fun fail(code: Int, msg: String) {
                LogCatUtils.e("PangleAdManager", "穿山甲初始化失败: code=$code msg=$msg")
                finishInit(false)
            }
        })
    }

    private fun finishInit(ready: Boolean) {
        initing = false
        // The queue is copied and cleared inside the lock, and the callbacks run outside it. A
        // callback may therefore call awaitReadyAsync again without deadlock and without being
        // answered twice.
        val pending = synchronized(waiters) { waiters.toList().also { waiters.clear() } }
        pending.forEach { it(ready) }
    }

    /** Answers at once when the SDK is ready; otherwise when the running or the next start ends. */
    fun awaitReadyAsync(callback: (Boolean) -> Unit) {
        val ready = synchronized(waiters) { TTAdSdk.isSdkReady() || run { waiters += callback; false } }
        if (ready) callback(true)
    }

    fun getTTAdManager(): TTAdManager? = if (TTAdSdk.isSdkReady()) TTAdSdk.getAdManager() else null

    fun getAdManager(): TTAdManager? = getTTAdManager()

    companion object {
        @Volatile
        private var instance: PangleAdManager? = null

        fun getInstance(context: Context): PangleAdManager = instance ?: synchronized(this) {
            instance ?: PangleAdManager(context.applicationContext).also { instance = it }
        }
    }
}
