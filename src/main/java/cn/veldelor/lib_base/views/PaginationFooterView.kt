/*
 * Inflates a pagination footer and switches it among three exclusive states (loading, no more data
 * and error) by toggling child visibility. Callers take the root through view, add it to their
 * list and then call a show method. Each show method also makes the root visible, while hideAll
 * leaves the root's visibility as it is. The retry listener is bound once at construction and
 * reads onRetryClick only when tapped, so the callback from the latest showError is the one
 * invoked.
 */
package cn.veldelor.lib_base.views

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.lib_base.R

/**
 * 分页底部帮助类
 * 管理底部的三种状态显示：加载中、没有更多、错误
 */
class PaginationFooterView private constructor(
    private val rootView: View
) {

    companion object {
        /**
         * 创建分页底部视图
         */
        fun create(parent: ViewGroup): PaginationFooterView {
            // Inflating with attachToRoot false gives the root layout params from parent without
            // adding it, so the caller must attach the returned view itself.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_pagination_footer, parent, false)
            return PaginationFooterView(view)
        }

        /**
         * 创建分页底部视图（复用RecyclerView的Context）
         */
        fun create(recyclerView: RecyclerView): PaginationFooterView {
            val view = LayoutInflater.from(recyclerView.context)
                .inflate(R.layout.layout_pagination_footer, recyclerView, false)
            return PaginationFooterView(view)
        }
    }

    private val llLoading: LinearLayout = rootView.findViewById(R.id.llLoading)
    private val pbLoading: ProgressBar = rootView.findViewById(R.id.pbLoading)
    private val tvLoadingText: TextView = rootView.findViewById(R.id.tvLoadingText)
    private val tvNoMore: TextView = rootView.findViewById(R.id.tvNoMore)
    private val llError: LinearLayout = rootView.findViewById(R.id.llError)
    private val tvErrorText: TextView = rootView.findViewById(R.id.tvErrorText)
    private val tvRetry: TextView = rootView.findViewById(R.id.tvRetry)

    /**
     * Overwritten by every showError call, even with null, which turns later retry taps into
     * no-ops.
     */
    private var onRetryClick: (() -> Unit)? = null

    /**
     * 获取底部视图
     */
    val view: View get() = rootView

    init {
        // 防重复点击，间隔500ms
        tvRetry.singleClick(500L) {
            onRetryClick?.invoke()
        }
    }

    /**
     * 显示加载中
     */
    fun showLoading(text: String = "加载中...") {
        llLoading.visibility = View.VISIBLE
        tvNoMore.visibility = View.GONE
        llError.visibility = View.GONE
        tvLoadingText.text = text
        rootView.visibility = View.VISIBLE
    }

    /**
     * 显示没有更多数据
     */
    fun showNoMore(text: String = "没有更多数据了") {
        llLoading.visibility = View.GONE
        tvNoMore.visibility = View.VISIBLE
        tvNoMore.text = text
        llError.visibility = View.GONE
        rootView.visibility = View.VISIBLE
    }

    /**
     * 显示错误
     */
    fun showError(
        errorText: String = "加载失败，点击重试",
        onRetry: (() -> Unit)? = null
    ) {
        llLoading.visibility = View.GONE
        tvNoMore.visibility = View.GONE
        llError.visibility = View.VISIBLE
        tvErrorText.text = errorText
        onRetryClick = onRetry
        rootView.visibility = View.VISIBLE
    }

    /**
     * 隐藏所有状态
     */
    fun hideAll() {
        // The root stays visible but shows no state, so call hide when the footer should leave the
        // layout.
        llLoading.visibility = View.GONE
        tvNoMore.visibility = View.GONE
        llError.visibility = View.GONE
    }

    /**
     * 显示整个底部视图
     */
    fun show() {
        rootView.visibility = View.VISIBLE
    }

    /**
     * 隐藏整个底部视图
     */
    fun hide() {
        rootView.visibility = View.GONE
    }
}
