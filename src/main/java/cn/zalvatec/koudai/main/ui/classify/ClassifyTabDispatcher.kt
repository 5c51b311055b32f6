/*
 * Bundles unrelated callbacks in one class: a TabLayoutMediator tab strategy, a settings success
 * listener and an ad.a_2 implementation. The untyped fields owner, first and second are cast
 * differently in each callback, and index picks the branch. onConfigureTab inflates a custom tab
 * view for ClassifyFragment (index 0) or HomePageFragment (any other index) and records its
 * binding by position in the owner's tabBindings. onAddExtra and onSuccess pass the stored values
 * plus the incoming argument to static helpers of other classes. A value stored in the wrong
 * field, or under the wrong index, fails with a ClassCastException only when the callback fires.
 */
package cn.zalvatec.koudai.main.ui.classify

import android.view.LayoutInflater
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ItemTabCustomBinding
import cn.zalvatec.koudai.main.ui.config.model.ContentTypeItem
import cn.zalvatec.koudai.main.ui.homepage.HomePageFragment
import com.aliyun.emas.apm.settings.Settings
import com.aliyun.emas.apm.settings.SettingsController
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.sigmob.sdk.base.common.ad
import com.sigmob.sdk.base.common.z
import com.sigmob.sdk.base.m
import com.sigmob.sdk.base.models.BaseAdUnit
import com.sigmob.sdk.base.models.ClickCommon
import com.sigmob.sdk.manager.e
import com.sigmob.sdk.mraid2.s
import org.json.JSONObject

// Shared callback; index selects the tab setup, ad extra or settings handler to run.
class ClassifyTabDispatcher : TabLayoutMediator.TabConfigurationStrategy, OnSuccessListener<Any?>, ad.a_2 {
    /**
     * onConfigureTab and onAddExtra branch on index, while onSuccess ignores it.
     */
    val index: Int
    /**
     * owner, first and second are typed Any?, so their meaning depends on which callback runs and
     * on index.
     */
    val owner: Any?
    val first: Any?
    val second: Any?

    constructor(index: Int, owner: Any?, first: Any?, second: Any?) {
        // This constructor stores its arguments in the same order they are passed.
        this.index = index
        this.owner = owner
        this.first = first
        this.second = second
    }

    /**
     * Fixes index to 4 and stores the list in second and the ad unit in first, which is the
     * reverse of the parameter order. This layout matches the casts in branch 4 of onAddExtra.
     */
    constructor(manager: com.sigmob.sdk.manager.b, list: List<*>, adUnit: BaseAdUnit) {
        index = 4
        owner = manager
        second = list
        first = adUnit
    }

    @Suppress("UNCHECKED_CAST")
    override fun onAddExtra(o: Any?) {
        when (index) {
            // Each branch casts owner, first and second as its index expects and passes them to
            // one static helper together with o. Indices 0 to 2, and any index not listed, fall to
            // the else branch.
            3 -> m.a(owner as m, first as String, second as z, o)
            // List<Nothing> lets the unchecked cast fit whatever list type the helper takes.
            4 -> com.sigmob.sdk.manager.b.c(owner as com.sigmob.sdk.manager.b, second as List<Nothing>, first as BaseAdUnit, o)
            5 -> e.b(owner as String, first as BaseAdUnit, second as String, o)
            6 -> s.q(owner as BaseAdUnit, first as ClickCommon, second as JSONObject, o)
            else -> com.sigmob.sdk.nativead.b.a(owner as com.sigmob.sdk.nativead.b, first as String, second as String, o)
        }
    }

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        when (index) {
            // Tab positions map directly onto categoryList. A position past the end of the list
            // keeps the title from the layout.
            0 -> {
                val fragment = owner as ClassifyFragment
                val tabLayout = first as TabLayout
                val categoryList = second as List<*>
                val tabView = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.item_tab_custom, tabLayout, false)
                val itemTabBinding = ItemTabCustomBinding.bind(tabView)
                if (position < categoryList.size) {
                    itemTabBinding.titleText.text = (categoryList[position] as ContentTypeItem).desc
                }
                // When position is at or past the end, the binding is appended; otherwise it
                // replaces the one at position. For example, with size 3 and position 3 it becomes
                // index 3.
                val tabBindings = fragment.tabBindings
                if (position >= tabBindings.size) {
                    tabBindings.add(itemTabBinding)
                } else {
                    tabBindings[position] = itemTabBinding
                }
                tab.setCustomView(tabView)
            }
            else -> {
                val homePage = owner as HomePageFragment
                val tabLayout = first as TabLayout
                val categoryItems = second as List<*>
                // If the fragment is detached, or its activity is finishing or destroyed, the tab
                // gets no custom view and nothing is recorded.
                if (!homePage.isAdded || homePage.requireActivity().isFinishing || homePage.requireActivity().isDestroyed) {
                } else {
                    val tabView = LayoutInflater.from(homePage.requireContext()).inflate(R.layout.item_tab_custom, tabLayout, false)
                    val itemTabBinding = ItemTabCustomBinding.bind(tabView)
                    // Position 0 is a fixed leading tab, so category i sits at position i + 1. For
                    // example, position 3 shows categoryItems[2], and a position past the list
                    // gets a fallback title.
                    if (position == 0) {
                        itemTabBinding.titleText.text = "推荐"
                    } else if (position - 1 < categoryItems.size) {
                        itemTabBinding.titleText.text = (categoryItems[position - 1] as ContentTypeItem).desc
                    } else {
                        itemTabBinding.titleText.text = "未知分类"
                    }
                    // Pads tabBindings with nulls until index position exists. For example, with
                    // size 1 and position 3 it adds nulls at 1, 2 and 3, then index 3 is
                    // overwritten with the binding.
                    if (homePage.tabBindings.size <= position) {
                        while (homePage.tabBindings.size <= position) {
                            homePage.tabBindings.add(null)
                        }
                    }
                    homePage.tabBindings[position] = itemTabBinding
                    tab.setCustomView(tabView)
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(o: Any?) {
        // These casts run whatever the index. o must be a Settings, owner a SettingsController,
        // first a TaskCompletionSource<Settings> and second a String.
        val settings = o as Settings
        SettingsController.d(owner as SettingsController, first as TaskCompletionSource<Settings>, second as String, settings)
    }
}
