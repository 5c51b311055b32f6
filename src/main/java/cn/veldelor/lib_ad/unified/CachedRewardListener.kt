/*
 * Turns the SDK's reward-video callbacks for a pooled ad into UnifiedAdCallback events on the main
 * thread, each with info built from the shared CachedAd. A reward is granted once, either at once
 * from a valid onRewardArrived or 500 ms after a positive onRewardVerify. A close or skip first
 * runs any waiting grant, then reports onAdClose once and removes the pool entry through the impl.
 */
package cn.veldelor.lib_ad.unified

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import cn.veldelor.lib_base.utils.LogCatUtils
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import java.util.concurrent.atomic.AtomicBoolean

internal class CachedRewardListener(
    private val cached: GroMoreRewardVideoAdImpl.CachedAd,
    private val callback: UnifiedAdCallback,
    private val impl: GroMoreRewardVideoAdImpl
) : TTRewardVideoAd.RewardAdInteractionListener, GroMoreRewardVideoAdImpl.BuildListener {

    /**
     * Set by the first grant; any later onRewardVerify, onRewardArrived or handleRewardVerify is
     * then logged and dropped.
     */
    private val rewarded = AtomicBoolean(false)
    private val closed = AtomicBoolean(false)
    private val mainHandler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null
    /**
     * Delegates to pending, so reading or assigning rewardFallback through BuildListener reads or
     * replaces the same delayed grant that cancelPending removes and closeAd runs.
     */
    override var rewardFallback: Runnable? by ::pending

    /** 在主线程执行：已在主线程则直接执行，否则 post 到主线程 */
    private fun runOnMain(block: () -> Unit) {
        // On the main thread the block runs before runOnMain returns; otherwise it is queued on
        // the main looper, which runs queued blocks in order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            Handler(Looper.getMainLooper()).post { block() }
        }
    }

    /** 取消挂起的延迟任务 */
    private fun cancelPending() {
        pending?.let { mainHandler.removeCallbacks(it) }
        pending = null
    }

    /** 回调一次 onAdClose() 并释放缓存 — 所有关闭路径统一出口 */
    private fun closeAd(reason: String) {
        if (!closed.compareAndSet(false, true)) {
            LogCatUtils.d("GroMoreRewardVideoAd", "GroMore 关闭已处理，忽略重复回调: $reason key=${cached.key}")
            return
        }
        // Closing runs a reward still in its 500 ms wait at once, so its onRewardVerify is
        // delivered before onAdClose.
        val p = pending
        cancelPending()
        p?.run()
        LogCatUtils.d(
            "GroMoreRewardVideoAd",
            "GroMore 广告关闭: $reason, rewarded=${rewarded.get()} key=${cached.key}"
        )
        val c = callback
        val i = impl
        val k = cached
        // The entry leaves the pool only after onAdClose has run on the main thread; a later show
        // for this key then finds no entry.
        runOnMain {
            c.onAdClose(i.buildUnifiedInfo(k))
            i.releaseLoadedAd(k.key)
        }
    }

    override fun handleRewardVerify(reason: String) = rewardGranted(reason)

    /** 回调一次 onRewardVerify() */
    private fun rewardGranted(reason: String) {
        // Cancelling first means an immediate grant from onRewardArrived also stops a waiting 500
        // ms grant, so that grant cannot fire again later.
        cancelPending()
        if (!rewarded.compareAndSet(false, true)) {
            LogCatUtils.d(
                "GroMoreRewardVideoAd",
                "GroMore 奖励已发放，忽略重复回调: $reason key=${cached.key}"
            )
            return
        }
        LogCatUtils.d(
            "GroMoreRewardVideoAd",
            "GroMore 奖励发放: $reason transId=${cached.transId} key=${cached.key}"
        )
        val c = callback
        val i = impl
        val k = cached
        runOnMain {
            c.onRewardVerify(i.buildUnifiedInfo(k))
        }
    }

    override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, code: Int, msg: String?) {
        if (rewardVerify) {
            // ★ 只设 pending，等 500ms 后再 rewardGranted
            if (!rewarded.get()) {
                // A repeated positive verify replaces the earlier timer instead of adding a second
                // one. Example: verify at 0 ms, then a valid onRewardArrived at 200 ms cancels the
                // timer and grants with reason onRewardArrived; with no arrival, the grant fires
                // at 500 ms.
                cancelPending()
                pending = Runnable { rewardGranted("onRewardVerify") }
                mainHandler.postDelayed(pending!!, 500L)
            }
        } else {
            // A failed verify grants nothing; it only logs and, in debug builds, shows a toast.
            GroMoreRewardVideoAdImpl.toastRewardVerifyFailure(code, msg, cached.key)
        }
    }

    override fun onRewardArrived(isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
        // transId is stored on the shared CachedAd before the grant, so the info built later on
        // the main thread includes it.
        GroMoreRewardVideoAdImpl.extractTransId(extraInfo)?.let { cached.transId = it }
        LogCatUtils.d(
            "GroMoreRewardVideoAd",
            "GroMore onRewardArrived: valid=$isRewardValid, type=$rewardType transId=${cached.transId} key=${cached.key}"
        )
        if (isRewardValid) {
            rewardGranted("onRewardArrived")
        }
    }

    override fun onAdShow() {
        GroMoreRewardVideoAdImpl.logShowExtDiagnostics(cached.ad, cached.ext)
        val c = callback
        val i = impl
        val k = cached
        runOnMain {
            c.onAdShow(i.buildUnifiedInfo(k))
        }
    }

    override fun onAdVideoBarClick() {
        val c = callback
        val i = impl
        val k = cached
        runOnMain {
            c.onAdVideoBarClick(i.buildUnifiedInfo(k))
        }
    }

    override fun onSkippedVideo() {
        LogCatUtils.d("GroMoreRewardVideoAd", "GroMore 激励视频被跳过 key=${cached.key}")
        // A skip takes the same once-only close path, so a later onAdClose is ignored.
        closeAd("onSkippedVideo")
    }

    override fun onVideoComplete() {
        val c = callback
        val i = impl
        val k = cached
        runOnMain {
            c.onVideoComplete(i.buildUnifiedInfo(k))
        }
    }

    override fun onVideoError() {
        val c = callback
        val i = impl
        val k = cached
        runOnMain {
            c.onVideoError(i.buildUnifiedInfo(k))
        }
    }

    override fun onAdClose() = closeAd("onAdClose")
}
