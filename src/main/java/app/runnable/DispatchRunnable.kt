/*
 * Bundles a numeric kind, a target and an argument into one Runnable, so that many unrelated
 * deferred actions can share a single class. run() switches on kind and casts target and argument
 * to the types that branch expects. Each caller must pair a kind with matching types, because a
 * mismatch throws ClassCastException when the runnable executes, not when it is built. Kinds 3 to
 * 14 have no branch of their own and fall to the else branch. Several branches re-check activity
 * or fragment state first, since the runnable may execute after that screen has begun finishing.
 */
package app.runnable

import android.content.Context
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.os.IBinder
import android.util.TypedValue
import android.view.View

import androidx.constraintlayout.motion.widget.ViewTransition
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.strictmode.FragmentStrictMode
import androidx.fragment.app.strictmode.Violation
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.util.NetworkTypeObserver
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import androidx.profileinstaller.ProfileInstallerInitializer
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import cn.veldelor.lib_base.utils.PaginationHelper
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.main.ui.PrivacyActivity
import cn.zalvatec.koudai.main.ui.Action
import cn.zalvatec.koudai.main.ui.cash.views.ClickableScrollView
import cn.zalvatec.koudai.main.ui.classify.ClassifyFragment
import cn.zalvatec.koudai.main.ui.dialogs.ServiceUnavailableDialog
import cn.zalvatec.koudai.main.ui.dialogs.SettingCustomDialog
import cn.zalvatec.koudai.main.ui.homepage.HomePageFragment
import cn.zalvatec.koudai.main.ui.homepage.RecommendFragment
import cn.zalvatec.koudai.main.ui.homepage.model.DiscoverItem
import cn.zalvatec.koudai.main.ui.player.controller.PlayerAlbumUiBinder
import cn.zalvatec.koudai.main.ui.search.SearchActivity
import cn.zalvatec.koudai.main.utils.track.GlobalTracker

import com.aliyun.sls.android.producer.utils.TimeUtils
import com.google.android.material.tabs.TabLayout
import com.google.common.cache.RemovalListener
import com.google.common.cache.RemovalListeners
import com.google.common.cache.RemovalNotification
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.smartdigimkt.l3.d
import com.smartdigimkt.sdk.basead.ui.FullScreenATView
import com.smartdigimkt.v4.b
import com.smartdigimkt.v4.t

/**
 * kind picks the branch in run(); target and argument are stored untyped and are only interpreted
 * there.
 */
class DispatchRunnable
  (
  private val kind: Int, private val target: Any?,
  private val argument: Any?
) :
  Runnable {
  override fun run() {
    when (kind) {
      // Kinds 0 to 2 forward argument to one call on target with no state checks.
      0 -> (target as FullScreenATView).a(argument as d)
      1 -> (target as b).g(argument as String)
      2 -> (target as t).a(argument as Runnable)

      15 -> PaginationHelper.applyFooterFullSpan(target as View, argument as PaginationHelper)
      16 -> {
        val targetActivity = target as PrivacyActivity
        val  dialog = argument as ServiceUnavailableDialog
        // A dialog is never shown on a finishing or destroyed activity; in that case the run does
        // nothing and is not retried.
        if (!targetActivity.isFinishing && !targetActivity.isDestroyed) {
          dialog.show(targetActivity.supportFragmentManager, "ServiceUnavailableDialog")
        }
      }
      17 -> {
        val activity = target as PrivacyActivity
        val action = argument as Action
        if (!activity.isFinishing && !activity.isDestroyed) {
          action.invoke()
        }
      }
      18 -> {
        val targetActivity = target as PrivacyActivity
        val  dialog = argument as SettingCustomDialog
        if (!targetActivity.isFinishing && !targetActivity.isDestroyed) {
          // The exposure event is logged only on runs that actually show the dialog, so skipped
          // runs are not counted.
          GlobalTracker.exp("agreement_popup")
          dialog.show(targetActivity.supportFragmentManager, "PrivacyProtectionDialog")
        }
      }
      19 -> {
        val scrollView = target as View
        // Fills the rect held by the ClickableScrollView in place with the view's on-screen
        // visible bounds; the returned visibility flag is not used.
        scrollView.getGlobalVisibleRect((argument as ClickableScrollView).innerAllowedRect)
      }
      20 -> {
        val tabLayout = target as TabLayout
        val fragment = argument as ClassifyFragment
        // With no tab at index 0 nothing happens. Otherwise the first tabBindings entry gets the
        // selected style: 20dp bold text, color_333333 and a visible indicator. No other tab is
        // restyled here.
        tabLayout.getTabAt(0)?.apply {
          select()
          fragment.tabBindings.firstOrNull()?.apply {
            val textView = titleText
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
            textView.setTextColor(textView.context.getColor(R.color.color_333333))
            textView.typeface = Typeface.DEFAULT_BOLD
            indicatorView.visibility = View.VISIBLE
          }
        }
      }
      21 -> {
        val fragment = target as HomePageFragment
        // The roles are reversed from kind 20: here the fragment is the target and the TabLayout
        // is the argument.
        val tabLayout = argument as TabLayout

        // isAdded must be checked first, because requireActivity throws on a detached fragment; &&
        // stops before that call.
        if (fragment.isAdded && !fragment.requireActivity().isFinishing && !fragment.requireActivity().isDestroyed) {
          tabLayout.getTabAt(0)?.apply {
            select()
            fragment.tabBindings.firstOrNull()?.apply {
              val textView = titleText
              textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
              textView.setTextColor(fragment.requireContext().getColor(R.color.color_333333))
              textView.typeface = Typeface.DEFAULT_BOLD
              indicatorView.visibility = View.VISIBLE
            }
          }
        }
      }
      22 -> {
        val rv = target as RecyclerView
        val fragment = argument as RecommendFragment
        val layoutManager = rv.layoutManager
        // Only a StaggeredGridLayoutManager is handled; any other layout manager makes this branch
        // a no-op.
        val adapter = layoutManager as? StaggeredGridLayoutManager
        adapter?.let { sglManager ->
          for (i in 0 until sglManager.childCount) {
            val child = sglManager.getChildAt(i) ?: continue
            val position = sglManager.getPosition(child)
            // Children with an out-of-range position or a non-recommend item keep their current
            // span.
            if (position < 0
              || position >= fragment.recommendAdapter.data.size
              || fragment.recommendAdapter.data[position] !is DiscoverItem.RecommendItemData
            ) {
              continue
            }
            val lp = child.layoutParams as? StaggeredGridLayoutManager.LayoutParams ?: continue
            // Recommend items alternate between the two columns in their own order
            var recommendIndex = 0
            // Counts recommend items before this position. For example, data [header, rec, rec,
            // rec] at position 3 gives recommendIndex 2, so targetSpanIndex is 0.
            for (j in 0 until position) {
              if (j < fragment.recommendAdapter.data.size && fragment.recommendAdapter.data[j] is DiscoverItem.RecommendItemData) {
                recommendIndex++
              }
            }
            val targetSpanIndex = recommendIndex % 2
            if (lp.spanIndex != targetSpanIndex) {
              // The span is reassigned only when it differs from the computed one.
              fragment.recommendAdapter.setSpanIndexForView(child, targetSpanIndex)
            }
          }
        }
      }
      23 -> {

        val fragment = target as RecommendFragment
        // The cast to List<DiscoverItem> is unchecked, so wrong element types fail only when items
        // are read.
        fragment.recommendAdapter.setList(argument as List<DiscoverItem>)
        // 辅助布局刷新
        val layoutManager = fragment.staggeredLayoutManager
        // notifyDataSetChanged runs only while staggeredLayoutManager is non-null.
        layoutManager?.apply {
          fragment.recommendAdapter.notifyDataSetChanged()
        }
      }
      24 -> {
        val binder = argument as PlayerAlbumUiBinder
        val list = target as List<Nothing>
        // Only a non-empty list makes view p visible. An empty list clears the adapter but leaves
        // p's visibility as it was.
        if (list.isNotEmpty()) {
          binder.binding.p.visibility = View.VISIBLE
          binder.guessLikeAdapter.setList(list)
        } else {
          binder.guessLikeAdapter.setList(emptyList())
        }
      }
      25 -> {
        val activity = target as SearchActivity


        val list = argument as List<Nothing>
        // Replaces the search results with the given list, including an empty one.
        activity.searchResultAdapter.setList(list)

      }
      26 -> {
        val tag = target as String
        // argument must be an Array<String>; a List passed here fails the cast.
        TimeUtils.a(tag, argument as Array<String>)
      }
      // target must be a Context, while argument may be null.
      27 -> com.anythink.rewardvideo.a.d.b(target as Context, argument as String?)
      else -> com.hihonor.ads.identifier.b.a(target as com.hihonor.ads.identifier.b, argument as IBinder?)
    }
  }
}
