/*
 * Loads a paged list of on-demand channels from QtfmRepository for one category and filter set,
 * and publishes the list, loading state, error text and a has-more flag through LiveData. Callers
 * set filters with initParams and then call loadFirstPage, which clears the list and requests page
 * 1. After that, loadMore advances the shared page counter and appends the next page. Each request
 * runs in viewModelScope, fetches on the IO dispatcher, then updates the LiveData back on the main
 * dispatcher. The final loading state carries a bottom hint telling the footer whether the end was
 * reached or a load-more failed.
 */
package cn.zalvatec.koudai.main.ui.category

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.zalvatec.koudai.main.ui.qtfm.api.QtfmRepository
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 分类书籍列表ViewModel
 *
 * 职责：
 * - 管理分类书籍列表的数据加载
 * - 处理分页逻辑
 * - 管理各种状态（加载、错误、分页）
 * - 支持筛选条件
 */
class CategoryAlbumListViewModel : ViewModel() {

    /**
     * Created with the ViewModel and used for every page request it makes.
     */
    private val repository = QtfmRepository()

    // 列表数据
    private val _albumListData = MutableLiveData<List<QtfmChannelOnDemand>>()
    val albumList: LiveData<List<QtfmChannelOnDemand>> = _albumListData

    // 加载状态
    private val _loadingData = MutableLiveData<LoadingState>()
    val loading: LiveData<LoadingState> = _loadingData

    /** FULL: the first page (whole-screen loader); LOAD_MORE: a next page (list footer). */
    enum class LoadingMode { FULL, LOAD_MORE, PAGE }

    /** What the list footer shows once a load has ended. */
    enum class BottomHint { NONE, NO_MORE_DATA, LOAD_MORE_FAILED }

    /**
     * isLoading is true while a request runs; bottomHint is set from the request's outcome only on
     * the closing state with isLoading false.
     */
    data class LoadingState(val isLoading: Boolean, val mode: LoadingMode, val bottomHint: BottomHint = BottomHint.NONE)

    // 错误信息
    private val _errorData = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = _errorData

    // 是否有更多数据
    private val _hasMoreData = MutableLiveData<Boolean>()
    val hasMore: LiveData<Boolean> = _hasMoreData

    // 分页参数
    private var page = 1
    /**
     * Doubles as the end-of-data threshold: a page shorter than this means no further pages.
     */
    private val pageSize = 30

    // 筛选参数
    private var categoryId: String? = null
    private var attrIds: List<Int>? = null
    private var podcasterId: String? = null
    private var vipType: String? = null
    private var order: String? = null

    /**
     * 初始化数据
     *
     * @param categoryId 分类ID
     * @param attrIds 属性值ID列表
     * @param podcasterId 主播ID
     * @param vipType VIP标签
     * @param order 排序规则
     */
    fun initParams(
        categoryId: String? = null,
        attrIds: List<Int>? = null,
        podcasterId: String? = null,
        vipType: String? = null,
        order: String? = null
    ) {
        // The values are only stored here; they take effect on the next request, which reads them
        // when the repository call runs.
        this.categoryId = categoryId
        this.attrIds = attrIds
        this.podcasterId = podcasterId
        this.vipType = vipType
        this.order = order
    }

    /**
     * 加载第一页数据
     */
    fun loadFirstPage() {
        // Reset before the request so page 1 is fetched even after several load-more calls.
        page = 1
        // 设置列表为空列表
        _albumListData.value = emptyList()
        loadData(isLoadMore = false)
    }

    /**
     * 加载更多数据
     */
    fun loadMore() {
        // hasMore is null before the first result, so this only stops paging once a load has found
        // the end; the isLoading check keeps two overlapping calls from both advancing page.
        if (_hasMoreData.value == false || _loadingData.value?.isLoading == true) return
        page++
        _loadingData.value = LoadingState(true, LoadingMode.LOAD_MORE)
        loadData(isLoadMore = true)
    }

    /**
     * 加载数据
     *
     * @param isLoadMore 是否为加载更多（追加到现有列表）
     */
    private fun loadData(isLoadMore: Boolean) {
        // 保存当前页码
        val currentPage = page
        // currentPage is captured before launch so the request and the rollback check below use
        // the page this call asked for, even if page changes meanwhile.
        val mode = if (isLoadMore) LoadingMode.LOAD_MORE else LoadingMode.FULL
        // Stays NONE unless a branch below finds the end or a failed load-more.
        var hint = BottomHint.NONE

        viewModelScope.launch {
            try {
                // 加载更多时不显示整体加载状态
                if (!isLoadMore) {
                    _loadingData.value = LoadingState(true, mode)
                }
                // Clears the previous error at the start of every request.
                _errorData.value = null

                // Only the repository call runs on IO; the LiveData writes after it run back on
                // viewModelScope's main dispatcher.
                val result = withContext(kotlinx.coroutines.Dispatchers.IO) {
                    repository.getChannelOnDemands(
                        page = currentPage,
                        pagesize = pageSize,
                        categoryId = categoryId,
                        podcasterId = podcasterId,
                        attrIds = attrIds,
                        vipType = vipType,
                        order = order
                    )
                }

                // A null or empty result is treated as the end of data, not as an error.
                if (result != null && result.isNotEmpty()) {
                    if (!isLoadMore) {
                        // 完全重置列表
                        _albumListData.value = result
                    } else {
                        // 追加数据
                        val currentList = _albumListData.value ?: emptyList()
                        _albumListData.value = currentList + result
                    }
                    // 判断是否有更多数据
                    _hasMoreData.value = result.size >= pageSize
                    // With pageSize 30: a full page of 30 keeps hasMore true and hint NONE; a page
                    // of 12 sets hasMore false and hint NO_MORE_DATA.
                    if (result.size < pageSize) hint = BottomHint.NO_MORE_DATA
                } else {
                    if (!isLoadMore) {
                        _albumListData.value = emptyList()
                    }
                    _hasMoreData.value = false
                    hint = BottomHint.NO_MORE_DATA
                }

            } catch (e: Exception) {
                LogCatUtils.e("CategoryAlbumListViewModel", "Failed to load albums: ${e.message}", e)
                _errorData.value = "加载失败：${e.message}"
                // A failed load-more keeps the existing list and steps page back so the same page
                // is requested again; hasMore is not changed here.
                if (!isLoadMore) {
                    _albumListData.value = emptyList()
                } else {
                    // Example: loadMore moves page from 2 to 3 and fails; page is still 3, so it
                    // goes back to 2 and the next loadMore asks for 3 again. If loadFirstPage has
                    // meanwhile reset page to 1, page no longer equals currentPage and is left
                    // alone.
                    if (page == currentPage) page = currentPage - 1
                    hint = BottomHint.LOAD_MORE_FAILED
                }
            } finally {
                // Always cleared, for both first-page and load-more requests.
                _loadingData.value = LoadingState(false, mode, hint)
            }
        }
    }

    /**
     * 重试加载
     */
    fun retry() {
        // 直接加载第一页数据
        loadFirstPage()
    }
}
