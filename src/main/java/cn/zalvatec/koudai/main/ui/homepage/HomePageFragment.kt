/*
 * Builds the home screen: a search bar whose hint cycles through hot search words, a red-packet
 * entry, and a swipeable pager of content pages with a matching tab strip. Categories from the
 * view model are filtered to those with a non-blank desc, then turned into a page list: a fixed
 * recommend page first, then one discover page per category. That list goes into the pager
 * adapter, and a mediator then gives each tab a custom view. setupViewPager must run before
 * setupTabLayout, because the tab setup stops when the adapter has no items. The flags
 * tabMediatorPending and tabLayoutReady, and the position-indexed tabBindings, are shared by
 * setupTabLayout, areTabViewsReady, onResume and onDestroyView. Hot words load on the IO
 * dispatcher, and a main-looper Handler then rotates them every 3 seconds with a slide animation.
 */
package cn.zalvatec.koudai.main.ui.homepage

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import cn.veldelor.lib_base.ui.BaseFragment
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.UserManager
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.FragmentHomepageBinding
import cn.zalvatec.koudai.databinding.ItemTabCustomBinding
import cn.zalvatec.koudai.main.ui.HomePagePagerAdapter
import cn.zalvatec.koudai.main.ui.MainActivity
import cn.zalvatec.koudai.main.ui.config.model.ContentTypeItem
import cn.zalvatec.koudai.main.ui.homepage.vm.HomepageViewModel
import cn.zalvatec.koudai.main.ui.login.activity.LoginActivity
import cn.zalvatec.koudai.main.ui.qtfm.api.QtfmRepository
import cn.zalvatec.koudai.main.ui.search.SearchActivity
import cn.zalvatec.koudai.main.utils.track.HomeTracker
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomePageFragment : BaseFragment<FragmentHomepageBinding, HomepageViewModel>() {
    
    /**
     * Assigned only in setupViewPager, so switchPage needs setupViewPager to have run first, or
     * reading this lateinit field throws.
     */
    lateinit var viewPager: ViewPager2
    lateinit var pagerAdapter: HomePagePagerAdapter
    var tabMediator: TabLayoutMediator? = null
    /**
     * True from the moment a mediator is created until its posted attach has run. While this or
     * tabLayoutReady is true, setupTabLayout returns at once, so callers that want a rebuild reset
     * both flags first.
     */
    var tabMediatorPending = false
    /**
     * Set after attach to the areTabViewsReady result, and set back to false in onDestroyView.
     */
    var tabLayoutReady = false
    private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null
    /**
     * Page order: index 0 is the recommend page and index i is categories[i - 1]. switchPage uses
     * its size as the page range.
     */
    private val fragments = mutableListOf<Fragment>()
    /**
     * Indexed by tab position. A null entry is padding for a position whose tab view has not been
     * built yet.
     */
    val tabBindings = mutableListOf<ItemTabCustomBinding?>()
    
    private val quietTfmRepository = QtfmRepository()
    var categories: List<ContentTypeItem> = emptyList()
    private var hotwords: List<String> = emptyList()
    /**
     * Index in hotwords of the word currently shown in the hint.
     */
    private var hotwordIndex = 0
    private var hotwordRunnable: Runnable? = null
    private val hotwordHandler = Handler(Looper.getMainLooper())
    
    override fun createViewModel() = ViewModelProvider(this).get(HomepageViewModel::class.java)


    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentHomepageBinding {
        return FragmentHomepageBinding.inflate(inflater, container, false)
    }
    
    override fun initData() {
        super.initData()
        // The result arrives through the categoryList observer registered below, which builds the
        // pages and tabs.
        viewModel.loadCategoryList()
        
        lifecycleScope.launch {
            // isAdded is checked first so that requireActivity is never called while the fragment
            // is detached.
            if (!isAdded || requireActivity().isFinishing || requireActivity().isDestroyed()) {
                return@launch
            }

            try {
                val hotwordsList = withContext(Dispatchers.IO) {
                    quietTfmRepository.getSearchHotwords()
                }
                
                // Checked again after the suspension, because the fragment may have been detached
                // while the IO call ran.
                if (!isAdded || requireActivity().isFinishing || requireActivity().isDestroyed()) {
                    return@launch
                }

                if (hotwordsList != null && hotwordsList.isNotEmpty()) {
                    hotwords = hotwordsList
                    hotwordIndex = 0
                    binding.tvSearchHint.text = hotwords[0]  // 首次展示：直接赋值第一条
                    // Rotation starts from index 0, so the second word shows about 3 seconds after
                    // the first.
                    startHotwordScrolling()
                } else {
                    // A null or empty result leaves hotwords empty, and the search click then
                    // passes no hint.
                    binding.tvSearchHint.text = "搜索你感兴趣的内容"
                }
            } catch (e: Exception) {
                LogCatUtils.e(TAG, "加载搜索热词失败: ${e.message}", e)
                if (!isAdded || requireActivity().isFinishing || requireActivity().isDestroyed()) {
                    return@launch
                }
                binding.tvSearchHint.text = "搜索你感兴趣的内容"
            }
        }

        // Every emission rebuilds the fragment list. Because of the guards in setupViewPager and
        // setupTabLayout, a later emission does not create a new adapter or mediator while the
        // current ones are still attached and ready.
        viewModel.categoryList.observe(viewLifecycleOwner) { list ->
            categories = list.filter { it.desc.isNotBlank() }

            // 构建 Fragments（带元数据）
            populateFragments(categories)

            // 完整设置流程
            setupViewPager()
            // Must follow setupViewPager, since setupTabLayout stops when the pager adapter is
            // missing or empty.
            setupTabLayout()
        }
    }

    /**
     * Clears and refills the shared page list in category order. For example, two categories give
     * three pages: recommend, then the discover pages for the first and second category.
     */
    fun populateFragments(list: List<ContentTypeItem>) {
        fragments.clear()

        fragments.add(RecommendFragment())

        list.forEach { item ->
            fragments.add(
                DiscoverFragment.newInstanceWithCategoryId(
                    categoryId = item.id,
                    categoryName = item.desc
                )
            )
        }
    }

    override fun initView() {
        super.initView()

        // 应用内搜索框跳转到搜索页面
        val searchLayout = binding.clSearch
        searchLayout.singleClick(500L) {
            HomeTracker.trackSearchEntry()
            // A hint is passed only when hot words were loaded, so the fallback placeholder text
            // is never sent as a query.
            val hint = if (hotwords.isNotEmpty()) {
                binding.tvSearchHint.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }
            } else null
            SearchActivity.start(requireContext(), hint)
        }

        // Skipped when the fragment has no activity at that moment.
        activity?.let { 
            Glide.with(it)
                .asGif()
                .load(R.drawable.lot_homepage_red_paket)  // 本地 GIF 资源
                .into(binding.lotRedPacket)
        }

        val redPacketIcon = binding.lotRedPacket
        redPacketIcon.singleClick(500L) {
            HomeTracker.trackCashEntry()
            handleRedPacketClick()
        }
    }

    
    /**
     * 处理红包点击事件
     * 未登录：跳转到登录页
     * 已登录：跳转到MainActivity的CashFragment（index = 2）
     */
    private fun handleRedPacketClick() {
        if (!UserManager.isLoggedIn()) {
            // 未登录，跳转到登录页（LoginActivity）
            LoginActivity.start(requireContext())
        } else {
            // 已登录，跳转到赚啊页面（CashFragment，在MainActivity中，index = 2）
            val mainActivity = activity as? MainActivity
            // The safe cast yields null when the host activity is of another type; then only a
            // warning is logged.
            if (mainActivity != null) {
                mainActivity.switchToPage(2)  // 切换到MainActivity中的赚啊Fragment（index 2）
            } else {
                LogCatUtils.w(TAG, "Cannot navigate to CashFragment: Activity is not MainActivity")
            }
        }
    }
    
    /**
     * Cancels any earlier runnable first so that only one rotation chain posts to the handler at a
     * time.
     */
    private fun startHotwordScrolling() {
        if (hotwords.isEmpty()) return
        hotwordRunnable?.let { 
            hotwordHandler.removeCallbacks(it)
            hotwordRunnable = null
        }
        
        hotwordRunnable = object : Runnable {
            override fun run() {
                // Returning here without reposting ends the chain for good, until
                // startHotwordScrolling is called again.
                if (!isAdded || requireActivity().isFinishing || requireActivity().isDestroyed()) {
                    return
                }
                if (hotwords.isEmpty()) {
                    return
                }
                // Wraps around the list: with three words the index goes 0, 1, 2, 0. With one
                // word, nextIndex equals hotwordIndex and switchHotword does nothing.
                val nextIndex = (hotwordIndex + 1) % hotwords.size
                switchHotword(hotwordIndex, nextIndex)
                hotwordIndex = nextIndex
                // Reposts itself, so the rotation keeps running every 3 seconds until the runnable
                // is removed or the check above fails.
                hotwordHandler.postDelayed(this, 3000)
            }
        }
        
        hotwordHandler.postDelayed(hotwordRunnable!!, 3000)
    }
    
    /**
     * Animates in two stages. First the hint fades out while moving up by its own height over 300
     * ms. When the fade-out ends, the text is swapped and the view jumps one height below, then
     * fades in while moving back to 0. The height is read when each stage starts; a height of 0
     * gives a fade with no movement.
     */
    private fun switchHotword(from: Int, to: Int) {
        if (from == to) return
        if (hotwords.isEmpty()) return
        if (!isAdded || requireActivity().isFinishing || requireActivity().isDestroyed()) {
            return
        }

        // 获取搜索框 TextView
        val searchHint = binding.tvSearchHint

        val currentHotword = hotwords[from]
        val newHotword = hotwords[to]

        // 第一阶段：淡出并向上移走
        val slideOut = ObjectAnimator.ofFloat(searchHint, "alpha", 1f, 0f).apply {
            duration = 300 // 移走动画时间
        }

        val moveDown = ObjectAnimator.ofFloat(
            searchHint,
            "translationY",
            0f,
            -searchHint.height.toFloat()
        ).apply {
            duration = 300
        }

        // Only the fade-out gets a listener. Both first-stage animators have the same 300 ms
        // duration and start together, so its end marks the end of the whole first stage.
        slideOut.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (!isAdded || requireActivity().isFinishing || requireActivity().isDestroyed()) {
                    return
                }
                // 更新文字
                searchHint.text = newHotword
                // 第二阶段：从下往上移入
                searchHint.translationY = searchHint.height.toFloat()
                // The view is made transparent and moved below its place before the second stage,
                // so the new text enters from below instead of flashing where it rests.
                searchHint.alpha = 0f
                val slideIn = ObjectAnimator.ofFloat(searchHint, "alpha", 0f, 1f).apply {
                    duration = 300
                }
                val moveUp = ObjectAnimator.ofFloat(
                    searchHint,
                    "translationY",
                    searchHint.height.toFloat(),
                    0f
                ).apply {
                    duration = 300
                }
                if (isAdded && !requireActivity().isFinishing && !requireActivity().isDestroyed()) {
                    slideIn.start()
                    moveUp.start()
                }
            }
        })

        if (isAdded && !requireActivity().isFinishing && !requireActivity().isDestroyed()) {
            slideOut.start()
            moveDown.start()
        }
    }
    
    /**
     * Builds the tab strip for the current adapter. It drops any old mediator, creates a new one
     * that fills tabBindings with one custom view per position, and posts its attach to the tab
     * layout. It then swaps in a selection listener and posts the styling for the current page's
     * tab.
     */
    fun setupTabLayout() {
        if (!isAdded || requireActivity().isFinishing || requireActivity().isDestroyed()) {
            return
        }

        // Stops repeat builds while a mediator is waiting to attach or is already attached with
        // every tab view present.
        if (tabLayoutReady || tabMediatorPending) {
            LogCatUtils.d(TAG, "TabLayout already initialized or initializing, skipping")
            return
        }

        val tabLayout = binding.tabLayout
        val viewPager = binding.viewPager
        // The mediator needs a pager that already has pages, so setupViewPager must have run with
        // a non-empty fragment list.
        if (viewPager.adapter == null || viewPager.adapter?.itemCount == 0) {
            LogCatUtils.w(TAG, "ViewPager2 adapter not ready, cannot init TabLayout")
            return
        }

        // 销毁旧的 mediator（如有），准备重建
        tabMediator?.detach()
        tabMediator = null
        tabMediatorPending = true
        tabBindings.clear()

        // 创建 TabLayoutMediator，为每个 Tab 生成自定义视图
        val mediator = TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            val tabBinding = ItemTabCustomBinding.inflate(LayoutInflater.from(tabLayout.context), tabLayout, false)
            // Position 0 is always the recommend tab, so a category tab at position p takes its
            // title from categories[p - 1], also when the pager's pages change later. With two
            // categories, positions 1 and 2 show the first and second desc.
            tabBinding.titleText.text = if (position == 0) "推荐" else categories.getOrNull(position - 1)?.desc
            tab.customView = tabBinding.root
            // Pads with nulls so that indexed assignment works for any position. For example, size
            // 0 and position 2 add three nulls, and slot 2 is then replaced.
            while (tabBindings.size <= position) {
                tabBindings.add(null)
            }
            tabBindings[position] = tabBinding
        }
        tabMediator = mediator

        // Attach runs on the next pass of the tab layout's message queue. Readiness is measured
        // right after, once the mediator has created the tabs.
        tabLayout.post {
            mediator.attach()
            tabMediatorPending = false
            // This is false when any tab lacks a binding or a custom view. pending is already
            // false by then, so a later setupTabLayout call, such as the one from onResume, can
            // rebuild.
            tabLayoutReady = areTabViewsReady(tabLayout, viewPager)
            LogCatUtils.d(TAG, "mediator.attach() 完成，view 已重建")
        }

        if (!isAdded || requireActivity().isFinishing || requireActivity().isDestroyed()) {
            return
        }

        // 监听 Tab 选中状态变化（tab.isSelected 由 TabLayout 自动维护）
        tabSelectedListener?.let { tabLayout.removeOnTabSelectedListener(it) }
        tabSelectedListener = object : TabLayout.OnTabSelectedListener {
            // The first selection is not tracked. Only selections after it report a channel title,
            // taken from resolveTabMeta.
            private var hasSelectedBefore = false

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (!isAdded || requireActivity().isFinishing || requireActivity().isDestroyed() || tab == null) {
                    return
                }

                tab.let {
                    // A position with no binding yet is left unstyled.
                    val binding = tabBindings.getOrNull(it.position) ?: return@let
                    binding.titleText.apply {
                        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
                        setTextColor(requireContext().getColor(R.color.color_333333))
                        typeface = Typeface.DEFAULT_BOLD
                    }
                    binding.indicatorView.visibility = View.VISIBLE
                }

                val position = tab.position
                if (hasSelectedBefore && position >= 0) {
                    val (title, _, _) = resolveTabMeta(position)
                    HomeTracker.trackChannelTab(title)
                }
                hasSelectedBefore = true
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                if (!isAdded || requireActivity().isFinishing || requireActivity().isDestroyed() || tab == null) {
                    return
                }

                tab.let {
                    val binding = tabBindings.getOrNull(it.position) ?: return@let
                    binding.titleText.apply {
                        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                        setTextColor(requireContext().getColor(R.color.color_818181))
                        typeface = Typeface.DEFAULT_BOLD
                    }
                    binding.indicatorView.visibility = View.GONE
                }

            }

            // Reselecting the current tab does nothing.
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        }.also { tabLayout.addOnTabSelectedListener(it) }

        // Posted after the attach post on the same view, so it normally runs once the mediator has
        // filled tabBindings. It gives the current page's tab the selected style without waiting
        // for a listener callback.
        tabLayout.post {
            (tabLayout.getTabAt(binding.viewPager.currentItem)?.view as? ViewGroup)?.let {
                tabBindings[binding.viewPager.currentItem]?.let { binding ->
                    binding.titleText.apply {
                        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
                        setTextColor(requireContext().getColor(R.color.color_333333))
                        typeface = Typeface.DEFAULT_BOLD
                    }
                    binding.indicatorView.visibility = View.VISIBLE
                }
            }
        }
    }
    
    
    /**
     * Resets the tab flags so that a new view can build its tabs again, and removes the hot-word
     * runnable so the rotation stops. categories and fragments are kept, and onResume uses them to
     * restore the pager.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            tabMediator?.detach()
        } catch (e: Exception) {
            LogCatUtils.w(TAG, "Error detaching TabLayoutMediator: ${e.message}")
        }
        tabMediator = null
        tabMediatorPending = false
        tabLayoutReady = false
        tabSelectedListener = null
        hotwordRunnable?.let { 
            hotwordHandler.removeCallbacks(it)
            hotwordRunnable = null
        }
        tabBindings.clear()
    }

    /**
     * Handles three cases. With no categories yet, it reloads them. If the adapter still has pages
     * but the tab views are incomplete, it rebuilds only the tabs. If the adapter has lost its
     * pages, it rebuilds the fragments, the pager and the tabs.
     */
    override fun onResume() {
        super.onResume()
        HomeTracker.trackPV()

        // 冷启动 / viewModel 初始化前
        if (categories.isEmpty()) {
            // The categoryList observer does the build when the data arrives, so nothing more
            // happens here.
            viewModel.loadCategoryList()
            return
        }

        if (!isAdded || requireActivity().isFinishing || requireActivity().isDestroyed() || categories.isEmpty()) {
            return
        }

        val tabLayout = binding.tabLayout
        val viewPager = binding.viewPager
        // A missing adapter counts as zero items and leads to the full restore below.
        val hasAdapterItems = (viewPager.adapter?.itemCount ?: 0) > 0

        if (hasAdapterItems) {
            // Both flags are reset first because setupTabLayout returns early while either one is
            // set.
            if (!areTabViewsReady(tabLayout, viewPager)) {
                LogCatUtils.d(TAG, "TabLayout missing while adapter alive, reattach mediator only")
                tabMediatorPending = false
                tabLayoutReady = false
                tabMediator?.detach()
                tabMediator = null
                setupTabLayout()
            }
            return
        }

        LogCatUtils.d(TAG, "ViewPager adapter lost, full restore")
        tabMediatorPending = false
        tabLayoutReady = false
        tabMediator?.detach()
        tabMediator = null
        populateFragments(categories)
        setupViewPager()
        setupTabLayout()
    }


    fun setupViewPager() {
        // Sets the lateinit field that switchPage reads.
        viewPager = binding.viewPager

        // 避免重复设置同一个 adapter
        if (::pagerAdapter.isInitialized && viewPager.adapter === pagerAdapter) {
            // The same adapter is still attached, so the offscreen limit and the other settings
            // below are left as they are.
            return
        }

        // 创建新的 PagerAdapter
        pagerAdapter = HomePagePagerAdapter(requireActivity(), fragments)

        // 设置失败时先清空 adapter 再重试
        try {
            // If setting the adapter throws IllegalStateException, the adapter is cleared and set
            // once more. A second failure is only logged, which can leave the pager without this
            // adapter.
            viewPager.adapter = pagerAdapter
        } catch (e: IllegalStateException) {
            LogCatUtils.w(TAG, "setAdapter failed, retry after clearing: ${e.message}")
            try {
                viewPager.adapter = null
            } catch (clearErr: Exception) {
                LogCatUtils.w(TAG, "clear adapter before retry failed: ${clearErr.message}")
            }
            try {
                viewPager.adapter = pagerAdapter
            } catch (secondErr: Exception) {
                LogCatUtils.e(TAG, "setAdapter retry failed: ${secondErr.message}", secondErr)
            }
        }
        
        // 设置预加载页面数量为1
        viewPager.offscreenPageLimit = 1
        
        // 禁用滚动错位检测，避免在从搜索页面返回时触发 onBindViewHolder 调用
        // 这个检测主要用于检测内存不足导致的滚动错位，但会导致不必要的 rebind
        viewPager.post {
            try {
                // The private fields are looked up by name when this runs. If a field is missing
                // or cannot be read, the catch blocks leave the pager unchanged.
                val recyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
                recyclerViewField.isAccessible = true
                val recyclerView = recyclerViewField.get(viewPager)
                if (recyclerView != null) {
                    try {
                        // 通过反射禁用 RecyclerView 的滚动错位检测
                        val focusSearchDisabledField = recyclerView.javaClass.getDeclaredField("mFocusSearchDisabled")
                        focusSearchDisabledField.isAccessible = true
                        focusSearchDisabledField.setBoolean(recyclerView, true)
                    } catch (e: Exception) {
                        // 如果无法禁用，忽略错误（某些版本可能没有这个字段）
                    }
                }
            } catch (e: Exception) {
                // 反射失败不影响正常功能
            }
        }
        
        // 启用左右滑动
        viewPager.isUserInputEnabled = true
    }

    /**
     * 返回 Tab 标题、分类ID、分类名称（统一拆分）
     */
    internal fun resolveTabMeta(position: Int): Triple<String, Long?, String?> {
        // Uses the same mapping as the tab titles. For example, with categories [A with id 5, B
        // with id 9], position 2 gives (B.desc, 9, B.desc). Position 3 gives the unknown-category
        // title with null ids.
        if (position == 0) return Triple("推荐", null, null)
        val item = categories.getOrNull(position - 1)
        return if (item != null) {
            Triple(item.desc, item.id.toLong(), item.desc)
        } else {
            Triple("未知分类", null, null)
        }
    }

    /**
     * Returns true only when the tab count equals the adapter's item count, and each position up
     * to that count has a non-null binding and a tab with a custom view. An empty or missing
     * adapter returns false.
     */
    fun areTabViewsReady(tabLayout: TabLayout, viewPager: ViewPager2): Boolean {
        val itemCount = viewPager.adapter?.itemCount ?: 0
        if (itemCount <= 0 || tabLayout.tabCount != itemCount) {
            return false
        }
        if (tabBindings.size < itemCount) {
            return false
        }
        for (i in 0 until itemCount) {
            if (tabBindings[i] == null) {
                return false
            }
            if (tabLayout.getTabAt(i)?.customView == null) {
                return false
            }
        }
        return true
    }

    /**
     * Moves by direction pages with animation, and ignores a target outside the page list. For
     * example, direction -1 on page 0 gives -1, so nothing happens.
     */
    fun switchPage(direction: Int) {
        if (!isAdded || requireActivity().isFinishing || requireActivity().isDestroyed()) {
            return
        }

        val next = viewPager.currentItem + direction
        if (next in 0 until fragments.size) {
            viewPager.setCurrentItem(next, true)
        }
    }

    companion object {
        private const val TAG = "HomePageFragment"
    }
}
