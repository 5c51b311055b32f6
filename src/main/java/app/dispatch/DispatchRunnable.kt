/*
 * Runs one of many unrelated small actions from a single Runnable: the constructor stores a target
 * object and an integer kind, and run picks a branch by kind, casts the target to the type that
 * branch expects, then calls a method or sets a field on it. The branches cover ad reward
 * fallbacks, network-state toasts, view tweaks on dialogs, fragments and activities, and calls
 * into several SDK classes. Each caller must pair a kind with a target of the matching type, or
 * the cast throws ClassCastException when the runnable runs.
 */
package app.dispatch

import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.helper.widget.Carousel
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import cn.veldelor.lib_ad.unified.GroMoreRewardVideoAdImpl
import cn.veldelor.lib_ad.unified.RewardVerifyToastCallback
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.AnimationUtil
import cn.veldelor.lib_base.utils.NetworkUtils
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.application.App
import cn.zalvatec.koudai.main.ui.cash.adapter.DeferredAction
import cn.zalvatec.koudai.main.ui.cash.dialogs.ExchangeRestrictionDialog
import cn.zalvatec.koudai.main.ui.cash.dialogs.NewComerRedPacketDialog
import cn.zalvatec.koudai.main.ui.classify.ClassifyContentFragment
import cn.zalvatec.koudai.main.ui.dialogs.FeedbackTypeBottomSheetDialogFragment
import cn.zalvatec.koudai.main.ui.homepage.HomePageFragment
import cn.zalvatec.koudai.main.ui.login.activity.LoginActivity
import cn.zalvatec.koudai.main.ui.me.fragment.BookShelfFragment
import cn.zalvatec.koudai.main.ui.player.AlbumDetailActivity
import cn.zalvatec.koudai.main.ui.player.fragment.AlbumTableOfContentsFragment
import cn.zalvatec.koudai.main.ui.player.fragment.SleepTimerBottomSheetFragment
import com.aliyun.emas.apm.remote.log.w2
import com.anythink.core.common.c.b
import com.czhj.sdk.common.track.AdTracker
import com.czhj.sdk.common.utils.ImageManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.datepicker.DateSelector
import com.google.android.material.motion.MaterialBackOrchestrator
import com.sigmob.sdk.base.o_2
import com.smartdigimkt.g2.c1
import com.smartdigimkt.sdk.basead.ui.guidetoclickv2.SwipeG2CV2View

/**
 * target is kept as Any and only cast inside run, so a wrong pairing of target and kind fails when
 * the runnable runs, not when it is created.
 */
class DispatchRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        // Kinds with no branch of their own, such as 2 to 5, 27 or any negative value, fall
        // through to the else branch and are cast to o_2.
        when (kind) {
            0 -> (target as c1).a()
            1 -> (target as SwipeG2CV2View).b()
            6 -> (target as RewardVerifyToastCallback).invoke()
            7 -> {
                val listener = target as GroMoreRewardVideoAdImpl.BuildListener
                // The listener's rewardFallback is cleared before handleRewardVerify is called,
                // and the passed label marks this call as the fallback path; kind 8 does the same
                // for the direct-load listener.
                listener.rewardFallback = null
                listener.handleRewardVerify("onRewardVerify-fallback")
            }
            8 -> {
                val listener = target as GroMoreRewardVideoAdImpl.DirectLoadListener
                listener.rewardFallback = null
                listener.handleRewardVerify("onRewardVerify-fallback")
            }
            9 -> BaseActivity.requestInsetsOnCreate(target as BaseActivity<*, *>)
            10 -> {
                val app = target as App
                // A connected but weak network shows the first toast, no network at all shows the
                // second, and a good connection shows nothing.
                if (NetworkUtils.isNetworkAvailable(app)) {
                    if (NetworkUtils.isWeakNetwork(app)) {
                        Toast.makeText(app, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(app, "你的网络好像断开了", Toast.LENGTH_LONG).show()
                }
            }
            11 -> (target as DeferredAction).invoke()
            12 -> {
                val dialog = target as ExchangeRestrictionDialog
                val availW = (dialog.binding.btnWatchVideos.parent as View).width
                val btnW = dialog.binding.btnWatchVideos.width
                // 按钮放大后不超过可用宽度
                val breathMax = if (btnW <= 0 || availW <= 0 || availW.toFloat() >= btnW.toFloat() * 1.1f) {
                    1.1f
                } else {
                    availW.toFloat() / btnW.toFloat()
                }
                AnimationUtil.startBreathScaleAnimation(
                    dialog.binding.btnWatchVideos,
                    maxScale = breathMax
                )
            }
            13 -> (target as NewComerRedPacketDialog).binding.clNewComerRedPacketClose.visibility = View.INVISIBLE
            14 -> (target as ClassifyContentFragment).viewModel.loadMoreAlbums()
            15 -> {
                val fragment = target as FeedbackTypeBottomSheetDialogFragment
                // If the dialog is null or has no design_bottom_sheet view, run returns at once
                // and the sheet is left unstyled.
                val bottomSheet = fragment.dialog?.findViewById<View>(
                    com.google.android.material.R.id.design_bottom_sheet
                ) ?: return
                bottomSheet.setBackgroundResource(R.drawable.bg_cash_bottom_sheet_rounded)
                // The rounded background only shapes the corners of the child views once
                // clipToOutline is set.
                bottomSheet.clipToOutline = true
                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.apply {
                    // The sheet opens fully expanded, and because skipCollapsed is set, a drag
                    // down hides it without stopping at the collapsed height.
                    state = BottomSheetBehavior.STATE_EXPANDED
                    isDraggable = true
                    skipCollapsed = true
                    addBottomSheetCallback(
                        FeedbackTypeBottomSheetDialogFragment.ExpandedStateCallback(fragment)
                    )
                }
            }
            // Passing false jumps straight to page 0 with no smooth-scroll animation.
            16 -> (target as HomePageFragment).viewPager.setCurrentItem(0, false)
            17 -> {
                ViewCompat.requestApplyInsets((target as LoginActivity).binding.root)
            }
            18 -> (target as BookShelfFragment).isBusy = false
            19 -> {
                val activity = target as AlbumDetailActivity
                // After the indicators are updated, the first tab's title is set to dark,
                // fake-bold text; a missing tab, custom view or tvTabTitle skips that styling
                // without error.
                activity.updateTabIndicators()

                // 设置第一个标签的样式
                val tab = activity.binding.tabLayout.getTabAt(0)
                tab?.customView?.let { customView ->
                    val textView = customView.findViewById<TextView>(R.id.tvTabTitle)
                    textView?.apply {
                        setTextColor(activity.getColor(R.color.color_333333))
                        paint.isFakeBoldText = true
                    }
                }
            }
            20 -> {
                // binding!! throws if the view binding has already been cleared; a layout manager
                // that is not a LinearLayoutManager yields null, and then no scroll happens.
                val pos = (target as AlbumTableOfContentsFragment).binding!!.rvTableOfContents
                    .layoutManager as? androidx.recyclerview.widget.LinearLayoutManager
                // Offset 0 puts the first entry flush with the top of the list.
                pos?.scrollToPositionWithOffset(0, 0)
            }
            21 -> {
                val fragment = target as SleepTimerBottomSheetFragment
                // The hours and minutes pickers get the same style.
                SleepTimerBottomSheetFragment.applyPickerStyle(fragment.binding.npHours)
                SleepTimerBottomSheetFragment.applyPickerStyle(fragment.binding.npMinutes)
            }
            22 -> com.aliyun.emas.apm.performance.d.b(target as com.aliyun.emas.apm.performance.d)
            23 -> w2.d(target as w2)
            24 -> b.c(target as Runnable)
            25 -> (target as AdTracker).deleteDB()
            26 -> (target as ImageManager.BitmapLoadedListener).onBitmapLoadFailed()
            // Starts back-callback listening on the orchestrator with overlay priority.
            28 -> (target as MaterialBackOrchestrator).startListeningForBackCallbacksWithPriorityOverlay()
            else -> o_2.e(target as o_2)
        }
    }
}
