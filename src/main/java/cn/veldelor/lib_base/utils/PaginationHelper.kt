/*
 * Drives load-more paging for a RecyclerView. A scroll listener watches how close the last visible
 * item is to the end. While not loading and more data remains, it posts loadMore, which sets
 * isLoading and calls onLoadMore. The caller reports results through setLoading, setHasMore or
 * setError, and each state change posts updateFooterState to show a loading, no-more or hidden
 * footer. The footer is added only to a BaseQuickAdapter, and adds during layout are deferred with
 * post and re-checked through the companion functions. release removes and drops the footer, after
 * which footer updates do nothing.
 */
package cn.veldelor.lib_base.utils

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.veldelor.lib_base.views.PaginationFooterView
import cn.veldelor.lib_base.views.getPaginationNoMoreHidden
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 分页助手类
 * 用于简化RecyclerView的分页管理
 *
 * 使用方式：
 * ```kotlin
 * val paginationHelper = PaginationHelper(
 *     recyclerView = recyclerView,
 *     onLoadMore = {
 *         viewModel.loadData(page + 1, PAGE_SIZE)
 *     }
 * )
 *
 * // 数据加载完成后
 * paginationHelper.setLoading(false)
 * paginationHelper.setHasMore(response.hasMore)
 * ```
 *
 * @property recyclerView RecyclerView实例
 * @property onLoadMore 加载更多回调
 */
class PaginationHelper(
    private val recyclerView: RecyclerView,
    private val onLoadMore: () -> Unit
) {
    // 是否正在加载
    private var isLoading = false

    // 是否还有更多数据
    private var hasMore = true

    // 底部加载视图
    private var footerView: PaginationFooterView? = null

    // 是否已添加Footer
    private var footerAdded = false

    // 触发加载更多的剩余项数阈值
    private val threshold = 5

    init {
        setupScrollListener()
        setupFooterView()
    }

    /**
     * 设置滚动监听器
     */
    private fun setupScrollListener() {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // 如果正在加载或没有更多数据，不触发
                if (isLoading || !hasMore) return

                // 获取布局管理器
                val layoutManager = recyclerView.layoutManager ?: return
                // Worked case: with 20 items and threshold 5, loading starts once the last visible
                // position reaches 15.
                val totalItemCount = layoutManager.itemCount

                // 获取最后一个可见项的位置
                val lastVisibleItemPosition = when (layoutManager) {
                    is LinearLayoutManager -> {
                        layoutManager.findLastVisibleItemPosition()
                    }
                    is StaggeredGridLayoutManager -> {
                        // In a staggered grid each span reports its own last visible position; the
                        // largest is used, or -1 when the array is empty.
                        val positions = IntArray(layoutManager.spanCount)
                        layoutManager.findLastVisibleItemPositions(positions)
                        positions.maxOrNull() ?: -1
                    }
                    else -> return
                }

                // 当接近底部时触发加载更多
                if (lastVisibleItemPosition >= totalItemCount - threshold) {
                    // 使用post延迟，避免与layout过程冲突
                    recyclerView.post { loadMore() }
                }
            }
        })
    }

    /**
     * 设置底部加载视图
     */
    private fun setupFooterView() {
        footerView = PaginationFooterView.create(recyclerView)
        // 初始不显示
        footerView?.hide()
    }

    /**
     * 加载更多数据
     */
    private fun loadMore() {
        // Several posted calls can queue during one scroll, and this re-check lets only the first
        // of them start a load.
        if (!isLoading && hasMore) {
            isLoading = true
            updateFooterState()
            onLoadMore()
        }
    }

    /**
     * 更新底部视图状态
     */
    private fun updateFooterState() {
        // Because the update is posted, the footer reflects the state when the runnable runs, not
        // when it was queued; the no-more state takes priority over loading.
        recyclerView.post {
            // 如果没有更多数据，确保添加footer
            if (!hasMore) {
                ensureFooterAdded()
                // 根据配置决定显示方式
                if (recyclerView.getPaginationNoMoreHidden()) {
                    footerView?.hide()
                } else {
                    footerView?.showNoMore()
                }
            } else if (isLoading) {
                // 正在加载，确保footer已添加
                ensureFooterAdded()
                footerView?.showLoading()
            } else {
                // 非加载状态，隐藏footer
                footerView?.hide()
            }
        }
    }

    /**
     * 确保Footer已添加到Adapter
     */
    private fun ensureFooterAdded() {
        // When release has cleared footerView, this returns without showing anything.
        if (footerAdded || footerView == null) {
            // 如果已添加，直接显示
            footerView?.show()
            return
        }

        val adapter = recyclerView.adapter
        // For any other adapter type nothing is added and footerAdded stays false, so later calls
        // try again.
        if (adapter is BaseQuickAdapter<*, *>) {
            val footer = footerView!!.view
            // 检查RecyclerView是否正在布局
            if (!recyclerView.isComputingLayout) {
                // Reached only outside a layout pass, since changing adapter contents during
                // layout makes RecyclerView throw.
                adapter.addFooterView(footer)
                setFooterFullSpan(footer)
                footerAdded = true
                footerView?.show()
            } else {
                // 延迟添加到布局完成后
                // Re-checked when it runs: several deferred adds can be queued before the first
                // runs, and release may have cleared the footer.
                recyclerView.post { handlePostedView(this, adapter, footer) }
            }
        }
    }

    /**
     * 设置Footer在StaggeredGridLayoutManager中占满所有列
     */
    private fun setFooterFullSpan(footerView: View) {
        val layoutManager = recyclerView.layoutManager
        // Only staggered grids split rows into spans; other layout managers are left as they are.
        if (layoutManager is StaggeredGridLayoutManager) {
            // 延迟执行，确保布局参数已设置
            recyclerView.post { applyFooterFullSpan(footerView, this) }
        }
    }

    /**
     * 设置是否正在加载
     * @param loading 是否正在加载
     */
    fun setLoading(loading: Boolean) {
        isLoading = loading
        updateFooterState()
    }

    /**
     * 设置是否还有更多数据
     * @param hasMoreData 是否还有更多数据
     */
    fun setHasMore(hasMoreData: Boolean) {
        this.hasMore = hasMoreData
        updateFooterState()
    }

    /**
     * 设置加载错误
     * @param errorText 错误文本
     * @param onRetry 重试回调
     */
    fun setError(errorText: String? = null, onRetry: (() -> Unit)? = null) {
        // 确保footer已添加
        ensureFooterAdded()
        // isLoading is left unchanged, so scrolling will not start another load until
        // setLoading(false) is called; the retry callback runs only if one was given.
        footerView?.showError(errorText ?: "加载失败，点击重试") {
            onRetry?.invoke()
        }
    }

    /**
     * 重置状态
     * 用于下拉刷新或重新加载数据
     */
    fun reset() {
        isLoading = false
        hasMore = true
        // The footer stays in the adapter and is only hidden; the posted update hides it again,
        // because loading is off and more data is assumed.
        footerView?.hide()
        updateFooterState()
    }

    /**
     * 释放资源
     */
    fun release() {
        // Removes the footer only if this helper added it, while footerView is cleared in every
        // case.
        if (footerAdded && footerView != null) {
            val adapter = recyclerView.adapter
            if (adapter is BaseQuickAdapter<*, *>) {
                adapter.removeFooterView(footerView!!.view)
            }
            footerAdded = false
        }
        footerView = null
    }

    companion object {
        /** The posted footer add of [ensureFooterAdded] (also `app.tasks.DispatchTask` kind 7). */
        fun handlePostedView(helper: PaginationHelper?, adapter: BaseQuickAdapter<*, *>?, footer: View?) {
            // Mirrors the immediate branch of ensureFooterAdded, including the full-span step,
            // once the posted runnable runs.
            if (helper == null || adapter == null || footer == null || helper.footerAdded || helper.footerView == null) return
            adapter.addFooterView(footer)
            helper.setFooterFullSpan(footer)
            helper.footerAdded = true
            helper.footerView?.show()
        }

        /** The posted full-span update of [setFooterFullSpan] (also `app.runnable.DispatchRunnable` kind 15). */
        fun applyFooterFullSpan(footerView: View, helper: PaginationHelper) {
            // If the params are not staggered-grid params when this runs, nothing changes and the
            // footer keeps a single span.
            val params = footerView.layoutParams
            if (params is StaggeredGridLayoutManager.LayoutParams) {
                params.isFullSpan = true
                footerView.layoutParams = params
                // 强制重新布局
                helper.recyclerView.requestLayout()
            }
        }
    }
}
