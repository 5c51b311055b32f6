/*
 * Backs the search screen: it loads the hot words and three ranked album lists shown before a
 * search, and runs a paged keyword search. Each public loader launches on viewModelScope, fetches
 * on Dispatchers.IO and publishes the result through a LiveData pair, turning a null result or an
 * exception into an empty list. searchAlbums resets the shared paging state (keyword, page, total
 * pages) and fetches page 1. loadMoreSearchResults reads that state to fetch and append the next
 * page, so it only does anything after a successful non-blank search.
 */
package cn.zalvatec.koudai.main.ui.search.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.zalvatec.koudai.main.ui.config.api.ConfigRepository
import cn.zalvatec.koudai.main.ui.qtfm.api.QtfmRepository
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 搜索页面ViewModel
 */
class SearchViewModel : ViewModel() {

    /**
     * Two sources are used: qtfmRepository for hot words and the ranked lists, and
     * configRepository for keyword search with paging.
     */
    private val qtfmRepository = QtfmRepository()
    private val configRepository = ConfigRepository()
    
    // 当前搜索关键词
    private var currentKeyword: String = ""
    // 当前页码（从1开始）
    private var currentPage: Int = 1
    // 总页数
    private var totalPages: Int? = null
    // 每页数量
    private val pageSize: Int = 10
    // 正在进行的加载更多任务
    private var loadMoreJob: Job? = null

    // 搜索结果数据
    private val _searchResults = MutableLiveData<List<QtfmChannelOnDemand>>()
    val searchResults: LiveData<List<QtfmChannelOnDemand>> = _searchResults

    // 加载状态
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    // 加载更多状态
    private val _isLoadingMore = MutableLiveData<Boolean>()
    val isLoadingMore: LiveData<Boolean> = _isLoadingMore

    // 是否还有更多数据
    private val _hasMore = MutableLiveData<Boolean>()
    val hasMore: LiveData<Boolean> = _hasMore

    // 错误信息
    private val _errorMessage = MutableLiveData<String>()
    val errorMessage: LiveData<String> = _errorMessage

    // 热搜榜数据
    private val _hotRankList = MutableLiveData<List<QtfmChannelOnDemand>>()
    val hotRankList: LiveData<List<QtfmChannelOnDemand>> = _hotRankList

    // 推荐榜数据
    private val _recommendRankList = MutableLiveData<List<QtfmChannelOnDemand>>()
    val recommendRankList: LiveData<List<QtfmChannelOnDemand>> = _recommendRankList

    // 热门搜索数据
    private val _guessYouWantList = MutableLiveData<List<String>>()
    val guessYouWantList: LiveData<List<String>> = _guessYouWantList

    // 为你推荐数据
    private val _recommendForYouList = MutableLiveData<List<QtfmChannelOnDemand>>()
    val recommendForYouList: LiveData<List<QtfmChannelOnDemand>> = _recommendForYouList

    /**
     * 加载热门搜索
     */
    fun loadGuessYouWant() {
        // The IO block only fetches; the assignment runs back on the launching dispatcher, so
        // setting .value is done off the IO thread.
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    val hotwords = qtfmRepository.getSearchHotwords()
                    hotwords
                }.let { hotwords ->
                    _guessYouWantList.value = hotwords ?: emptyList()
                }
            } catch (e: Exception) {
                LogCatUtils.e("SearchViewModel", "加载搜索热词失败: ${e.message}", e)
                _guessYouWantList.value = emptyList()
            }
        }
    }

    /**
     * 加载热搜榜
     */
    fun loadHotRank() {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // Page 1 of 10 items ordered by "byupdate". take(10) caps the list at ten even
                    // if the repository returns more.
                    val albums = qtfmRepository.getChannelOnDemands(
                        page = 1,
                        pagesize = 10,
                        categoryId = null,
                        podcasterId = null,
                        attrIds = null,
                        vipType = null,
                        order = "byupdate"
                    )
                    albums
                }.let { albums ->
                    _hotRankList.value = albums?.take(10) ?: emptyList()
                }
            } catch (e: Exception) {
                LogCatUtils.e("SearchViewModel", "加载热搜榜失败: ${e.message}", e)
                _hotRankList.value = emptyList()
            }
        }
    }

    /**
     * 加载推荐榜
     */
    fun loadRecommendRank() {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // Same request as loadHotRank except for the "bytrend" order.
                    val albums = qtfmRepository.getChannelOnDemands(
                        page = 1,
                        pagesize = 10,
                        categoryId = null,
                        podcasterId = null,
                        attrIds = null,
                        vipType = null,
                        order = "bytrend"
                    )
                    albums
                }.let { albums ->
                    _recommendRankList.value = albums?.take(10) ?: emptyList()
                }
            } catch (e: Exception) {
                LogCatUtils.e("SearchViewModel", "加载推荐榜失败: ${e.message}", e)
                _recommendRankList.value = emptyList()
            }
        }
    }

    /**
     * 加载为你推荐
     */
    fun loadRecommendForYou() {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // Same request as loadRecommendRank, but the result is published without the
                    // take(10) cap.
                    val albums = qtfmRepository.getChannelOnDemands(
                        page = 1,
                        pagesize = 10,
                        categoryId = null,
                        podcasterId = null,
                        attrIds = null,
                        vipType = null,
                        order = "bytrend"
                    )
                    albums
                }.let { albums ->
                    _recommendForYouList.value = albums ?: emptyList()
                }
            } catch (e: Exception) {
                LogCatUtils.e("SearchViewModel", "加载为你推荐失败: ${e.message}", e)
                _recommendForYouList.value = emptyList()
            }
        }
    }

    /**
     * 搜索专辑/书籍
     * @param keyword 搜索关键词
     */
    fun searchAlbums(keyword: String) {
        // A blank keyword only posts an error message; the previous results and paging state are
        // left as they were.
        if (keyword.isBlank()) {
            _errorMessage.value = "请输入搜索关键词"
            return
        }

        // 保存当前关键词和重置分页信息
        currentKeyword = keyword
        // Paging is reset and any pending load-more job is cancelled before the new request.
        // Otherwise a late page from the old keyword would be appended to the new results and
        // would also move currentPage.
        currentPage = 1
        totalPages = null
        loadMoreJob?.cancel()

        viewModelScope.launch {
            // hasMore starts as true and is corrected once the response arrives. While isLoading
            // is true, loadMoreSearchResults refuses to run, so no page 2 request can overlap this
            // one.
            _isLoading.value = true
            _errorMessage.value = null
            _hasMore.value = true

            try {
                val searchResult = withContext(Dispatchers.IO) {
                    // 使用配置接口客户端进行搜索，传递分页信息
                    configRepository.searchContent(keyword, currentPage, pageSize)
                }
                if (searchResult != null) {
                    // The list is replaced, not appended. totalPages stays null when the response
                    // has no pages field, and calculateHasMore then falls back to the page size.
                    _searchResults.value = searchResult.albums
                    // 保存总页数
                    totalPages = searchResult.pages?.toInt()
                    
                    // 判断是否还有更多数据
                    _hasMore.value = calculateHasMore(searchResult)
                } else {
                    _searchResults.value = emptyList()
                    _hasMore.value = false
                }
            } catch (e: Exception) {
                LogCatUtils.e("SearchViewModel", "搜索失败: ${e.message}", e)
                _errorMessage.value = "搜索失败，请稍后重试"
                _searchResults.value = emptyList()
                _hasMore.value = false
            } finally {
                // This runs on success, on failure and on cancellation, so the spinner is always
                // cleared.
                _isLoading.value = false
            }
        }
    }

    /**
     * 加载更多搜索结果
     */
    fun loadMoreSearchResults() {
        // 如果当前关键词为空，或者没有更多数据，或者正在加载，则不执行
        if (currentKeyword.isBlank() || _hasMore.value != true || _isLoadingMore.value == true || _isLoading.value == true) {
            // 已到达最后一页时仍标记没有更多数据
            if (totalPages != null && currentPage >= totalPages!!) {
                // Even when the call is refused, the end of paging is still recorded. For example,
                // with totalPages 3 and currentPage 3, hasMore becomes false.
                _hasMore.value = false
            }
            return
        }

        // 如果已经到达最后一页，设置hasMore为false并返回
        if (totalPages != null && currentPage >= totalPages!!) {
            // Reaching here means the guard passed. With totalPages 2 and currentPage 2 no request
            // is made; with currentPage 1 the code goes on to fetch page 2.
            _hasMore.value = false
            return
        }

        // 页码加1，准备加载下一页
        currentPage++

        loadMoreJob = viewModelScope.launch {
            // currentPage is incremented before the coroutine starts. The IO block and
            // calculateHasMore read it later, after the suspension, so they see the page being
            // loaded.
            _isLoadingMore.value = true
            _errorMessage.value = null

            try {
                val searchResult = withContext(Dispatchers.IO) {
                    // 使用配置接口客户端进行搜索，传递分页信息
                    configRepository.searchContent(currentKeyword, currentPage, pageSize)
                }
                if (searchResult != null) {
                    // 追加新的搜索结果
                    val currentList = _searchResults.value ?: emptyList()
                    // New albums are appended to whatever is already shown. For example, 10 items
                    // from page 1 plus 7 from page 2 gives a list of 17.
                    _searchResults.value = currentList + searchResult.albums
                    // 更新总页数
                    totalPages = searchResult.pages?.toInt()
                    
                    // 判断是否还有更多数据
                    _hasMore.value = calculateHasMore(searchResult)
                } else {
                    // 如果返回null，回退页码并设置hasMore为false
                    currentPage--
                    _hasMore.value = false
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown without the page rollback below. This matters when
                // searchAlbums cancels this job after resetting currentPage to 1; decrementing
                // then would leave the page at 0.
                throw e
            } catch (e: Exception) {
                // On failure the page is rolled back and hasMore is left unchanged. The next call
                // therefore retries the same page number.
                LogCatUtils.e("SearchViewModel", "加载更多搜索结果失败: ${e.message}", e)
                // 加载失败，回退页码
                currentPage--
                _errorMessage.value = "加载失败，请稍后重试"
            } finally {
                // Clearing the flag here, including on cancellation, keeps the isLoadingMore guard
                // from blocking later calls.
                _isLoadingMore.value = false
            }
        }
    }

    /**
     * 计算是否还有更多数据
     * 根据接口返回的数据判断：
     * 1. 如果接口返回pages字段，判断当前页码是否小于总页数
     * 2. 如果接口未返回pages字段，根据当前返回的数据量判断
     *    - 如果当前页返回的数据量不少于pageSize，说明可能还有下一页
     *    - 如果当前页返回的数据量小于pageSize，说明是最后一页
     */
    private fun calculateHasMore(searchResult: ConfigRepository.SearchResult): Boolean {
        // 如果接口返回了pages字段，使用它来判断是否还有更多数据
        val pages = searchResult.pages
        // When pages is present it alone decides, compared with the shared currentPage after
        // toInt(). For example, pages 3 with currentPage 2 gives true, and with currentPage 3
        // gives false. Without pages, a full page of 10 items gives true and 7 items gives false.
        if (pages != null) {
            val totalPages = pages.toInt()
            return currentPage < totalPages
        }
        
        // 如果接口未返回pages字段，根据当前返回的数据量判断
        // 如果当前页返回的数据量不少于pageSize，说明可能还有下一页
        // 如果当前页返回的数据量小于pageSize，说明是最后一页
        return searchResult.albums.size >= pageSize
    }
}
