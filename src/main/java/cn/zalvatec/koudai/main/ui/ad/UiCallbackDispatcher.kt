/*
 * A single Function1 whose kind chooses one of many small callbacks, each casting target and arg
 * to the types that case expects. Kinds 0 to 11 serve screens: the reward-ad back press, classify
 * and home tab setup, and sheet or list picks, some of them with click tracking. Kinds 12 to 22
 * and the fallback are generic helpers: an NTP offset callback, element text for collection and
 * map strings, type projection text, a null check and membership tests. Passing a target or arg of
 * another type makes the casts throw.
 */
package cn.zalvatec.koudai.main.ui.ad

import androidx.activity.OnBackPressedCallback
import cn.veldelor.lib_ad.unified.UnifiedAdInfo
import cn.zalvatec.koudai.main.ui.ClassifyPagerAdapter
import cn.zalvatec.koudai.main.ui.classify.ClassifyContentFragment
import cn.zalvatec.koudai.main.ui.classify.ClassifyFragment
import cn.zalvatec.koudai.main.ui.classify.ClassifyTabDispatcher
import cn.zalvatec.koudai.main.ui.classify.ClassifyTabSelectedListener
import cn.zalvatec.koudai.main.ui.config.model.ContentTypeItem
import cn.zalvatec.koudai.main.ui.dialogs.FeedbackTypeBottomSheetDialogFragment
import cn.zalvatec.koudai.main.ui.homepage.HomePageFragment
import cn.zalvatec.koudai.main.ui.homepage.RecommendFragment
import cn.zalvatec.koudai.main.ui.homepage.adapter.DiscoverAdapter
import cn.zalvatec.koudai.main.ui.homepage.adapter.RecommendAdapter
import cn.zalvatec.koudai.main.ui.homepage.dialog.AllTagsBottomSheetDialog
import cn.zalvatec.koudai.main.ui.me.activity.FeedbackActivity
import cn.zalvatec.koudai.main.ui.player.ReportActivity
import cn.zalvatec.koudai.main.ui.player.ReportReasonSelectActivity
import cn.zalvatec.koudai.main.ui.player.fragment.SleepTimerOptionsBottomSheetFragment
import cn.zalvatec.koudai.main.ui.player.model.ReportType
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmAttributeValue
import cn.zalvatec.koudai.main.utils.track.HomeTracker
import cn.zalvatec.koudai.main.utils.track.PlayerPageTracker
import cn.zalvatec.koudai.main.utils.track.SettingTracker
import cn.zalvatec.tracker.Tracker
import cn.zalvatec.tracker.internal.ProducerReporter
import app.runnable.DispatchRunnable

/**
 * Target holds the receiver or captured value for the chosen kind. The kind fixes both the cast
 * types and the result, which is Unit for kind 0 and for kinds 2 to 11.
 */
class UiCallbackDispatcher(
    val target: Any,
    val kind: Int,
) : Function1<Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> {
                arg as OnBackPressedCallback
                // If the close is finished, the page exits. If the ad was shown or started, the
                // close flow runs with the stored or placeholder adInfo. Otherwise the page exits
                // without closing the ad.
                val self = with(RewardAdActivity.Companion) { target as RewardAdActivity }
                when {
                    self.isCloseFinished -> self.exitPage()
                    self.hasAdShown || self.hasAdStarted -> {
                        val info = self.adInfo ?: UnifiedAdInfo(showCustomExt = self.showCustomExt)
                        self.handleAdClose(info, false)
                    }
                    else -> self.exitPage()
                }
                return Unit
            }
            1 -> {
                arg as String
                val prefix = target as String
                // True when the key starts with the prefix held in target; for example, the prefix
                // "ad_" matches "ad_reward" but not "xad_".
                return with(RewardAdPreloader) { arg.startsWith(prefix) }
            }
            2 -> {
                arg as List<ContentTypeItem>
                val self = target as ClassifyFragment
                // An empty list leaves the existing pages and tabs untouched.
                if (arg.isNotEmpty()) {
                    // 1. 同步数据
                    val list = self.fragments
                    // The list is refilled in place; at first setup this same list is handed to
                    // ClassifyPagerAdapter.
                    list.clear()
                    self.categories = arg
                    arg.forEach { item ->
                        list.add(ClassifyContentFragment.newInstanceWithCategoryId(item.id, item.desc))
                    }
                    
                    // 2. 首次初始化 ViewPager
                    if (!self.isPagerInitialized) {
                        self.viewPager = self.binding.viewPager
                        self.pagerAdapter = ClassifyPagerAdapter(self.requireActivity(), self.fragments)
                        self.viewPager.let {
                            it.adapter = self.pagerAdapter
                            // One page is kept alive on each side of the current page, and page 0
                            // is shown without animation.
                            it.offscreenPageLimit = 1
                            it.setCurrentItem(0, false)
                        }
                        self.isPagerInitialized = true
                    } else {
                        // On later updates the old mediator is detached and nulled, so the block
                        // below builds a fresh one for the new categories.
                        self.tabMediator?.detach()
                        self.tabMediator = null
                        self.viewPager.adapter?.notifyDataSetChanged()
                    }
                    
                    // 3. 创建 Mediator
                    if (self.tabMediator == null) {
                        val vb = self.binding
                        val tabLayout = vb.tabLayout
                        val viewPager = self.viewPager
                        
                        // 4. TabLayout 绑定 + 选中监听
                        self.tabMediator = com.google.android.material.tabs.TabLayoutMediator(
                            tabLayout, viewPager, ClassifyTabDispatcher(0, self, tabLayout, arg),
                        ).also { it.attach() }
                        // Removing the previous listener before adding the new one keeps a single
                        // ClassifyTabSelectedListener on the tab layout across refreshes.
                        self.tabSelectedListener?.let { tabLayout.removeOnTabSelectedListener(it) }
                        ClassifyTabSelectedListener(self).also { self.tabSelectedListener = it; tabLayout.addOnTabSelectedListener(it) }
                        
                        // Posting runs this work on a later pass of the main looper, after attach
                        // has populated the tabs.
                        tabLayout.post(DispatchRunnable(20, tabLayout, self))
                    }
                }
                return Unit
            }
            3 -> {
                arg as String
                val self = target as FeedbackTypeBottomSheetDialogFragment
                self.onItemSelected?.invoke(arg)
                self.dismiss()
                return Unit
            }
            4 -> {
                val newCategories = arg as List<ContentTypeItem>?
                    ?: return Unit
                val self = target as HomePageFragment
                // 避免重复加载：比较分类是否相同
                val currentCategories = self.categories
                // The lists match only with equal sizes and the same id and desc at every
                // position; for example, the same items in another order count as changed.
                val sameCategories = currentCategories.size == newCategories.size &&
                    currentCategories.indices.all { i ->
                        val current = currentCategories[i]
                        val newItem = newCategories[i]
                        current.id == newItem.id && current.desc == newItem.desc
                    }

                // The pages are rebuilt when the categories changed, when the pager is not wired
                // to the current adapter, or when the tab layout is neither ready nor pending, so
                // identical data can still restore a missing setup.
                if (!sameCategories || self.pagerAdapter == null || self.viewPager.adapter !== self.pagerAdapter || (!self.tabLayoutReady && !self.tabMediatorPending)) {
                    self.categories = newCategories
                    self.populateFragments(newCategories)
                    self.setupViewPager()
                    self.setupTabLayout()
                }
                return Unit
            }
            5 -> {
                arg as Int
                val self = with(RecommendFragment.Companion) { target as RecommendFragment }
                val parent = self.parentFragment
                // The page switches only when this fragment is hosted in HomePageFragment;
                // otherwise the index is dropped.
                if (parent is HomePageFragment) {
                    parent.switchPage(arg)
                }
                return Unit
            }
            6 -> {
                arg as QtfmAttributeValue
                val self = target as DiscoverAdapter
                self.onTagClick?.invoke(arg)
                return Unit
            }
            7 -> {
                arg as Int
                val self = target as RecommendAdapter
                self.onHotRankEdgeReached?.invoke(arg)
                return Unit
            }
            8 -> {
                arg as QtfmAttributeValue
                val self = with(AllTagsBottomSheetDialog.Companion) { target as AllTagsBottomSheetDialog }
                // Each tag click is tracked before the listener runs and the dialog closes.
                with(HomeTracker) {
                    Tracker.trackClick("home", "category_popup_tag", mapOf("tag_name" to arg.name))
                }
                self.tagClickListener?.invoke(arg)
                self.dismiss()
                return Unit
            }
            9 -> {
                arg as String
                val self = with(FeedbackActivity.Companion) { target as FeedbackActivity }
                with(SettingTracker) {
                    Tracker.trackClick("setting", "feedback_scene_select", mapOf("scene" to arg))
                }
                self.binding.tvSpecificScenario.text = arg
                self.binding.tvSpecificScenario.setTextColor(self.resources.getColor(cn.zalvatec.koudai.R.color.color_333333))
                return Unit
            }
            10 -> {
                arg as ReportType
                val self = with(ReportReasonSelectActivity.Companion) { target as ReportReasonSelectActivity }
                with(PlayerPageTracker) {
                    Tracker.trackClick("player", "report_type", mapOf("type" to arg.type))
                }
                // Opens the report form with the chosen type and description, then finishes this
                // picker so it leaves the back stack.
                ReportActivity.start(self, arg.type, arg.description)
                self.finish()
                return Unit
            }
            11 -> {
                arg as Boolean
                val self = with(SleepTimerOptionsBottomSheetFragment.Companion) { target as SleepTimerOptionsBottomSheetFragment }
                with(PlayerPageTracker) {
                    Tracker.trackClick("player", "timer_switch", mapOf("status" to if (arg) "on" else "off"))
                }
                // Both switch states are tracked, but only switching off cancels the timer and
                // closes the sheet; switching on leaves it open.
                if (!arg) {
                    self.onTimerCancel?.invoke()
                    self.dismiss()
                }
                return Unit
            }
            12 -> {
                arg as Int
                // Returns whatever runNtpOffsetCallback gives for the reporter and the int
                // argument.
                return ProducerReporter.runNtpOffsetCallback(target as ProducerReporter, arg)
            }
            13 -> {
                // Element text for a collection's string form: an element that is the collection
                // itself prints as "(this Collection)" instead of being formatted again.
                return if (arg === target) "(this Collection)" else arg.toString()
            }
            14 -> {
                arg as Map.Entry<*, *>
                val m = target as Map<*, *>
                return buildString {
                    // A key or value identical to the map prints as "(this Map)"; for example, key
                    // 1 mapped to the map itself gives "1=(this Map)".
                    append(if (arg.key === m) "(this Map)" else arg.key)
                    append('=')
                    append(if (arg.value === m) "(this Map)" else arg.value)
                }
            }
            15 -> {
                arg as kotlin.reflect.KTypeProjection
                // A null variance is the star projection "*". Otherwise the type text gets a
                // prefix, so type text T with IN gives "in T", and INVARIANT gives the bare text.
                return when (val v = arg.variance) {
                    null -> "*"
                    else -> {
                        // Uses the type's own string form.
                        val s = arg.type.toString()
                        when (v) {
                        kotlin.reflect.KVariance.INVARIANT -> s
                        kotlin.reflect.KVariance.IN -> "in $s"
                        kotlin.reflect.KVariance.OUT -> "out $s"
                    }
                }
                }
            }
            16 -> {
                // Ignores arg and returns the result of the stored no-argument function.
                arg as Any?
                @Suppress("UNCHECKED_CAST")
                return (target as kotlin.Function0<Any?>)()
            }
            17 -> {
                // True when arg is an instance of the class held in target; a null arg gives
                // false.
                arg as Any?
                return (target as Class<*>).isInstance(arg)
            }
            18 -> {
                // Passes non-null elements through and throws IllegalArgumentException naming
                // target when one is null.
                arg as Any?
                if (arg == null) throw IllegalArgumentException("null element found in $target.")
                return arg
            }
            19 -> {
                // Unpacks the indexed value so the stored predicate receives the index and the
                // element as separate arguments.
                arg as IndexedValue<*>
                @Suppress("UNCHECKED_CAST")
                return (target as kotlin.Function2<Int, Any?, Boolean>).invoke(arg.index, arg.value)
            }
            20 -> {
                // Runs the stored action only for its side effect and returns the element
                // unchanged.
                arg as Any?
                @Suppress("UNCHECKED_CAST")
                (target as kotlin.Function1<Any?, Any?>)(arg)
                return arg
            }
            21 -> {
                // Membership test against the array held in target, using equals.
                arg as Any?
                return (target as Array<Any?>).contains(arg)
            }
            22 -> {
                // Membership test delegated to the collection's own contains.
                arg as Any?
                return (target as Collection<*>).contains(arg)
            }
            else -> {
                // Any kind not listed above, including negative values, lands here and treats
                // target as a List.
                arg as Any?
                return (target as List<*>).contains(arg)
            }
        }
    }
}
