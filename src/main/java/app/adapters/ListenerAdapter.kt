/*
 * Adapts one `target` object, tagged with a `kind` code, to many unrelated callback interfaces, so
 * a single class can stand in for many small lambdas. Each callback casts `target` to the type it
 * expects and forwards to it, so pairing a target with the wrong callback fails with
 * ClassCastException only when that callback fires. `kind` picks a branch only in onSuccess and
 * onRefresh; every other callback ignores it. The adapter keeps no state beyond these two
 * constructor values.
 */
package app.adapters

import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.CancellationSignal
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.fragment.app.FragmentResultListener
import androidx.media3.common.FlagSet
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.Tracks
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.trackselection.RandomTrackSelection
import androidx.media3.exoplayer.trackselection.TrackSelectionUtil
import androidx.media3.extractor.BinarySearchSeeker
import androidx.media3.extractor.FlacStreamMetadata
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.SubtitleExtractor
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.veldelor.lib_base.views.resetPagination
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ActivityAlbumDetailBinding
import cn.zalvatec.koudai.databinding.FragmentDiscoverBinding
import cn.zalvatec.koudai.main.ui.homepage.DiscoverFragment
import cn.zalvatec.koudai.main.ui.homepage.RecommendFragment
import cn.zalvatec.koudai.main.ui.player.AlbumDetailActivity
import cn.zalvatec.koudai.main.ui.player.SingleClickListener
import cn.zalvatec.tracker.internal.ProducerReporter

import com.alibaba.sdk.android.networkmonitor.a0
import com.aliyun.emas.apm.performance.d
import com.aliyun.emas.apm.settings.EventRule
import com.aliyun.sls.android.producer.LogProducerCallback
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.common.collect.ImmutableList
import com.petterp.floatingx.imp.app.FxAppPlatformProvider
import com.petterp.floatingx.util.FxLog
import com.sigmob.sdk.base.common.ac
import com.sigmob.sdk.newInterstitial.i_2

import okhttp3.Call
import okhttp3.EventListener

class ListenerAdapter(
    val target: Any,
    val kind: Int
) : EventListener.Factory, FragmentResultListener,
    Consumer<Any>,
    SwipeRefreshLayout.OnRefreshListener, TabLayoutMediator.TabConfigurationStrategy,
    LogProducerCallback, OnSuccessListener<Any>,
    ac, OnApplyWindowInsetsListener {

    /**
     * Passes the result fields through unchanged to ProducerReporter's static handler, with the
     * target as the reporter instance.
     */
    override fun onCall(errCode: Int, errMsg: String?, reqId: String?, callTime: Int, duration: Int) {
        ProducerReporter.onLogProducerResult(target as ProducerReporter, errCode, errMsg, reqId, callTime, duration)
    }

    /**
     * Maps a time in microseconds to a FLAC sample number through the target's stream metadata; it
     * overrides nothing, so only direct callers reach it.
     */
    fun timeUsToTargetTime(timeUs: Long): Long {
        return (target as FlacStreamMetadata).getSampleNumber(timeUs)
    }

    /**
     * Appends the cues to an ImmutableList.Builder, so `target` must be that builder. Kind 9, which
     * fed them to a SubtitleExtractor through a member no media3 version has, is left out (README).
     */
    override fun accept(o: Any) {
        // Every kind falls to the single else branch, so the builder receives each item in call
        // order.
        when (kind) {
            else -> {
                (target as ImmutableList.Builder<CuesWithTiming>).add(o as CuesWithTiming)
            }
        }
    }

    /**
     * Ignores the call and returns the same target listener every time, so all OkHttp calls share
     * one listener instance.
     */
    override fun create(call: Call): EventListener {
        return target as EventListener
    }

    override fun onSuccess(result: Any?) {
        // Kinds 15 and 20 require the result to be an EventRule and hand it on with the target;
        // any other kind passes the raw, possibly null result to a static handler along with the
        // target.
        when (kind) {
            15 -> {
                d.c(target as d, result as EventRule)
            }

            20 -> {
                (target as a0).a(result as EventRule)
            }

            else -> {
                com.aliyun.emas.apm.crash.lag.b.a(target as com.aliyun.emas.apm.crash.lag.b, result)
            }
        }
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val stableInsetTop = insets.stableInsetTop
        val provider = target as FxAppPlatformProvider
        val helper = provider.a
        // Log and remember the status bar height only when it changed
        if (helper.z != stableInsetTop) {
            helper.a()
            val message = "System--StatusBar---old-(${provider.a.z}),new-($stableInsetTop))"
            FxLog.b(message)
            // Stored after the message is built, so the log shows the old height; for example, a
            // stored 0 and a new 72 logs old 0 and new 72, and a later call with 72 skips the
            // block.
            provider.a.z = stableInsetTop
        }
        return insets
    }

    /**
     * The cast checks only that the target is a Function2; argument and return types are erased,
     * so the call relies on the lambda having the matching signature.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        (target as Function2<String, Bundle, Unit>)(requestKey, result)
    }

    override fun onAdClick(clickAction: Boolean, ad: com.sigmob.sdk.base.a_2) {
        i_2.v(target as i_2, clickAction, ad)
    }

    override fun onConfigureTab(
        tab: TabLayout.Tab,
        position: Int
    ) {
        // Position 0 gets the contents tab with a sort icon; every other position gets a plain
        // similar-recommendations tab.
        val activity = target as AlbumDetailActivity
        if (position == 0) {
            // Inflated with the tab layout as parent for layout params but not attached, since the
            // tab takes it as its custom view.
            val view = LayoutInflater.from(activity)
                .inflate(R.layout.item_tab_with_sort_icon, (activity.binding as ActivityAlbumDetailBinding).tabLayout, false)
            val title = view.findViewById<TextView>(R.id.tvTabTitle)
            val sortIcon = view.findViewById<ImageView>(R.id.ivSortIcon)
            title.text = "目录"
            // The icon is stored on the activity before updateSortIcon runs, so that call has a
            // view to update.
            activity.sortIcon = sortIcon
            activity.updateSortIcon()
            view.setOnClickListener(SingleClickListener(view, 500L, activity))
            tab.customView = view
        } else {
            val view = LayoutInflater.from(activity)
                .inflate(R.layout.item_tab_custom, (activity.binding as ActivityAlbumDetailBinding).tabLayout, false)
            view.findViewById<TextView>(R.id.tvTabTitle).text = "相似推荐"
            tab.customView = view
        }
    }

    override fun onRefresh() {
        // Kind 11 reloads the discover fragment's recommendations; any other kind flips the
        // recommend fragment's sort and reloads.
        when (kind) {
            11 -> {
                val discoverFragment = target as DiscoverFragment
                discoverFragment.loadRecommendData()
            }

            else -> {
                val recommendFragment = target as RecommendFragment
                // Toggles on each refresh: "bytrend" becomes "byupdate", and any other value,
                // "byupdate" included, becomes "bytrend".
                recommendFragment.sortType = if (recommendFragment.sortType == "bytrend") "byupdate" else "bytrend"
                // Page goes back to 1 and pagination is reset before loadData, so the new order
                // loads from the first page instead of being appended.
                recommendFragment.page = 1
                val binding = recommendFragment.binding as FragmentDiscoverBinding
                binding.rvDiscover.resetPagination()
                recommendFragment.loadData()
            }
        }
    }
}
