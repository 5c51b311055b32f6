/*
 * Walks a list of string album ids with a forward cursor, handing out batches of up to PAGE_SIZE
 * numeric, non-excluded ids. It keeps the merged details as LiveData, along with loading, has-more
 * and error state. nextBatchAlbumIds moves the cursor, and checkHasMore looks ahead from it with
 * the same skip rule. Both read the exclusion set fed by excludeAlbumIds and removeAlbum, so an
 * excluded id is neither fetched later nor counted as remaining.
 */
package cn.zalvatec.koudai.main.ui.me.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand

class BookShelfViewModel : ViewModel() {

    companion object {
        const val PAGE_SIZE = 20
    }

    // 专辑列表
    private val _albumList = MutableLiveData<List<QtfmChannelOnDemand>>()
    val albumList: LiveData<List<QtfmChannelOnDemand>> = _albumList

    // 加载状态
    private val _isLoading = MutableLiveData<Boolean>(false)
    val isLoading: LiveData<Boolean> = _isLoading

    // 是否有更多数据
    private val _hasMore = MutableLiveData<Boolean>(true)
    val hasMore: LiveData<Boolean> = _hasMore

    // 错误信息
    private val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = _errorMessage

    // 全部专辑ID列表
    private var allAlbumIds: List<String> = emptyList()

    // 当前待加载的索引
    private var nextIndex = 0

    // 已排除的专辑ID
    private val excludedAlbumIds = mutableSetOf<String>()

    // 已加载的专辑列表
    private val loadedAlbums = mutableListOf<QtfmChannelOnDemand>()

    /**
     * 设置全部专辑ID列表
     */
    fun setAllAlbumIds(albumIds: List<String>) {
        allAlbumIds = albumIds
        nextIndex = 0
        excludedAlbumIds.clear()
        loadedAlbums.clear()
        _albumList.value = emptyList()

        // 初始化 hasMore 状态
        _hasMore.value = albumIds.isNotEmpty()
    }

    /**
     * 检查是否有更多数据
     */
    fun checkHasMore(): Boolean {
        var idx = nextIndex
        while (idx < allAlbumIds.size) {
            val id = allAlbumIds[idx]
            // Uses the same skip rule as nextBatchAlbumIds, so the answer is true exactly when the
            // next batch would be non-empty.
            if (!excludedAlbumIds.contains(id) && id.toLongOrNull() != null) {
                return true
            }
            idx++
        }
        return false
    }

    /**
     * 获取下一批待加载的ID
     * @return Pair<List<String>, List<Long>> - (String ID列表, Long ID列表)
     */
    fun nextBatchAlbumIds(): Pair<List<String>, List<Long>> {
        val ids = mutableListOf<String>()
        val longIds = mutableListOf<Long>()

        while (ids.size < PAGE_SIZE && nextIndex < allAlbumIds.size) {
            // The cursor advances past skipped ids as well; with ids ["1", "x", "2"] and "2"
            // excluded, one call returns (["1"], [1]) and leaves nextIndex at 3.
            val id = allAlbumIds[nextIndex++]
            if (excludedAlbumIds.contains(id) || id.toLongOrNull() == null) {
                continue
            }
            ids.add(id)
            longIds.add(id.toLong())
        }

        return ids to longIds
    }

    /**
     * 添加专辑详情列表
     */
    fun addAlbums(albums: List<QtfmChannelOnDemand>) {
        // distinctBy keeps the first entry per id, so an album already loaded keeps its place and
        // a repeat in a new batch is dropped.
        val uniqueAlbums = (loadedAlbums + albums)
            .distinctBy { it.id }

        loadedAlbums.clear()
        loadedAlbums.addAll(uniqueAlbums)
        _albumList.value = uniqueAlbums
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
     * 排除指定的专辑ID
     */
    fun excludeAlbumIds(ids: Collection<String>) {
        if (ids.isEmpty()) return

        excludedAlbumIds.addAll(ids)

        // 过滤已加载的列表
        val filtered = loadedAlbums.filter { item ->
            !excludedAlbumIds.contains(item.id.toString())
        }

        // LiveData is only set when something was actually removed; hasMore is left unchanged
        // here.
        if (filtered.size != loadedAlbums.size) {
            loadedAlbums.clear()
            loadedAlbums.addAll(filtered)
            _albumList.value = filtered
        }
    }

    /**
     * 移除已删除的专辑
     */
    fun removeAlbum(album: QtfmChannelOnDemand) {
        val id = album.id.toString() ?: return

        loadedAlbums.removeAll { it.id == album.id }
        // Adding the id to the exclusion set keeps it out of any later batch, even when it lies
        // beyond the cursor.
        excludedAlbumIds.add(id)

        _albumList.value = loadedAlbums.toList()
        // 重新检查是否有更多数据
        _hasMore.value = checkHasMore()
    }

    /**
     * 重置所有状态
     */
    fun reset() {
        // allAlbumIds is kept and the exclusions are cleared, so previously removed ids are
        // fetched again on the next pass.
        nextIndex = 0
        excludedAlbumIds.clear()
        loadedAlbums.clear()
        _albumList.value = emptyList()
        _isLoading.value = false
        _hasMore.value = true
        _errorMessage.value = null
    }
}
