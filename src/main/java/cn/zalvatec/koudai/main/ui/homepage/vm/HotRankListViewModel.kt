/*
 * Loads a paged list of on-demand channels for one category from the QTFM repository and exposes
 * the list, the paging state and an error message as LiveData for the UI. loadHotRankList fetches
 * the page held in one shared mutable PaginationState on the IO dispatcher, then either replaces
 * the list (page 1) or appends to it. loadMoreHotRankList advances that page first and then
 * delegates to loadHotRankList. Every change to the shared state object is republished through
 * updatePaginationState, so observers always receive that same instance.
 */
package cn.zalvatec.koudai.main.ui.homepage.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.PaginationState
import cn.zalvatec.koudai.main.ui.homepage.model.HotRankItem
import cn.zalvatec.koudai.main.ui.qingting.model.QingtingRankingItem
import cn.zalvatec.koudai.main.ui.qtfm.api.QtfmRepository
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 热榜列表 ViewModel
 */
class HotRankListViewModel : ViewModel() {
    // 分类ID
    var categoryId: Int? = null

    // QTFM API 服务
    private val qtfmRepository = QtfmRepository()

    // 分页状态
    private val _paginationState = MutableLiveData<PaginationState>()
    val paginationState: LiveData<PaginationState> = _paginationState

    // 分页状态内部变量，每页30条
    private var paginationStateValue = PaginationState(pageSize = 30)

    // 热榜列表数据
    private val _hotRankList = MutableLiveData<List<QtfmChannelOnDemand>>()
    val hotRankList: LiveData<List<QtfmChannelOnDemand>> = _hotRankList

    // 默认评分（无评分数据时使用）
    private val DEFAULT_RATING = 9.0f

    // 错误信息
    private val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = _errorMessage

    init {
        // Set synchronously so observers already have a paging state before any load starts.
        _paginationState.value = paginationStateValue
    }

    /**
     * 将青听榜单数据转换为热榜项
     */
    private fun convertQingtingRankingToHotRankItem(
        item: QingtingRankingItem,
        rank: Int
    ): HotRankItem {
        // A missing title or description becomes an empty string, and a missing star becomes the
        // 9.0 default rating.
        return HotRankItem(
            id = item.id.toString(),
            albumId = item.id,  // 保存原始的Int类型ID，用于API调用
            rank = rank,
            title = item.title ?: "",
            description = item.description ?: "",
            rating = item.star?.toFloat() ?: DEFAULT_RATING,
            coverImageUrl = item.thumbs?.smallThumb
        )
    }
    private fun updatePaginationState() {
        // postValue can be called from any thread but delivers later; because it posts the same
        // mutable object, observers read its fields as they are at delivery time.
        _paginationState.postValue(paginationStateValue)
    }

    /**
     * 加载热榜列表（refresh 为 true 时先重置分页并清空列表）- 使用 QTFM API
     */
    fun loadHotRankList(refresh: Boolean = false) {
        // 避免重复加载
        if (paginationStateValue.isLoading) return

        viewModelScope.launch {
            // A refresh resets paging to its start and clears the list before the request is made.
            if (refresh) {
                paginationStateValue.reset()
                _hotRankList.value = emptyList()
                updatePaginationState()
            }

            paginationStateValue.isLoading = true
            updatePaginationState()
            // Any previous error is cleared at the start of each attempt.
            _errorMessage.value = null

            try {
                // 记录当前页码和每页大小
                val targetPage = paginationStateValue.currentPage
                // The page is read here, so loadMoreHotRankList must increment currentPage before
                // it calls this method.
                val pageSize = paginationStateValue.pageSize

                // 调用 QTFM API 获取按需列表
                val itemsResult = withContext(Dispatchers.IO) {
                    // Set categoryId before loading, because toString() sends a null as the text
                    // "null".
                    qtfmRepository.getChannelOnDemands(
                        page = targetPage,
                        pagesize = pageSize,
                        categoryId = categoryId.toString(),
                        podcasterId = null,
                        attrIds = null,
                        vipType = null,
                        order = "byupdate" // 按更新时间排序
                    )
                }

                // A null or empty result ends paging without touching the list. Otherwise a full
                // page keeps paging open: with a pageSize of 30, 30 items leave more pages, while
                // 12 items end them.
                if (!itemsResult.isNullOrEmpty()) {
                    val currentListSize = _hotRankList.value?.size ?: 0

                    // QTFM API 返回的数据不需要转换，直接使用
                    val newItems = itemsResult

                    // 设置是否还有更多数据（接口返回满pageSize条说明还有更多）
                    paginationStateValue.setLoadComplete(itemsResult.size >= pageSize)
                    updatePaginationState()

                    // Page 1 replaces the list. Later pages are appended to a copy, so the
                    // LiveData receives a new list object.
                    if (targetPage == 1) {
                        _hotRankList.value = newItems
                    } else {
                        val updatedList = _hotRankList.value?.toMutableList() ?: mutableListOf()
                        updatedList.addAll(newItems)
                        _hotRankList.value = updatedList
                    }
                } else {
                    paginationStateValue.setLoadComplete(false)
                    updatePaginationState()
                }
            } catch (e: Exception) {
                LogCatUtils.e("HotRankListViewModel", "loadHotRankList error", e)
                // 第1页加载出错时清空列表，并显示错误信息
                if (paginationStateValue.currentPage == 1) {
                    // Only a failed first page empties the list; a failed later page leaves the
                    // items already loaded on screen.
                    _hotRankList.postValue(emptyList())
                }
                paginationStateValue.setLoadComplete(false)
                updatePaginationState()
                _errorMessage.postValue("加载失败：${e.message}")
            }
        }
    }

    /**
     * 加载更多
     */
    fun loadMoreHotRankList() {
        // The isLoadingMore flag blocks repeated scroll triggers. currentPage goes up here before
        // the load starts, for example from 1 to 2, so the request asks for page 2.
        if (!paginationStateValue.isLoading && !paginationStateValue.isLoadingMore && paginationStateValue.hasMore) {
            paginationStateValue.currentPage++
            paginationStateValue.isLoadingMore = true
            updatePaginationState()
            loadHotRankList(false)
        }
    }
}
