/*
 * Provides pagination in two ways: a RecyclerView subclass that keeps its PaginationHelper in a
 * field, and extension functions that store a helper on any RecyclerView as a view tag. Both
 * forward loading, has-more, error, reset and release calls to the current helper, and they do
 * nothing while no helper exists. Because of that, setOnLoadMoreListener must be called first.
 * Installing a new listener releases the previous helper before replacing it.
 */
package cn.veldelor.lib_base.views

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

import cn.veldelor.lib_base.utils.PaginationHelper

// View tag 键，用于在普通RecyclerView上保存分页状态
private const val TAG_PAGINATION_HELPER = -2147483647
private const val TAG_PAGINATION_HIDE_NO_MORE = -2147483646

/**
 * 支持分页的RecyclerView
 */
class PaginationRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var paginationHelper: PaginationHelper? = null

    /**
     * 设置加载更多回调
     * @param onLoadMore 加载更多的回调函数
     */
    fun setOnLoadMoreListener(onLoadMore: () -> Unit) {
        paginationHelper?.release()
        paginationHelper = PaginationHelper(this, onLoadMore)
    }

    /**
     * 设置加载状态
     */
    fun setLoading(loading: Boolean) {
        paginationHelper?.setLoading(loading)
    }

    /**
     * 设置是否有更多数据
     */
    fun setHasMore(hasMore: Boolean) {
        paginationHelper?.setHasMore(hasMore)
    }

    /**
     * 设置错误
     */
    fun setError(
        errorText: String? = null,
        onRetry: (() -> Unit)? = null
    ) {
        paginationHelper?.setError(errorText, onRetry)
    }

    /**
     * 重置分页
     */
    fun resetPagination() {
        paginationHelper?.reset()
    }

    /**
     * 释放资源
     */
    fun releasePagination() {
        paginationHelper?.release()
        paginationHelper = null
    }
}

/**
 * Inside PaginationRecyclerView the member field of the same name wins over this extension, so the
 * subclass methods and the RecyclerView extensions keep separate helpers. A tag that is absent or
 * not a PaginationHelper yields null.
 */
private val RecyclerView.paginationHelper: PaginationHelper?
    get() = getTag(TAG_PAGINATION_HELPER) as? PaginationHelper

/**
 * 是否隐藏“没有更多”
 */
var RecyclerView.paginationNoMoreHidden: Boolean
    get() = (getTag(TAG_PAGINATION_HIDE_NO_MORE) as? Boolean) == true
    set(value) {
        // Kept as a tag so it works on any RecyclerView. The getter reads a missing or non-Boolean
        // tag as false.
        setTag(TAG_PAGINATION_HIDE_NO_MORE, value)
    }

/**
 * 是否隐藏“没有更多”（函数形式）
 */
@JvmName("paginationNoMoreHiddenOf")
fun RecyclerView.getPaginationNoMoreHidden(): Boolean = paginationNoMoreHidden

/**
 * 设置是否有更多数据（同 setPaginationHasMore）
 */
fun RecyclerView.setHasMore(hasMore: Boolean) = setPaginationHasMore(hasMore)

/**
 * 设置加载更多回调
 */
fun RecyclerView.setOnLoadMoreListener(onLoadMore: () -> Unit) {
    paginationHelper?.release()
    setTag(TAG_PAGINATION_HELPER, PaginationHelper(this, onLoadMore))
}

/**
 * 设置加载状态
 */
fun RecyclerView.setPaginationLoading(loading: Boolean) {
    paginationHelper?.setLoading(loading)
}

/**
 * 设置是否有更多数据
 */
fun RecyclerView.setPaginationHasMore(hasMore: Boolean) {
    paginationHelper?.setHasMore(hasMore)
}

/**
 * 设置是否隐藏“没有更多”
 */
fun RecyclerView.setPaginationHideNoMore(hide: Boolean) {
    paginationNoMoreHidden = hide
}

/**
 * 设置错误
 */
fun RecyclerView.setPaginationError(
    errorText: String? = null,
    onRetry: (() -> Unit)? = null
) {
    paginationHelper?.setError(errorText, onRetry)
}

/**
 * 重置分页
 */
fun RecyclerView.resetPagination() {
    paginationHelper?.reset()
}

/**
 * 释放资源
 */
fun RecyclerView.releasePagination() {
    paginationHelper?.release()
    // Clearing the tag means a later setOnLoadMoreListener finds no helper and skips releasing the
    // old one again.
    setTag(TAG_PAGINATION_HELPER, null)
}
