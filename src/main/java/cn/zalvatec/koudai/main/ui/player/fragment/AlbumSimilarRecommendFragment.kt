/*
 * Shows recommendations similar to one album in a paged RecyclerView. The album id arrives through
 * the arguments set by newInstance. onViewCreated resets paging state and loads page 1 on a
 * view-lifecycle coroutine, with the repository calls running on the IO dispatcher. If page 1 is
 * empty or fails, a random sample of hot content, looked up in one batch request, is shown
 * instead, and paging ends. loadMoreSimilarRecommend appends later pages. Both paths share
 * currentPage, isLoadingMore and hasMoreData, and they recheck _binding after each suspension
 * because the view can be destroyed meanwhile.
 */
package cn.zalvatec.koudai.main.ui.player.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.views.releasePagination
import cn.veldelor.lib_base.views.resetPagination
import cn.veldelor.lib_base.views.setOnLoadMoreListener
import cn.veldelor.lib_base.views.setPaginationError
import cn.veldelor.lib_base.views.setPaginationHasMore
import cn.veldelor.lib_base.views.setPaginationLoading
import cn.zalvatec.koudai.databinding.FragmentAlbumSimilarRecommendBinding
import cn.zalvatec.koudai.main.ui.category.CategoryClickDispatcher
import cn.zalvatec.koudai.main.ui.config.api.ConfigRepository
import cn.zalvatec.koudai.main.ui.player.adapter.SimilarRecommendAdapter
import cn.zalvatec.koudai.main.ui.qtfm.api.QtfmRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 节目相似推荐内容页
 */
class AlbumSimilarRecommendFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; binding throws outside that window, so
     * code that runs after a suspension reads _binding instead.
     */
    private var _binding: FragmentAlbumSimilarRecommendBinding? = null
    private val binding get() = _binding!!
    private var adapter: SimilarRecommendAdapter? = null
    /**
     * Set synchronously when a load-more starts and cleared in every finally, so overlapping
     * load-more requests are rejected.
     */
    private var isLoadingMore = false
    /**
     * Empty means no id was supplied, and all loading is then skipped; it is compared against item
     * ids as strings to keep the album itself out of the list.
     */
    private var albumId: String = ""

    private val qtfmRepository = QtfmRepository()
    private val configRepository = ConfigRepository()

    /**
     * One-based page sent to the repository; it is raised before each load-more request and
     * lowered again if that request throws.
     */
    private var currentPage = 1
    /**
     * Not sent to the repository; it is only the threshold for assuming another page exists, e.g.
     * a page of 7 items ends paging.
     */
    private val perPage = 10  // 每页数量
    /**
     * Derived from whether the last raw page was full; the fallback path sets it false for the
     * rest of this view.
     */
    private var hasMoreData = true  // 是否还有更多数据

    companion object {
        private const val ARG_ALBUM_ID = "arg_album_id"

        fun newInstance(albumId: String): AlbumSimilarRecommendFragment {
            return AlbumSimilarRecommendFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_ALBUM_ID, albumId)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing argument leaves albumId empty rather than null.
            albumId = it.getString(ARG_ALBUM_ID, "") ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentAlbumSimilarRecommendBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pagination state is released while the view is still reachable, before the binding
        // reference is dropped.
        _binding?.recyclerView?.releasePagination()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 设置相似推荐 Adapter
        adapter = SimilarRecommendAdapter()
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@AlbumSimilarRecommendFragment.adapter
        }
        
        // 设置点击事件
        this.adapter?.onItemClick = CategoryClickDispatcher(this, 8)::invoke

        // 设置分页监听器
        binding.recyclerView.setOnLoadMoreListener(AlbumSimilarRefreshAction(this, 0))

        // 加载相似推荐数据
        if (albumId.isNotEmpty()) {
            // 重置分页状态
            currentPage = 1
            isLoadingMore = false
            hasMoreData = true
            binding.recyclerView.resetPagination()
            
            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    // 获取节目的相关推荐（兼容字符串 albumId）
                    val albumIdLong = albumId.toLongOrNull()
                    if (albumIdLong != null) {
                        val recommends = withContext(Dispatchers.IO) {
                            qtfmRepository.getChannelOnDemandRecommends(albumIdLong, currentPage)
                        }
                        if (!recommends.isNullOrEmpty()) {
                            // 过滤掉当前播放的节目
                            if (_binding == null) return@launch
                            val filteredList = recommends.filter { it.id.toString() != albumId }
                            adapter?.setList(filteredList)
                            // Uses the unfiltered size, so removing the current album does not end
                            // paging: 10 items with one match show 9, and hasMore stays true.
                            hasMoreData = recommends.size >= perPage
                            _binding?.recyclerView?.setPaginationHasMore(hasMoreData)
                            LogCatUtils.d("AlbumSimilarRecommendFragment", "首次加载完成: count=${filteredList.size}, hasMore=$hasMoreData")
                        } else {
                            // 没有相关推荐时改用降级方案
                            if (_binding == null) return@launch
                            // A null or empty first page switches to hot content.
                            loadSimilarRecommendFallback()
                        }
                    }
                } catch (e: Exception) {
                    LogCatUtils.e("AlbumSimilarRecommendFragment", "加载相似推荐失败", e)
                    if (_binding != null) {
                        // The fallback runs inside this try, so the finally below clears the
                        // loading state only after the fallback has finished.
                        loadSimilarRecommendFallback()
                    }
                } finally {
                    isLoadingMore = false
                    _binding?.recyclerView?.setPaginationLoading(false)
                }
            }
        }
    }

    /**
     * 加载相似推荐失败时的降级方案
     * 从热点内容中获取推荐
     */
    private suspend fun loadSimilarRecommendFallback() {
        // Fallback failures are caught here and only empty the list; they never reach the caller's
        // catch.
        try {
            // 获取热门内容
            val hotContent = withContext(Dispatchers.IO) {
                configRepository.getHotContent()
            }
            
            if (_binding == null) return
            
            // 随机取一部分展示
            val selectedItems = hotContent?.shuffled()?.take(10)
            
            selectedItems?.let { ids ->
                // 批量查询详情
                val batchDetails = withContext(Dispatchers.IO) {
                    // The result is a map keyed by the id's string form; ids absent from it are
                    // silently dropped by mapNotNull.
                    qtfmRepository.getBatchChannelOnDemands(ids)
                }
                
                if (_binding == null) return
                
                if (batchDetails != null) {
                    // 按选中的 id 取出详情
                    val list = ids.mapNotNull { id ->
                        batchDetails[id.toString()]
                    }
                    
                    // 随机显示
                    val shuffledList = list.shuffled()
                    
                    // 过滤掉当前播放的节目
                    val filteredList = shuffledList.filter { it.id.toString() != albumId }
                    adapter?.setList(filteredList)
                    
                    // 降级方案：热点内容加载完成后，假设没有更多数据
                    hasMoreData = false
                    _binding?.recyclerView?.setPaginationHasMore(false)
                    LogCatUtils.d("AlbumSimilarRecommendFragment", "Fallback 加载完成: count=${filteredList.size}")
                } else {
                    adapter?.setList(emptyList())
                    hasMoreData = false
                    _binding?.recyclerView?.setPaginationHasMore(false)
                }
            } ?: run {
                adapter?.setList(emptyList())
                hasMoreData = false
                _binding?.recyclerView?.setPaginationHasMore(false)
            }
        } catch (e: Exception) {
            LogCatUtils.e("AlbumSimilarRecommendFragment", "Fallback 加载失败", e)
            adapter?.setList(emptyList())
            hasMoreData = false
            _binding?.recyclerView?.setPaginationHasMore(false)
        }
    }

    /**
     * 加载更多相似推荐
     */
    fun loadMoreSimilarRecommend() {
        // 如果正在加载或者没有更多数据，直接返回
        if (albumId.isEmpty() || isLoadingMore || !hasMoreData) {
            // Skips when there is no id, when a request is already running, or when the last page
            // was short or the fallback was used.
            LogCatUtils.d(
                "AlbumSimilarRecommendFragment",
                "跳过加载更多: isEmpty=${albumId.isEmpty()}, isLoading=$isLoadingMore, hasMore=$hasMoreData"
            )
            return
        }
        
        // Set before launching, so a second call arriving before the coroutine starts is refused.
        isLoadingMore = true
        binding.recyclerView.setPaginationLoading(true)

        // The page increment lives inside this log string; deleting the log would stop the page
        // from advancing.
        LogCatUtils.d("AlbumSimilarRecommendFragment", "开始加载更多: page=${++currentPage}")
        
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val albumIdLong = albumId.toLongOrNull()
                if (albumIdLong != null) {
                    val recommends = withContext(Dispatchers.IO) {
                        qtfmRepository.getChannelOnDemandRecommends(albumIdLong, currentPage)
                    }
                    
                    // The view may have been destroyed while the request ran; the finally still
                    // resets the flag.
                    if (_binding == null) return@launch
                    
                    if (!recommends.isNullOrEmpty()) {
                        // 过滤掉当前播放的节目
                        val filteredList = recommends.filter { it.id.toString() != albumId }
                        
                        // 获取当前列表并追加新数据
                        val currentList = adapter?.data?.toMutableList() ?: mutableListOf()
                        currentList.addAll(filteredList)
                        adapter?.setList(currentList)
                        
                        // 更新是否还有更多数据的标志
                        hasMoreData = recommends.size >= perPage
                        _binding?.recyclerView?.setPaginationHasMore(hasMoreData)
                        LogCatUtils.d(
                            "AlbumSimilarRecommendFragment",
                            "加载更多完成: count=${filteredList.size}, total=${currentList.size}, hasMore=$hasMoreData"
                        )
                    } else {
                        // An empty page ends paging without an error.
                        hasMoreData = false
                        _binding?.recyclerView?.setPaginationHasMore(false)
                        LogCatUtils.d("AlbumSimilarRecommendFragment", "没有更多数据了")
                    }
                } else {
                    isLoadingMore = false
                    _binding?.recyclerView?.setPaginationLoading(false)
                }
            } catch (e: Exception) {
                LogCatUtils.e("AlbumSimilarRecommendFragment", "加载更多相似推荐失败", e)
                // 恢复页码
                currentPage--
                // 显示错误状态和重试按钮
                _binding?.recyclerView?.setPaginationError(
                    "加载失败，点击重试",
                    AlbumSimilarRefreshAction(this@AlbumSimilarRecommendFragment, 1)
                )
            } finally {
                // Runs on every path, including the early return, so isLoadingMore cannot stay
                // stuck true.
                isLoadingMore = false
                _binding?.recyclerView?.setPaginationLoading(false)
            }
        }
    }
}
