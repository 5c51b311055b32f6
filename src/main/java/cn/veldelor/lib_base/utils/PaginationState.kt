/*
 * Holds paging state for a list: loadNextPage advances the page, setLoadComplete ends a load and
 * records hasMore, and reset restarts at page 1.
 */
package cn.veldelor.lib_base.utils

/**
 * 分页状态管理类
 * 用于统一管理RecyclerView的分页状态
 */
data class PaginationState(
    var currentPage: Int = 1,
    val pageSize: Int = 20,
    var isLoading: Boolean = false,
    var hasMore: Boolean = true,
    var isLoadingMore: Boolean = false
) {
    /**
     * 重置分页状态
     */
    fun reset() {
        currentPage = 1
        isLoading = false
        isLoadingMore = false
        hasMore = true
    }
    
    /**
     * 设置加载完成状态
     */
    fun setLoadComplete(hasMoreData: Boolean) {
        isLoading = false
        isLoadingMore = false
        hasMore = hasMoreData
    }
    
    /**
     * 加载下一页
     */
    fun loadNextPage() {
        // Repeated calls during one load advance only once: from page 1, two calls before
        // setLoadComplete leave page 2.
        if (!isLoading && !isLoadingMore && hasMore) {
            currentPage++
            isLoadingMore = true
        }
    }
}
