/*
 * Forwards SDK reward-video callbacks for an ad loaded outside the pool to UnifiedAdCallback on
 * the main thread, building each event's info from its own ad, its ext and the latest transId.
 * Rewards work as in the pooled listener: a grant happens at once on a valid onRewardArrived, or
 * 500 ms after a positive onRewardVerify, and only once. Skip or close first run any waiting
 * grant, then report onAdClose once. No pool entry is touched, since this ad was never pooled.
 */
package cn.veldelor.lib_ad.unified

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import cn.veldelor.lib_base.utils.LogCatUtils
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import java.util.concurrent.atomic.AtomicBoolean

internal class DirectRewardListener(
    private val impl: GroMoreRewardVideoAdImpl,
    private val ad: TTRewardVideoAd,
    private val ext: String?,
    private val callback: UnifiedAdCallback
) : TTRewardVideoAd.RewardAdInteractionListener, GroMoreRewardVideoAdImpl.DirectLoadListener {

    /** 直载路径按当前 transId 组装统一广告信息。 */
    fun unifiedInfo(): UnifiedAdInfo = GroMoreRewardVideoAdImpl.buildUnifiedInfoFromAd(
        ad = ad,
        transId = transId,
        localExt = ext
    )

    /**
     * Volatile because onRewardArrived may write it on an SDK thread while main-thread blocks read
     * it.
     */
    @Volatile
    var transId: String? = null
    private val rewarded = AtomicBoolean(false)
    private val closed = AtomicBoolean(false)
    private val handler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null
    /**
     * Same slot as pending: assigning rewardFallback replaces the task that cancelPending removes
     * and the close paths run.
     */
    override var rewardFallback: Runnable? by ::pending
    override fun buildAdInfo(): UnifiedAdInfo = unifiedInfo()
    override fun handleRewardVerify(reason: String) = complete(reason)

    /** 在主线程执行：已在主线程则直接执行，否则 post 到主线程 */
    private fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            Handler(Looper.getMainLooper()).post { block() }
        }
    }

    private fun cancelPending() {
        pending?.let { handler.removeCallbacks(it) }
        pending = null
    }

    private fun complete(reason: String) {
        // Cancels the delayed grant first, so an immediate grant never leaves a second one
        // scheduled.
        cancelPending()
        if (!rewarded.compareAndSet(false, true)) {
            LogCatUtils.d("GroMoreRewardVideoAd", "GroMore 直载奖励已发放，忽略重复回调: $reason")
            return
        }
        LogCatUtils.d("GroMoreRewardVideoAd", "GroMore 直载奖励发放: $reason transId=$transId")
        val c = callback
        val l = this
        runOnMain {
            c.onRewardVerify(l.unifiedInfo())
        }
    }

    override fun onAdShow() {
        GroMoreRewardVideoAdImpl.logShowExtDiagnostics(ad, ext)
        val c = callback
        val l = this
        runOnMain {
            c.onAdShow(l.unifiedInfo())
        }
    }
    override fun onAdVideoBarClick() {
        val c = callback
        val l = this
        runOnMain {
            c.onAdVideoBarClick(l.unifiedInfo())
        }
    }
    override fun onVideoComplete() {
        val c = callback
        val l = this
        runOnMain {
            c.onVideoComplete(l.unifiedInfo())
        }
    }
    override fun onVideoError() {
        val c = callback
        val l = this
        runOnMain {
            c.onVideoError(l.unifiedInfo())
        }
    }
    /**
     * Skip and close share the closed flag, so the callback gets onAdClose once. A reward still
     * waiting in its 500 ms delay is delivered first.
     */
    override fun onSkippedVideo() {
        if (closed.compareAndSet(false, true)) {
            val p = pending
            cancelPending()
            p?.run()
            val c = callback
            val l = this
            runOnMain {
                c.onAdClose(l.unifiedInfo())
            }
        }
    }
    override fun onAdClose() {
        // Mirrors onSkippedVideo; whichever of the two runs first claims the closed flag.
        if (closed.compareAndSet(false, true)) {
            val p = pending
            cancelPending()
            p?.run()
            val c = callback
            val l = this
            runOnMain {
                c.onAdClose(l.unifiedInfo())
            }
        }
    }
    override fun onRewardArrived(isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
        // Stored before complete, so the reward info includes this transId; a missing or blank
        // transId keeps the previous value.
        GroMoreRewardVideoAdImpl.extractTransId(extraInfo)?.let { transId = it }
        LogCatUtils.d("GroMoreRewardVideoAd", "GroMore 直载 onRewardArrived: valid=$isRewardValid type=$rewardType transId=$transId")
        if (isRewardValid) {
            complete("onRewardArrived")
        }
    }
    override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, code: Int, msg: String?) {
        if (rewardVerify) {
            if (!rewarded.get()) {
                // Example: a verify at 0 ms schedules a grant for 500 ms; a valid onRewardArrived
                // at 200 ms cancels it and grants with reason onRewardArrived.
                cancelPending()
                pending = Runnable { complete("onRewardVerify") }
                handler.postDelayed(pending!!, 500L)
            }
        } else {
            // Passes no cache key, since this ad has none.
            GroMoreRewardVideoAdImpl.toastRewardVerifyFailure(code, msg)
        }
    }
}
