/*
 * Shows a paged album list opened with a title and optional filter extras. start puts only the
 * non-null arguments into the intent, and initView reads them back, wires the adapter and
 * load-more listener, and passes the filters to the view model through initParams. initData then
 * asks for the first page. initObserver maps the view model's albumList, loading, errorMessage and
 * hasMore LiveData onto the list, progress bar, error and empty views. Taps on the error view
 * trigger retry through ShowErrorClickListener, which ignores taps that come too close together on
 * the same view.
 */
package cn.zalvatec.koudai.main.ui.category

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime
import cn.veldelor.lib_base.views.setOnLoadMoreListener
import cn.veldelor.lib_base.views.setPaginationHasMore
import cn.veldelor.lib_base.views.setPaginationLoading
import cn.zalvatec.koudai.databinding.ActivityCategoryAlbumListBinding
import cn.zalvatec.koudai.main.ui.homepage.adapter.AllHotRankAdapter
import cn.zalvatec.koudai.main.utils.track.CategoryTracker
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar

/**
 * 专辑列表页。
 * <p>
 * 顶部 TitleBar 展示传入标题；列表项使用 [AllHotRankAdapter]；底部加载更多。
 */
class CategoryAlbumListActivity : BaseActivity<ActivityCategoryAlbumListBinding, CategoryAlbumListViewModel>() {

    /**
     * Assigned in initView, and the albumList and hasMore observers read it, so reading it before
     * that assignment throws UninitializedPropertyAccessException.
     */
    lateinit var albumAdapter: AllHotRankAdapter

    override fun getViewBinding(): ActivityCategoryAlbumListBinding =
        ActivityCategoryAlbumListBinding.inflate(layoutInflater)

    override fun createViewModel(): CategoryAlbumListViewModel = ViewModelProvider(this)[CategoryAlbumListViewModel::class.java]

    override fun initView() {
        super.initView()
        setStatusBarTextColor(true)

        // Falls back to a fixed default when the extra is missing, so the title bar and tracker
        // always get a non-null string.
        val title = intent.getStringExtra(EXTRA_TITLE) ?: "专辑列表"
        // 解析路由参数
        val routeChannelId = intent.getStringExtra(EXTRA_CATEGORY_ID)
        // Null when start was called without attrIds, because start only puts this extra for a
        // non-null list.
        val routeAttrIds = intent.getIntegerArrayListExtra(EXTRA_CATEGORY_ATTR_IDS)
        val routePodcasterId = intent.getStringExtra(EXTRA_PODCASTER_ID)
        val routeVipType = intent.getStringExtra(EXTRA_VIP_TYPE)
        val routeOrderBy = intent.getStringExtra(EXTRA_ORDER)

        binding.tbList.c(title)

        // 子页 PV
        CategoryTracker.pv(
            pageType = "list",
            listTitle = title
        )

        // A left click finishes the activity, and title and right clicks do nothing.
        binding.tbList.b(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: TitleBar) { finish() }
            override fun onTitleClick(titleBar: TitleBar) {}
            override fun onRightClick(titleBar: TitleBar) {}
        })

        albumAdapter = AllHotRankAdapter()
        // Each item click builds a new CategoryClickDispatcher and calls it with the album and its
        // rank.
        albumAdapter.onItemClick = { album, rank -> CategoryClickDispatcher(this, 0)(album, rank) }
        binding.rvAlbums.layoutManager = LinearLayoutManager(this)
        binding.rvAlbums.adapter = albumAdapter

        binding.rvAlbums.setOnLoadMoreListener(RetryLoadTask(this, 0))

        // 传入路由参数
        viewModel.initParams(
            routeChannelId,
            routeAttrIds,
            routePodcasterId,
            routeVipType,
            routeOrderBy
        )
    }

    /**
     * Requests the first page and relies on the filters that initParams stored in initView.
     */
    override fun initData() {
        super.initData()
        // 首次拉取
        viewModel.loadFirstPage()
    }

    override fun initObserver() {
        super.initObserver()

        // 列表数据
        viewModel.albumList.observe(this) { list ->
            albumAdapter.setList(list)
        }

        // 加载状态
        viewModel.loading.observe(this) { state ->
            when (state?.mode) {
                // A full-screen load hides both the list and the error view while it runs.
                CategoryAlbumListViewModel.LoadingMode.FULL -> {
                    if (state.isLoading) {
                        binding.pbLoading.visibility = View.VISIBLE
                        binding.rvAlbums.visibility = View.GONE
                        binding.llError.visibility = View.GONE
                    } else {
                        // When loading ends, only the list is shown again, so an error view made
                        // visible by errorMessage stays visible.
                        binding.pbLoading.visibility = View.GONE
                        binding.rvAlbums.visibility = View.VISIBLE
                    }
                }
                CategoryAlbumListViewModel.LoadingMode.LOAD_MORE -> {
                    // The branch order matters: isLoading wins over any bottomHint, so a hint is
                    // only applied once loading has finished.
                    when {
                        state.isLoading -> {
                            binding.rvAlbums.setPaginationLoading(true)
                        }
                        // This branch only marks that there is no more data and does not clear the
                        // loading flag.
                        state.bottomHint == CategoryAlbumListViewModel.BottomHint.NO_MORE_DATA ->
                            binding.rvAlbums.setPaginationHasMore(false)
                        // After a failed load-more, the loading flag is cleared and hasMore is set
                        // back to true so pagination is not left in its no-more state.
                        state.bottomHint == CategoryAlbumListViewModel.BottomHint.LOAD_MORE_FAILED -> {
                            binding.rvAlbums.setPaginationLoading(false)
                            binding.rvAlbums.setPaginationHasMore(true)
                        }
                        else -> {
                            binding.rvAlbums.setPaginationLoading(false)
                        }
                    }
                }
                // Covers a PAGE mode, a null mode and a null state alike, which is why isLoading
                // is read with a null-safe check here.
                CategoryAlbumListViewModel.LoadingMode.PAGE, null -> {
                    if (state?.isLoading == true) {
                        binding.rvAlbums.setPaginationLoading(true)
                    } else {
                        binding.rvAlbums.setPaginationLoading(false)
                    }
                }
            }
        }

        // 错误态
        viewModel.errorMessage.observe(this) { errMsg ->
            if (errMsg.isNullOrEmpty()) {
                // A null or empty message hides the error view.
                binding.llError.visibility = View.GONE
            } else {
                binding.llError.visibility = View.VISIBLE
                binding.tvError.text = errMsg
                // A fresh listener replaces the previous one each time a non-empty message
                // arrives, and taps are throttled to one per 500 ms.
                binding.llError.setOnClickListener(
                    ShowErrorClickListener(binding.llError, 500L, this@CategoryAlbumListActivity)
                )
            }
        }

        // 无数据
        viewModel.hasMore.observe(this) { hasMore ->
            if (!hasMore && albumAdapter.itemCount == 0) {
                // itemCount is read at the moment hasMore changes, so the empty view depends on
                // whether the latest albumList has already been set on the adapter.
                binding.rvAlbums.visibility = View.GONE
                binding.llEmpty.visibility = View.VISIBLE
            } else if (hasMore) {
                // When hasMore is false but items exist, neither branch runs and the current
                // visibility is left as it is.
                binding.rvAlbums.visibility = View.VISIBLE
                binding.llEmpty.visibility = View.GONE
            }
        }
    }

    companion object {
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_CATEGORY_ID = "extra_category_id"
        const val EXTRA_CATEGORY_ATTR_IDS = "extra_attr_ids"
        // 透传参数
        const val EXTRA_PODCASTER_ID = "extra_podcaster_id"
        const val EXTRA_VIP_TYPE = "extra_vip_type"
        const val EXTRA_ORDER = "extra_order"

        /**
         * Optional arguments that are null are skipped, so they read back as null in initView.
         * attrIds is copied into an ArrayList because putIntegerArrayListExtra takes an ArrayList.
         */
        fun start(
            context: Context,
            title: String,
            categoryId: String? = null,
            attrIds: List<Int>? = null,
            podcasterId: String? = null,
            vipType: String? = null,
            order: String? = null
        ) {
            val intent = Intent(context, CategoryAlbumListActivity::class.java).apply {
                putExtra(EXTRA_TITLE, title)
                categoryId?.let { putExtra(EXTRA_CATEGORY_ID, it) }
                attrIds?.let { putIntegerArrayListExtra(EXTRA_CATEGORY_ATTR_IDS, ArrayList(it)) }
                podcasterId?.let { putExtra(EXTRA_PODCASTER_ID, it) }
                vipType?.let { putExtra(EXTRA_VIP_TYPE, it) }
                order?.let { putExtra(EXTRA_ORDER, it) }
            }
            context.startActivity(intent)
        }
    }

    /**
     * Throttles retry using a last-click time stored per target view, so separate views keep
     * separate timers.
     */
    class ShowErrorClickListener(private val targetView: View, private val delayTime: Long, private val activity: CategoryAlbumListActivity) : View.OnClickListener {

        override fun onClick(v: View) {
            val currentClickTime = System.currentTimeMillis()
            LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentClickTime - getLastClickTime(targetView)} delayTime = $delayTime")
            // Example: with a last tap at 1000 and delayTime 500, a tap at 1300 gives 300, which
            // is under 500, so retry is skipped.
            if (currentClickTime - getLastClickTime(targetView) >= delayTime) {
                activity.viewModel.retry()
            }
            // The time is recorded even for ignored taps. Continuing the example, a tap at 1600 is
            // measured from 1300, giving 300, so steady rapid tapping never triggers retry.
            setLastClickTime(targetView, currentClickTime)
        }
    }
}
