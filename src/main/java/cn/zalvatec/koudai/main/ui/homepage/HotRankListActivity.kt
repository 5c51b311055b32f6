package cn.zalvatec.koudai.main.ui.homepage

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.views.setOnLoadMoreListener
import cn.veldelor.lib_base.views.setPaginationHasMore
import cn.veldelor.lib_base.views.setPaginationLoading
import cn.zalvatec.koudai.databinding.ActivityHotRankListBinding
import cn.zalvatec.koudai.main.ui.category.CategoryClickDispatcher
import cn.zalvatec.koudai.main.ui.homepage.adapter.AllHotRankAdapter
import cn.zalvatec.koudai.main.ui.homepage.vm.HotRankListViewModel
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar

/** The hot rank of a category: its albums newest first, page by page; a row opens the album. */
class HotRankListActivity : BaseActivity<ActivityHotRankListBinding, HotRankListViewModel>() {

    private lateinit var rankAdapter: AllHotRankAdapter

    override fun getViewBinding() = ActivityHotRankListBinding.inflate(layoutInflater)

    override fun createViewModel() = ViewModelProvider(this)[HotRankListViewModel::class.java]

    override fun initView() {
        setStatusBarTextColor(true)
        binding.tbHotRankList.c(intent.getStringExtra(EXTRA_TITLE) ?: "人气推荐")
        binding.tbHotRankList.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: TitleBar) { finish() }
            override fun onTitleClick(titleBar: TitleBar) {}
            override fun onRightClick(titleBar: TitleBar) {}
        })
        rankAdapter = AllHotRankAdapter()
        rankAdapter.onItemClick = { album, rank -> CategoryClickDispatcher(this, 2)(album, rank) }
        binding.rvHotRankList.layoutManager = LinearLayoutManager(this)
        binding.rvHotRankList.adapter = rankAdapter
        binding.rvHotRankList.setOnLoadMoreListener { viewModel.loadMoreHotRankList() }
    }

    override fun initData() {
        viewModel.categoryId = intent.getIntExtra(EXTRA_CATEGORY_ID, -1).takeIf { it != -1 }
        viewModel.loadHotRankList(refresh = true)
    }

    override fun initObserver() {
        viewModel.hotRankList.observe(this) { rankAdapter.setList(it) }
        viewModel.paginationState.observe(this) {
            binding.rvHotRankList.setPaginationLoading(it.isLoading || it.isLoadingMore)
            binding.rvHotRankList.setPaginationHasMore(it.hasMore)
        }
    }

    companion object {
        private const val EXTRA_TITLE = "extra_title"
        private const val EXTRA_CATEGORY_ID = "extra_category_id"

        fun start(context: Context, categoryId: Int?, title: String) {
            context.startActivity(Intent(context, HotRankListActivity::class.java)
                .putExtra(EXTRA_TITLE, title)
                .apply { categoryId?.let { putExtra(EXTRA_CATEGORY_ID, it) } })
        }
    }
}
