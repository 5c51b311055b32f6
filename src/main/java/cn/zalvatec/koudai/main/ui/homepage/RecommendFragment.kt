package cn.zalvatec.koudai.main.ui.homepage

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.adapters.ListenerAdapter
import app.runnable.DispatchRunnable
import cn.veldelor.lib_base.ui.BaseFragment
import cn.veldelor.lib_base.views.setOnLoadMoreListener
import cn.veldelor.lib_base.views.setPaginationHasMore
import cn.veldelor.lib_base.views.setPaginationLoading
import cn.zalvatec.koudai.databinding.FragmentDiscoverBinding
import cn.zalvatec.koudai.main.ui.ad.UiCallbackDispatcher
import cn.zalvatec.koudai.main.ui.homepage.adapter.FixedStaggeredGridLayoutManager
import cn.zalvatec.koudai.main.ui.homepage.adapter.RecommendAdapter
import cn.zalvatec.koudai.main.ui.homepage.model.DiscoverItem
import cn.zalvatec.koudai.main.ui.homepage.vm.HomepageViewModel
import cn.zalvatec.koudai.main.ui.player.AlbumDetailActivity
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import kotlinx.coroutines.launch

/**
 * The "推荐" tab: the hot-content strip (21 albums of api/config/hotContent) and a two-column feed
 * of albums in [sortType] order; a pull swaps the order, the end of the list loads the next page.
 */
class RecommendFragment : BaseFragment<FragmentDiscoverBinding, HomepageViewModel>() {

    var sortType = "bytrend"
    var page = 1
    lateinit var recommendAdapter: RecommendAdapter
    var staggeredLayoutManager: StaggeredGridLayoutManager? = null
    private var hotRank: List<QtfmChannelOnDemand> = emptyList()
    private var feed: List<QtfmChannelOnDemand> = emptyList()

    companion object {
        private const val PAGE_SIZE = 30
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentDiscoverBinding.inflate(inflater, container, false)

    override fun createViewModel() = ViewModelProvider(this)[HomepageViewModel::class.java]

    override fun initView() {
        recommendAdapter = RecommendAdapter().apply {
            onHotRankItemClick = { album, _ -> AlbumDetailActivity.start(requireContext(), album, "home") }
            onRecommendItemClick = { album, _ -> AlbumDetailActivity.start(requireContext(), album, "home") }
            onHotRankEdgeReached = { UiCallbackDispatcher(this@RecommendFragment, 5)(it) }
        }
        staggeredLayoutManager = FixedStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        binding.rvDiscover.apply {
            layoutManager = staggeredLayoutManager
            itemAnimator = null
            adapter = recommendAdapter
            setOnLoadMoreListener { loadMore() }
        }
        binding.refreshLayout.setOnRefreshListener(ListenerAdapter(this, 0))
    }

    override fun initData() {
        viewModel.loadHotRankCustomizeData()
        loadData()
    }

    override fun initObserver() {
        viewModel.batchChannelOnDemands.observe(viewLifecycleOwner) { hotRank = it; show() }
    }

    /** Loads the first page in [sortType] order and replaces the feed. */
    fun loadData() {
        page = 1
        viewLifecycleOwner.lifecycleScope.launch {
            feed = viewModel.loadGuessLikeData(null, 1, null, sortType)
            show()
            binding.rvDiscover.setPaginationHasMore(feed.size >= PAGE_SIZE)
            binding.refreshLayout.isRefreshing = false
        }
    }

    private fun loadMore() {
        binding.rvDiscover.setPaginationLoading(true)
        viewLifecycleOwner.lifecycleScope.launch {
            val more = viewModel.loadGuessLikeData(null, page + 1, null, sortType)
            if (more.isNotEmpty()) {
                page++
                feed = feed + more
                show()
            }
            binding.rvDiscover.setPaginationLoading(false)
            binding.rvDiscover.setPaginationHasMore(more.size >= PAGE_SIZE)
        }
    }

    private fun show() {
        val items = listOf(DiscoverItem.HotRankTitle(), DiscoverItem.HotRankListData(hotRank), DiscoverItem.RecommendTitle()) +
            feed.map { DiscoverItem.RecommendItemData(it) }
        binding.rvDiscover.post(DispatchRunnable(23, this, items))
        binding.rvDiscover.post(DispatchRunnable(22, binding.rvDiscover, this))
    }
}
