/*
 * Pages through a fixed list of album ids in steps of PAGE_SIZE and publishes the loaded details,
 * loading, has-more and error state as LiveData. A caller sets the ids and reads the current
 * page's ids. It fetches their details itself, passes them to addAlbums, then calls incrementPage
 * and setHasMore. Only incrementPage moves the page counter, so that order decides which slice
 * comes next.
 */
package cn.zalvatec.koudai.main.ui.me.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand

class AllViewModel : ViewModel() {

    companion object {
        const val PAGE_SIZE = 20
    }

    // 专辑列表
    private val _albumList = MutableLiveData<List<QtfmChannelOnDemand>>()
    val albumList: LiveData<List<QtfmChannelOnDemand>> = _albumList

    // 加载状态
    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading

    // 是否有更多数据
    private val _hasMore = MutableLiveData(true)
    val hasMore: LiveData<Boolean> = _hasMore

    // 错误信息
    private val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = _errorMessage

    // 全部专辑ID列表
    private var allAlbumIds: List<Long> = emptyList()

    // 当前页码
    private var currentPage = 0

    // 已加载的专辑列表
    private val loadedAlbums = mutableListOf<QtfmChannelOnDemand>()

    /**
     * 设置全部专辑ID列表
     */
    fun setAllAlbumIds(albumIds: List<Long>) {
        allAlbumIds = albumIds
        currentPage = 0
        loadedAlbums.clear()
        // 初始化 hasMore 状态
        _hasMore.value = albumIds.isNotEmpty()
    }

    /**
     * 检查是否有更多数据
     */
    fun checkHasMore(): Boolean {
        // Ceiling division: 45 ids give (45 + 19) / 20 = 3 pages, so the result is true at pages 0
        // and 1 and false at page 2; with no ids there are zero pages and it is false.
        val totalPages = (allAlbumIds.size + PAGE_SIZE - 1) / PAGE_SIZE
        return currentPage + 1 < totalPages
    }

    /**
     * 获取当前页的ID列表
     */
    fun getCurrentPageAlbumIds(): List<Long> {
        // Page 2 of 45 ids spans indexes 40 to 45 and returns five ids; page 3 starts at 60, past
        // the end, and returns an empty list instead of reaching subList.
        val startIndex = currentPage * PAGE_SIZE
        val endIndex = minOf(startIndex + PAGE_SIZE, allAlbumIds.size)

        return if (startIndex < allAlbumIds.size) {
            allAlbumIds.subList(startIndex, endIndex)
        } else {
            emptyList()
        }
    }

    /**
     * 增加页码
     */
    fun incrementPage() {
        currentPage++
    }

    /**
     * 添加专辑详情列表
     */
    fun addAlbums(albums: List<QtfmChannelOnDemand>) {
        loadedAlbums.addAll(albums)
        // Publishes a copy, so observers get a snapshot rather than the mutable list that later
        // calls change.
        _albumList.value = loadedAlbums.toList()
    }

    /**
     * 设置加载状态
     */
    fun setLoading(loading: Boolean) {
        _isLoading.value = loading
    }

    /**
     * 设置是否有更多数据
     */
    fun setHasMore(hasMoreData: Boolean) {
        _hasMore.value = hasMoreData
    }

    /**
     * 设置错误信息
     */
    fun setError(message: String?) {
        _errorMessage.value = message
    }

    /**
     * 移除已删除的专辑
     */
    fun removeAlbum(album: QtfmChannelOnDemand) {
        val wasLoaded = loadedAlbums.removeAll { it.id == album.id }
        // Ids of already loaded albums stay so later page offsets do not shift; checkHasMore is
        // recomputed right after.
        if (!wasLoaded) {
            // An id not yet loaded is dropped from the id list so a later page does not fetch it.
            allAlbumIds = allAlbumIds.filterNot { it == album.id }
        }
        _albumList.value = loadedAlbums.toList()
        // 重新检查是否有更多数据
        _hasMore.value = checkHasMore()
    }

    /**
     * 重置所有状态
     */
    fun reset() {
        // allAlbumIds is kept, so paging restarts from the first page of the same ids.
        currentPage = 0
        loadedAlbums.clear()
        _albumList.value = emptyList()
        _isLoading.value = false
        _hasMore.value = true
        _errorMessage.value = null
    }
}
