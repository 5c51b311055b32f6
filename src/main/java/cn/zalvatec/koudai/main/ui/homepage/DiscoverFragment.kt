/*
 * Shows a paged discover feed for one category: a popular-rank block, a row of tags, then a
 * growing list of recommended items. loadRecommendData builds the whole list from page 1. For each
 * fetch it prefers the parent HomePageFragment's HomepageViewModel and falls back to repository
 * calls in this fragment when there is no such parent. loadMoreGuessLikeData appends later pages
 * whenever the RecyclerView asks for more. The two loaders share currentPage, tagList and
 * currentSort: the first tag's id filters every recommendation page, and currentSort picks their
 * order. initView has to run before either loader, since it creates the adapter and wires the
 * listeners; the click handlers log a tracking event and then open the detail, rank list or tag
 * list screens.
 */
package cn.zalvatec.koudai.main.ui.homepage

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import cn.veldelor.lib_base.ui.BaseFragment
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.views.releasePagination
import cn.veldelor.lib_base.views.resetPagination
import cn.veldelor.lib_base.views.setOnLoadMoreListener
import cn.veldelor.lib_base.views.setPaginationError
import cn.veldelor.lib_base.views.setPaginationHasMore
import cn.veldelor.lib_base.views.setPaginationLoading
import cn.zalvatec.koudai.databinding.FragmentDiscoverBinding
import cn.zalvatec.koudai.main.ui.category.CategoryAlbumListActivity
import cn.zalvatec.koudai.main.ui.config.api.ConfigRepository
import cn.zalvatec.koudai.main.ui.homepage.adapter.DiscoverAdapter
import cn.zalvatec.koudai.main.ui.homepage.dialog.AllTagsBottomSheetDialog
import cn.zalvatec.koudai.main.ui.homepage.model.DiscoverItem
import cn.zalvatec.koudai.main.ui.homepage.vm.HomepageViewModel
import cn.zalvatec.koudai.main.ui.player.AlbumDetailActivity
import cn.zalvatec.koudai.main.ui.qtfm.api.QtfmRepository
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmAttributeValue
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import cn.zalvatec.koudai.main.utils.track.HomeTracker
import cn.zalvatec.tracker.Tracker
import kotlinx.coroutines.launch

class DiscoverFragment : BaseFragment<FragmentDiscoverBinding, HomepageViewModel>() {

    /**
     * Created in initView; onResume checks isInitialized before reading its data, because onResume
     * may run when initView has not yet created it.
     */
    private lateinit var discoverAdapter: DiscoverAdapter

    /**
     * Stays null when the arguments carry no "category_id". In that case loadTagListLocal returns
     * an empty list without a request, and the channel requests get a null categoryId.
     */
    private var categoryId: Int? = null
    private var categoryName: String? = null
    private val qtfmRepository = QtfmRepository()
    private val configRepository = ConfigRepository()
    /**
     * Holds the tags from the last non-empty tag load, so later pages in loadMoreGuessLikeData
     * reuse the same first-tag filter as page 1. An empty tag result does not overwrite it.
     */
    private var tagList: List<QtfmAttributeValue> = emptyList()
    /**
     * Number of the last recommendation page requested. loadRecommendData and toggleSortOrder
     * reset it to 1, and loadMoreGuessLikeData increments it before each fetch.
     */
    private var currentPage = 1
    /**
     * A page shorter than this counts as the last one: 30 items keep hasMore true, while 29 items
     * set it false.
     */
    private val pageSize = 30
    /**
     * Only the recommendation pages use this order. The local hot-rank fetch always asks for
     * "byupdate".
     */
    private var currentSort = "bytrend" // 默认为趋势排序

    companion object {
        /**
         * 根据分类ID创建DiscoverFragment实例
         * @param categoryId 分类ID
         */
        @JvmOverloads
        fun newInstanceWithCategoryId(categoryId: Int, categoryName: String? = null): DiscoverFragment {
            // The name is stored only when it is non-blank, so a blank or null name reads back as
            // a null categoryName in initView.
            return DiscoverFragment().apply {
                arguments = Bundle().apply {
                    putInt("category_id", categoryId)
                    categoryName?.takeIf { it.isNotBlank() }?.let {
                        putString("category_name", it)
                    }
                }
            }
        }
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentDiscoverBinding {
        return FragmentDiscoverBinding.inflate(inflater, container, false)
    }

    override fun createViewModel(): HomepageViewModel {
        return ViewModelProvider(this).get(HomepageViewModel::class.java)
    }

    /**
     * 1. 初始化UI控件
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun initView() {
        super.initView()

        // 从Arguments获取分类ID
        arguments?.let {
            // The containsKey check keeps categoryId null rather than the -1 default when no id
            // was passed.
            if (it.containsKey("category_id")) {
                categoryId = it.getInt("category_id", -1)
            }
            categoryName = it.getString("category_name")
        }

        // 设置适配器
        discoverAdapter = DiscoverAdapter()
        // These method references must be set before the adapter is attached, so that the first
        // bound rows already call into this fragment.
        discoverAdapter.onHotRankItemClick = ::onHotRankItemClick
        discoverAdapter.onRecommendItemClick = ::onRecommendItemClick
        discoverAdapter.onConvertCashClick = ::onConvertCashClick

        // 设置榜单标题点击事件
        discoverAdapter.onHotRankTitleClick = ::onHotRankTitleClick

        // 设置标签点击事件
        discoverAdapter.onTagClick = ::onTagClick

        // 设置全部标签点击事件
        discoverAdapter.onAllTagsClick = ::onAllTagsClick

        // 配置PaginationRecyclerView
        (binding as FragmentDiscoverBinding).rvDiscover.apply {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = null // 禁用动画，解决加载更多时的丢帧问题
            adapter = discoverAdapter
        }

        // 设置RecyclerView的加载更多监听器
        (binding as FragmentDiscoverBinding).rvDiscover.setOnLoadMoreListener {
            // The pagination helper from lib_base calls this when the list needs its next page.
            // Each call advances currentPage by one.
            loadMoreGuessLikeData()
        }

        // 设置SwipeRefreshLayout的下拉刷新监听器
        (binding as FragmentDiscoverBinding).refreshLayout.setOnRefreshListener {
            // 刷新数据
            loadRecommendData()
        }

        // 加载数据
        loadRecommendData()

        // 观察HomePageFragment中ViewModel的isRefreshing LiveData
        val parentFragment = this.parentFragment
        if (parentFragment is HomePageFragment) {
            // 使用HomePageFragment的ViewModel
            (parentFragment.viewModel as HomepageViewModel).isRefreshing.observe(this) { _ ->
            }
        }
    }

    /**
     * 2. 加载用于推荐的数据
     */
    @SuppressLint("NotifyDataSetChanged")
    fun loadRecommendData() {
        LogCatUtils.d("loadRecommendData", "开始加载推荐数据, categoryId: $categoryId")

        // 重置分页数据
        currentPage = 1
        (binding as FragmentDiscoverBinding).rvDiscover.resetPagination()

        // All three fetches run in sequence inside one coroutine, and the list is replaced only
        // after all of them have finished. A partial result never shows.
        lifecycleScope.launch {
            try {
                LogCatUtils.d("loadRecommendData", "In lifecycleScope, starting to fetch data")
                val allData = mutableListOf<DiscoverItem>()

                // 1. 添加人气推荐标题
                allData.add(DiscoverItem.HotRankTitle("人气推荐"))

                // 优先使用父Fragment的ViewModel获取数据
                val homepageViewModel = if (parentFragment is HomePageFragment) {
                    (parentFragment as HomePageFragment).viewModel as HomepageViewModel
                } else null

                // 2. 获取人气推荐榜数据
                // 调用ViewModel的loadHotRankData方法，获取热门榜单数据
                val hotRankDemands = if (homepageViewModel != null) {
                    LogCatUtils.d("loadRecommendData", "Loading hot rank data from ViewModel")
                    homepageViewModel.loadHotRankData(categoryId)
                } else {
                    LogCatUtils.d("loadRecommendData", "Loading hot rank data from local method")
                    loadHotRankDataLocal()
                }
                // The rank block is added even when the list is empty, so the title and an empty
                // rank row still appear.
                allData.add(DiscoverItem.HotRankListData(hotRankDemands))

                // 3. 获取标签列表
                // 直接从ViewModel获取标签列表，不进行过滤
                // 调用ViewModel的loadTagList方法，获取分类标签数据
                val tagList = if (homepageViewModel != null) {
                    LogCatUtils.d("loadRecommendData", "Loading tag list from ViewModel")
                    homepageViewModel.loadTagList(categoryId)
                } else {
                    LogCatUtils.d("loadRecommendData", "Loading tag list from local method")
                    loadTagListLocal()
                }

                // The tag row appears only when tags exist. The cached tagList field changes only
                // in this case.
                if (tagList.isNotEmpty()) {
                    // 保存标签列表，用于分页加载
                    this@DiscoverFragment.tagList = tagList
                    allData.add(DiscoverItem.TagListData(tagList))
                }

                // 4. 添加猜你喜欢数据
                // 使用第一个标签ID作为tagIds参数
                // 调用ViewModel的loadGuessLikeData方法，获取猜你喜欢数据
                val firstTag = tagList.firstOrNull()
                // Only the first tag's id is sent as the filter. With no tags, tagIds is null and
                // the request carries no attribute ids.
                val tagIds = firstTag?.id?.let { listOf(it) }
                val recommendDemands = if (homepageViewModel != null) {
                    LogCatUtils.d("loadRecommendData", "Loading guess like data from ViewModel")
                    homepageViewModel.loadGuessLikeData(categoryId, 1, tagIds, currentSort)
                } else {
                    LogCatUtils.d("loadRecommendData", "Loading guess like data from local method")
                    loadGuessLikeDataLocal(1, tagIds, currentSort)
                }
                // Each recommendation becomes its own row after the title, rank and tag rows. With
                // one title, one rank block, one tag row and 30 items, that gives 33 rows.
                allData.addAll(recommendDemands.map { DiscoverItem.RecommendItemData(it) })

                // 更新数据
                LogCatUtils.d("loadRecommendData", "Data loading complete, updating adapter with ${allData.size} items")
                // setList replaces the whole list, so a refresh or a sort change drops every page
                // loaded earlier.
                discoverAdapter.setList(allData)

                // 更新分页状态
                val hasMore = recommendDemands.size >= pageSize
                (binding as FragmentDiscoverBinding).rvDiscover.setPaginationHasMore(hasMore)
                (binding as FragmentDiscoverBinding).rvDiscover.setPaginationLoading(false)
                (binding as FragmentDiscoverBinding).refreshLayout.isRefreshing = false
            } catch (e: Exception) {
                // On failure the adapter keeps its previous rows and hasMore is left as it was.
                // Only the loading and refresh spinners are stopped.
                LogCatUtils.e("DiscoverFragment", "加载数据失败: ${e.message}", e)
                // 停止加载状态
                (binding as FragmentDiscoverBinding).rvDiscover.setPaginationLoading(false)
                // 停止下拉刷新状态
                (binding as FragmentDiscoverBinding).refreshLayout.isRefreshing = false
            }
        }
    }

    /**
     * 3. 使用原有方法加载人气推荐榜数据（不使用ViewModel）
     */
    private suspend fun loadHotRankDataLocal(): List<QtfmChannelOnDemand> {
        return try {
            // Asks the server for page 1 with six items in update order, filtered by the category
            // when one is set.
            val response = qtfmRepository.getChannelOnDemands(
                page = 1,
                pagesize = 6, // 获取6个数据
                categoryId = categoryId?.toString(),
                order = "byupdate" // 按更新时间排序
            )
            // take(6) caps the block at six rows even if more come back, and a null response
            // becomes an empty list.
            response?.take(6) ?: emptyList() // 只取前6个数据
        } catch (e: Exception) {
            LogCatUtils.e("DiscoverFragment", "Failed to load hot rank: ${e.message}", e)
            emptyList()
        }
    }

    /**
     * 4. 使用原有方法加载标签列表（不使用ViewModel）
     */
    private suspend fun loadTagListLocal(): List<QtfmAttributeValue> {
        return try {
            // Without a category id no tag request is made at all.
            val id = categoryId ?: return emptyList()
            configRepository.getAttributeList(id) ?: emptyList()
        } catch (e: Exception) {
            LogCatUtils.e("DiscoverFragment", "Failed to load tag list: ${e.message}", e)
            emptyList()
        }
    }

    /**
     * 6. 使用原有方法加载猜你喜欢数据（不使用ViewModel）
     */
    private suspend fun loadGuessLikeDataLocal(
        page: Int = 1,
        tagIds: List<Int>? = null,
        sortType: String = "bytrend"
    ): List<QtfmChannelOnDemand> {
        return try {
            // Uses pageSize, so the hasMore check in the callers compares against the same number
            // that was requested. A null response becomes an empty page.
            qtfmRepository.getChannelOnDemands(
                page = page,
                pagesize = pageSize,
                categoryId = categoryId?.toString(),
                attrIds = tagIds,
                order = sortType
            ) ?: emptyList()
        } catch (e: Exception) {
            LogCatUtils.e("DiscoverFragment", "Failed to load guess like: ${e.message}", e)
            emptyList()
        }
    }

    /**
     * 7. 标签点击处理（打点后打开分类专辑列表页）
     */
    private fun onTagClick(tag: QtfmAttributeValue) {
        // When categoryName is null, the tracking event sends an empty channel name instead.
        Tracker.trackClick(
            "home",
            "category_tag",
            mapOf(
                "tag_name" to tag.name,
                "channel_name" to (categoryName ?: "")
            )
        )
        openCategoryAlbumList(tag)
    }

    /**
     * 打开分类专辑列表页面
     */
    private fun openCategoryAlbumList(tag: QtfmAttributeValue) {
        // The tag's own id is the only attribute filter passed to the list page, together with the
        // category id as a string.
        CategoryAlbumListActivity.start(
            context = requireContext(),
            title = tag.name,
            categoryId = categoryId.toString(),
            attrIds = mutableListOf(tag.id)
        )
    }

    /**
     * 8. 榜单item点击处理（跳转到详情页）
     */
    private fun onHotRankItemClick(demand: QtfmChannelOnDemand, position: Int) {
        // The rank position and item id are tracked under the module name "hot" before the detail
        // page opens.
        val itemId = demand.id.toString()
        HomeTracker.trackContentCardClick(
            rank = position,
            bookId = itemId,
            moduleName = "hot",
            channelName = categoryName
        )
        // Both item handlers open the detail page with the source "home". They differ only in the
        // tracked module name.
        AlbumDetailActivity.start(requireContext(), demand, "home")
    }

    /**
     * 9. 推荐item点击处理（跳转到详情页）
     */
    private fun onRecommendItemClick(demand: QtfmChannelOnDemand, position: Int) {
        val itemId = demand.id.toString()
        HomeTracker.trackContentCardClick(
            rank = position,
            bookId = itemId,
            moduleName = "list",
            channelName = categoryName
        )
        AlbumDetailActivity.start(requireContext(), demand, "home")
    }

    /**
     * 10. 兑换现金点击处理（当前不做任何处理）
     */
    private fun onConvertCashClick(demand: QtfmChannelOnDemand) {
    }

    /**
     * 11. 榜单标题点击处理（跳转到榜单列表页）
     */
    private fun onHotRankTitleClick(title: String) {
        // The clicked title serves as the tracked module name and is also passed on as the rank
        // list page's title.
        HomeTracker.trackModuleMoreClick(
            moduleName = title,
            channelName = categoryName
        )
        // categoryId is passed as it stands, so it may be null when the fragment has no category.
        HotRankListActivity.start(requireContext(), categoryId, title)
    }

    /**
     * 12. 全部标签点击处理（打开底部固定Dialog）
     */
    private fun onAllTagsClick(allTags: List<QtfmAttributeValue>) {
        Tracker.trackClick(
            "home",
            "category_all_btn"
        )

        // With an empty tag list the click is still tracked, but no dialog opens.
        if (allTags.isNotEmpty()) {
            val bottomSheetDialog = AllTagsBottomSheetDialog.newInstance(allTags)
            // A tag picked in the dialog opens the list page directly, without the category_tag
            // event that onTagClick sends.
            bottomSheetDialog.setOnTagClick { tag ->
                openCategoryAlbumList(tag)
            }
            bottomSheetDialog.show(childFragmentManager, "AllTagsBottomSheetDialog")
        }
    }

    /**
     * 13. 切换排序方式并重新加载
     */
    @SuppressLint("NotifyDataSetChanged")
    fun toggleSortOrder() {
        // Any value other than "bytrend" switches back to "bytrend", so repeated calls alternate
        // between the two orders.
        currentSort = if (currentSort == "bytrend") "byupdate" else "bytrend"
        // 重置分页数据
        currentPage = 1
        (binding as FragmentDiscoverBinding).rvDiscover.resetPagination()
        // 重新加载数据
        loadRecommendData()
    }

    /**
     * 检查是否滚动到顶部
     */
    fun isAtTop(): Boolean {
        // 检查Fragment是否已附加到Activity且View已创建
        if (!isAdded || view == null) return true
        // canScrollVertically(-1) is false when the list cannot move further up, which means it is
        // at the top. A fragment without a view also counts as at the top.
        return !(binding as FragmentDiscoverBinding).rvDiscover.canScrollVertically(-1)
    }

    /**
     * 7. 加载更多猜你喜欢数据
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun loadMoreGuessLikeData() {
        // 设置加载状态
        (binding as FragmentDiscoverBinding).rvDiscover.setPaginationLoading(true)

        // 增加页码
        currentPage++

        lifecycleScope.launch {
            // 优先使用父Fragment的ViewModel加载更多数据
            val homepageViewModel = if (parentFragment is HomePageFragment) {
                (parentFragment as HomePageFragment).viewModel as HomepageViewModel
            } else null

            // 直接使用已保存的标签列表，不需要重新加载
            val tagIds = if (tagList.isNotEmpty()) {
                // Reuses the first cached tag, so page N uses the same filter as page 1 and no
                // extra request is made.
                tagList.firstOrNull()?.id?.let { listOf(it) }
            } else {
                // 如果标签列表为空，重新加载
                val tagList = if (homepageViewModel != null) {
                    // This refetches only when no tags are cached yet. A non-empty result is
                    // cached, so later pages skip this request.
                    homepageViewModel.loadTagList(categoryId)
                } else {
                    loadTagListLocal()
                }
                if (tagList.isNotEmpty()) {
                    // 保存加载到的标签列表
                    this@DiscoverFragment.tagList = tagList
                    tagList.firstOrNull()?.id?.let { listOf(it) }
                } else {
                    null
                }
            }

            // 调用ViewModel的loadGuessLikeData方法，获取猜你喜欢数据
            val recommendDemands = if (homepageViewModel != null) {
                // currentPage has already been incremented. After a fresh load, the first
                // load-more therefore requests page 2.
                homepageViewModel.loadGuessLikeData(categoryId, currentPage, tagIds, currentSort)
            } else {
                loadGuessLikeDataLocal(currentPage, tagIds, currentSort)
            }

            // An empty page ends pagination rather than showing an error. The local loaders also
            // return an empty list after catching their own errors.
            try {

                // 检查数据是否为空
                if (recommendDemands.isEmpty()) {
                    // 如果数据为空，设置hasMore为false，表示已经没有数据了
                    (binding as FragmentDiscoverBinding).rvDiscover.setPaginationHasMore(false)
                } else {
                    // 向现有数据中添加新的数据
                    val existingData = discoverAdapter.data.toMutableList()
                    // New rows are appended after all existing rows, headers included. Page 2 with
                    // 30 items adds 30 rows and keeps hasMore true.
                    existingData.addAll(recommendDemands.map { DiscoverItem.RecommendItemData(it) })
                    discoverAdapter.setList(existingData)

                    // 更新分页状态
                    val hasMore = recommendDemands.size >= pageSize
                    (binding as FragmentDiscoverBinding).rvDiscover.setPaginationHasMore(hasMore)
                }
            } catch (e: Exception) {
                // currentPage is stepped back so that the retry requests the same page again
                // instead of skipping one.
                LogCatUtils.e("DiscoverFragment", "Failed to load more guess like data: ${e.message}", e)
                // 回滚页码，因为加载失败
                currentPage--
                // 设置错误状态，显示错误视图并提供重试按钮
                (binding as FragmentDiscoverBinding).rvDiscover.setPaginationError("加载失败，点击重试") {
                    // 调用重试方法
                    loadMoreGuessLikeData()
                }
            } finally {
                // 停止加载状态
                (binding as FragmentDiscoverBinding).rvDiscover.setPaginationLoading(false)
            }
        }
    }

    /**
     * 14. 内存回收
     */
    override fun onDestroyView() {
        // Pagination resources are released together with the view. A later onCreateView builds
        // new ones through initView.
        super.onDestroyView()
        // 释放分页资源
        (binding as FragmentDiscoverBinding).rvDiscover.releasePagination()
    }

    /**
     * Fragment恢复时重新触发数据请求
     */
    override fun onResume() {
        super.onResume()
        // 如果适配器已初始化且数据为空，重新加载数据
        if (::discoverAdapter.isInitialized && discoverAdapter.data.isEmpty()) {
            // Refetches only while the list is still empty, for example after an earlier load
            // failed before setList ran. A populated list is left as it is.
            loadRecommendData()
        }
    }
}
