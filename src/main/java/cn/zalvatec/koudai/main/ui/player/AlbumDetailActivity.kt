/*
 * Shows one album, taken from the Intent extras, with a two-page pager (table of contents and
 * similar recommendations), a bookshelf toggle and play buttons. initView must run first because
 * it assigns album, which the lazy contents fragment, initData and the click handlers all read. A
 * tap on the contents tab goes through the same-package SingleClickListener into toggleSortOrder,
 * which flips sortAscending, tells the shown contents fragment and redraws the tab icon. View
 * model LiveData values are forwarded to AlbumDetailCallback with an index from 0 to 3.
 */
package cn.zalvatec.koudai.main.ui.player

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ActivityAlbumDetailBinding
import cn.zalvatec.koudai.main.ui.login.activity.LoginActivity
import cn.zalvatec.koudai.main.ui.player.fragment.AlbumSimilarRecommendFragment
import cn.zalvatec.koudai.main.ui.player.fragment.AlbumTableOfContentsFragment
import cn.zalvatec.koudai.main.ui.player.vm.AlbumDetailViewModel
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import cn.veldelor.lib_base.utils.singleClick
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar

/**
 * 专辑详情：简介、目录（可排序）与相似推荐两个标签、加入/移出书架、从头或从某一章开始播放。
 */
class AlbumDetailActivity : BaseActivity<ActivityAlbumDetailBinding, AlbumDetailViewModel>() {

    /**
     * Assigned in initView; reading it before that throws.
     */
    lateinit var album: QtfmChannelOnDemand
        private set
    var source: String? = null
        private set

    /** 详情加载中（AlbumDetailCallback 在加载结束时清除） */
    var loadingInProgress = false

    /** 简介全文 */
    var albumTitle: String = ""

    /** 目录标签上的排序图标 */
    var sortIcon: ImageView? = null
    private var sortAscending = true
    /**
     * Built once, on first access, from album's id as text; page 0 of the pager returns this same
     * instance.
     */
    private val tableOfContents by lazy { AlbumTableOfContentsFragment.newInstance(album.id.toString()) }

    override fun getViewBinding() = ActivityAlbumDetailBinding.inflate(layoutInflater)

    override fun createViewModel() = ViewModelProvider(this)[AlbumDetailViewModel::class.java]

    override fun initView() {
        // Fails with an exception when the extra is absent or of another type.
        album = intent.getSerializableExtra(EXTRA_ALBUM) as QtfmChannelOnDemand
        source = intent.getStringExtra(EXTRA_SOURCE)
        binding.tb.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: TitleBar) = finish()
            override fun onTitleClick(titleBar: TitleBar) {}
            override fun onRightClick(titleBar: TitleBar) {}
        })
        // Fixed at two pages: position 0 is the contents, any other position the similar
        // recommendations.
        binding.viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = 2
            override fun createFragment(position: Int): Fragment =
                if (position == 0) tableOfContents else AlbumSimilarRecommendFragment.newInstance(album.id.toString())
        }
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            val view = LayoutInflater.from(this).inflate(R.layout.item_tab_with_sort_icon, binding.tabLayout, false)
            view.findViewById<TextView>(R.id.tvTabTitle).text = if (position == 0) "目录" else "相似推荐"
            val icon = view.findViewById<ImageView>(R.id.ivSortIcon)
            if (position == 0) {
                sortIcon = icon
                updateSortIcon()
                // Resolves to the same-package SingleClickListener, which ignores a second tap
                // within 500 ms and otherwise calls toggleSortOrder.
                view.setOnClickListener(SingleClickListener(view, 500L, this))
            } else {
                icon.visibility = android.view.View.GONE
            }
            tab.customView = view
        }.attach()
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = updateTabIndicators()
            override fun onTabUnselected(tab: TabLayout.Tab) = updateTabIndicators()
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // Tab listeners fire only on changes, so the initial selection is styled here once.
        updateTabIndicators()
        // Logged out opens login; otherwise a true state removes the album, and a false or still
        // unset state adds it.
        binding.btnAddToBookshelf.singleClick {
            if (!UserManager.isLoggedIn()) {
                LoginActivity.start(this)
            } else if (viewModel.isAddedToBookshelf.value == true) {
                viewModel.removeFromBookshelf(album.id.toString())
            } else {
                viewModel.addToBookshelf(album.id.toString())
            }
        }
        // Both play controls open the player with the album and source but no program id, unlike
        // PlayerHelper, which passes one.
        binding.btnStartPlay.singleClick { PlayerDetailActivity.startWithAlbum(this, album, source = source) }
        binding.flPlay.singleClick { PlayerDetailActivity.startWithAlbum(this, album, source = source) }
    }

    /**
     * Each value builds a fresh AlbumDetailCallback whose index names the stream: 0 loading, 1
     * detail, 2 bookshelf state, 3 operation result.
     */
    override fun initObserver() {
        viewModel.isLoading.observe(this) { AlbumDetailCallback(this, 0)(it) }
        viewModel.albumDetail.observe(this) { AlbumDetailCallback(this, 1)(it) }
        viewModel.isAddedToBookshelf.observe(this) { AlbumDetailCallback(this, 2)(it) }
        viewModel.bookshelfOperationResult.observe(this) { AlbumDetailCallback(this, 3)(it) }
    }

    override fun initData() {
        loadingInProgress = true
        // The album from the Intent is handed over before the detail request by id and before
        // bookshelf state is observed by the numeric id.
        viewModel.setAlbumDetail(album)
        viewModel.loadAlbumDetail(album.id.toString())
        viewModel.observeBookshelfState(album.id)
    }

    /** 点击目录标签：切换正序/倒序 */
    fun toggleSortOrder() {
        // Tapping the contents tab from the other page only switches back to it; the order flips
        // only on a tap while it is already shown.
        if (binding.viewPager.currentItem != 0) {
            binding.viewPager.currentItem = 0
            return
        }
        // Starts true, so the first flip sends false (descending) to the fragment and the
        // descending icon is drawn.
        sortAscending = !sortAscending
        // 重建后分页器展示的是恢复出来的目录页（FragmentStateAdapter 以 "f" + 位置为标签）
        val shownTableOfContents =
            supportFragmentManager.findFragmentByTag("f0") as? AlbumTableOfContentsFragment ?: tableOfContents
        shownTableOfContents.toggleSortOrder(sortAscending)
        updateSortIcon()
    }

    /**
     * Does nothing until the tab mediator has stored the icon.
     */
    fun updateSortIcon() {
        sortIcon?.setImageResource(if (sortAscending) R.drawable.icon_sort_ascending else R.drawable.icon_sort_descending)
    }

    /** 选中的标签标题加粗加深，其余变灰 */
    fun updateTabIndicators() {
        for (i in 0 until binding.tabLayout.tabCount) {
            val tab = binding.tabLayout.getTabAt(i) ?: continue
            tab.customView?.findViewById<TextView>(R.id.tvTabTitle)?.apply {
                setTextColor(getColor(if (tab.isSelected) R.color.color_333333 else R.color.color_818181))
                paint.isFakeBoldText = tab.isSelected
                // Changing the paint flag alone does not redraw, hence the explicit invalidate.
                invalidate()
            }
        }
    }

    fun updateToolbarTitle() {
        binding.tb.c(album.title) // the TitleBar stand-in's setTitle
    }

    companion object {
        private const val EXTRA_ALBUM = "extra_album"
        private const val EXTRA_SOURCE = "extra_source"

        /**
         * Both extras are read back in initView; source may be null.
         */
        fun start(context: Context, album: QtfmChannelOnDemand, source: String? = null) {
            context.startActivity(
                Intent(context, AlbumDetailActivity::class.java)
                    .putExtra(EXTRA_ALBUM, album)
                    .putExtra(EXTRA_SOURCE, source)
            )
        }
    }
}
