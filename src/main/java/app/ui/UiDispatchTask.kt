/*
 * Runs deferred UI-side callbacks chosen by kind, with four untyped references cast at run time.
 * Two branches contain logic of their own. Kind 2 stops the playback foreground service after a
 * pause timeout. Kind 3 finishes attaching a TabLayoutMediator for HomePageFragment once the
 * ViewPager2 has items, and clears tabMediatorPending on every path except a stale mediator. The
 * secondary constructors reorder their parameters into the target, first, second and third slots,
 * so callers must either use them or match the slot order that each branch reads.
 */
package app.ui

import android.webkit.WebView

import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.viewpager2.widget.ViewPager2

import cn.veldelor.lib_base.AudioPlayerManager
import cn.veldelor.lib_base.PlayerState
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.zalvatec.koudai.application.App
import cn.zalvatec.koudai.main.service.MediaPlaybackService
import cn.zalvatec.koudai.main.ui.homepage.HomePageFragment

import com.alibaba.sdk.android.networkmonitor.o_2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.sigmob.sdk.base.network.e
import com.sigmob.sdk.videoAd.l
import com.sigmob.windad.rewardVideo.WindRewardInfo
import com.sigmob.windad.rewardVideo.WindRewardVideoAd
import com.smartdigimkt.z2.a_2

import java.net.HttpURLConnection
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.internal.Ref

/**
 * 按 kind 把保存的目标与参数分派到对应的回调方法。
 */
class UiDispatchTask(
    val kind: Int,
    val target: Any?,
    val first: Any?,
    val second: Any?,
    val third: Any?,
) : Runnable {
    override fun run() {
        // Kind 1 and any unlisted value fall to the else branch, which requires a non-null target.
        when (kind) {
            0 -> (target as a_2).b(first as WebView?, second as String?, third as String?)
            2 -> run {
                val playing = target as AtomicBoolean
                val manager = first as AudioPlayerManager
                val app = second as App
                val stopServiceRef = third as Ref.ObjectRef<Any?>
                // The service is stopped only if the flag is false and the player is still PAUSED
                // when this runs. If playback resumed before then, the service stays up.
                if (!playing.get() && manager.playerState.value == PlayerState.PAUSED) {
                    MediaPlaybackService.stop(app)
                    LogCatUtils.d("App", "暂停超时，停止前台服务")
                }
                // The reference is cleared whether or not the service was stopped.
                stopServiceRef.element = null
            }

            3 -> run {
                val homeFragment = target as HomePageFragment
                val mediator = first as TabLayoutMediator
                val vp2 = second as ViewPager2
                val tabLayout = third as TabLayout
                // A newer mediator may have replaced this one after the task was posted. In that
                // case the stale task returns without changing any fragment state.
                if (homeFragment.tabMediator != mediator) {
                    return@run
                }
                // requireActivity() throws once the fragment is detached, so isAdded must be
                // checked first. Short-circuit evaluation keeps the other two calls from running
                // on a detached fragment.
                if (!homeFragment.isAdded || homeFragment.requireActivity().isFinishing ||
                    homeFragment.requireActivity().isDestroyed
                ) {
                    homeFragment.tabMediatorPending = false
                    return@run
                }
                // An adapter whose itemCount is 0 takes the else branch just like a null adapter,
                // so the tabs end up marked not ready.
                if (vp2.adapter != null && (vp2.adapter?.itemCount ?: 0) > 0) {
                    try {
                        mediator.attach()
                        homeFragment.tabLayoutReady = homeFragment.areTabViewsReady(tabLayout, vp2)
                        homeFragment.tabMediatorPending = false
                        LogCatUtils.d(
                            "HomePageFragment",
                            "TabLayoutMediator attached, tab count: " + tabLayout.tabCount + ", ready=" + homeFragment.tabLayoutReady
                        )
                        // If the tab views are not ready after attaching, the mediator is
                        // detached. The fragment's reference is cleared only while it still points
                        // at this mediator, which leaves room for a later attempt.
                        if (!homeFragment.tabLayoutReady) {
                            mediator.detach()
                            if (homeFragment.tabMediator == mediator) {
                                homeFragment.tabMediator = null
                            }
                        }
                    } catch (e: IllegalStateException) {
                        LogCatUtils.e("HomePageFragment", "Failed to attach TabLayoutMediator: " + e.message, e)
                        // An "already attached" message means the mediator is bound, so readiness
                        // is recomputed from the views. A null message or any other
                        // IllegalStateException leaves tabLayoutReady false.
                        homeFragment.tabLayoutReady =
                            e.message?.contains("already attached") == true &&
                                homeFragment.areTabViewsReady(tabLayout, vp2)
                        homeFragment.tabMediatorPending = false
                    }
                } else {
                    LogCatUtils.w("HomePageFragment", "ViewPager2 adapter still not ready in post")
                    homeFragment.tabMediatorPending = false
                    homeFragment.tabLayoutReady = false
                }
            }

            // The callback is stored in first but passed last, after the two strings. This mirrors
            // the constructor below, which puts the callback into first.
            4 -> e.h(target as e?, second as String?, third as String?, first as e.a_2?)
            5 -> e.e(target as e?, second as String?, third as String?, first as e.b?)
            6 -> WindRewardVideoAd.i(
                third as l?, first as WindRewardInfo?,
                target as WindRewardVideoAd?, second as String?,
            )

            else -> (target as o_2).a(first as HttpURLConnection?, second as String?, third as String?)
        }
    }

    /**
     * Maps requestUtils to target, callback to first, text to second and detail to third. kind
     * picks the branch, for example 4 or 5.
     */
    constructor(requestUtils: e?, text: String?, detail: String?, callback: Any?, kind: Int) :
        this(kind, requestUtils, callback, text, detail)

    /**
     * Always builds kind 6, storing ad as target, rewardInfo as first, text as second and
     * controller as third. run() passes them back in the order controller, rewardInfo, ad, text.
     */
    constructor(controller: l?, rewardInfo: WindRewardInfo?, ad: WindRewardVideoAd?, text: String?) :
        this(6, ad, rewardInfo, text, controller)
}
