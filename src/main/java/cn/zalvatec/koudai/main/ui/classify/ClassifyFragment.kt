/*
 * Hosts the classify tab: a search icon and a TabLayout over a ViewPager2 with one
 * ClassifyContentFragment per content type. The view model loads the category list, and each
 * result goes to UiCallbackDispatcher branch 2 together with this fragment. The public fields hold
 * the pager, adapter, mediator and per-tab views for that branch and for
 * ClassifyTabSelectedListener. onDestroyView detaches the mediator and drops the per-view tab
 * state, so none of it carries over to a new view.
 */
package cn.zalvatec.koudai.main.ui.classify

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import cn.veldelor.lib_base.ui.BaseFragment
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.databinding.FragmentClassifyBinding
import cn.zalvatec.koudai.databinding.ItemTabCustomBinding
import cn.zalvatec.koudai.main.ui.ClassifyPagerAdapter
import cn.zalvatec.koudai.main.ui.ad.UiCallbackDispatcher
import cn.zalvatec.koudai.main.ui.classify.vm.ClassifyViewModel
import cn.zalvatec.koudai.main.ui.config.model.ContentTypeItem
import cn.zalvatec.koudai.main.ui.search.SearchActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/** The classify tab: one tab and page ([ClassifyContentFragment]) per content type, and the search entry. */
class ClassifyFragment : BaseFragment<FragmentClassifyBinding, ClassifyViewModel>() {

    /**
     * tabBindings is indexed by tab position, because ClassifyTabSelectedListener looks bindings
     * up that way. isPagerInitialized is reset together with the view.
     */
    val fragments = mutableListOf<Fragment>()
    var categories: List<ContentTypeItem> = emptyList()
    var isPagerInitialized = false
    lateinit var viewPager: ViewPager2
    var pagerAdapter: ClassifyPagerAdapter? = null
    var tabMediator: TabLayoutMediator? = null
    var tabSelectedListener: TabLayout.OnTabSelectedListener? = null
    val tabBindings = mutableListOf<ItemTabCustomBinding>()

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentClassifyBinding.inflate(inflater, container, false)

    override fun createViewModel() = ViewModelProvider(this)[ClassifyViewModel::class.java]

    override fun initView() {
        binding.ivSearch.singleClick(500L) { SearchActivity.start(requireContext()) }
    }

    override fun initData() = viewModel.loadCategoryList()

    override fun initObserver() {
        viewModel.categoryList.observe(viewLifecycleOwner) { UiCallbackDispatcher(this, 2)(it) }
        // A null or empty message is ignored.
        viewModel.errorMessage.observe(viewLifecycleOwner) { if (!it.isNullOrEmpty()) ToastUtils.showShort(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching unlinks the tabs from the pager. With tabBindings cleared, a later tab
        // callback finds no binding and returns.
        tabMediator?.detach()
        tabMediator = null
        isPagerInitialized = false
        tabBindings.clear()
    }
}
