/*
 * Loads a category's tag list and its album lists page by page, exposing the results as LiveData
 * for the UI. init starts loadData, which fetches the tags on the IO dispatcher and then starts
 * the first album request. Album paging runs through loadAlbumsInternal, which keeps at most one
 * album job alive by cancelling the previous one. When a tag's pages are used up,
 * loadAlbumsInternal sets hasMoreTagsToSwitch, and the next loadMoreAlbums moves on to the
 * following tag. The tag index, page number and last page size are shared by all of these methods
 * and are cleared by resetAlbums before each fresh load.
 */
package cn.zalvatec.koudai.main.ui.classify.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.zalvatec.koudai.main.ui.config.api.ConfigRepository
import cn.zalvatec.koudai.main.ui.qtfm.api.QtfmRepository
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmAttributeValue
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ClassifyContentViewModel : ViewModel() {

    private val qtfmRepository = QtfmRepository()
    private val configRepository = ConfigRepository()

    /**
     * -1 means no category has been set yet; loadData and loadAlbumsInternal refuse to request
     * anything while it holds.
     */
    private var categoryId: Int = -1
    /**
     * When this is null the album request carries no attribute filter, which is the case whenever
     * fewer than four tags came back.
     */
    private var selectedTagId: Int? = null  // 内部使用，用于API调用
    
    // 当前选中的标签索引（用于自动切换）
    private var currentTagIndex = 0
    
    // 当前页码（每个标签独立管理）
    private var albumPage = 1
    /**
     * This is both the request size and the full-page threshold: a page shorter than 30 items ends
     * the current tag.
     */
    private val albumPageSize = 30

    // 当前专辑请求
    private var albumJob: Job? = null
    
    // 标记最后一次加载的数据量（每个标签独立）
    private var lastPageDataSize = 0
    
    // 标记当前标签是否已加载完但还有更多标签
    private var hasMoreTagsToSwitch = false
    
    // 是否启用标签自动切换
    private var autoSwitchEnabled = true

    private val _tags = MutableLiveData<List<QtfmAttributeValue>>()
    val tags: LiveData<List<QtfmAttributeValue>> = _tags

    private val _showTags = MutableLiveData<Boolean>(true) // 是否显示标签
    val showTags: LiveData<Boolean> = _showTags

    private val _albums = MutableLiveData<List<QtfmChannelOnDemand>>(emptyList())
    val albums: LiveData<List<QtfmChannelOnDemand>> = _albums

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _isLoadingMore = MutableLiveData<Boolean>(false)
    val isLoadingMore: LiveData<Boolean> = _isLoadingMore

    private val _hasMore = MutableLiveData<Boolean>(false)
    val hasMore: LiveData<Boolean> = _hasMore

    private val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = _errorMessage
    
    // 下滑加载失败提示信息
    private val _paginationErrorMessage = MutableLiveData<String?>()
    val paginationErrorMessage: LiveData<String?> = _paginationErrorMessage

    // 当前选中的标签（用于UI显示）
    private val _currentTag = MutableLiveData<QtfmAttributeValue?>()
    val currentTag: LiveData<QtfmAttributeValue?> = _currentTag
    
    /**
     * Reads the LiveData value directly, so it can be null before the first tag is chosen or when
     * tags are hidden.
     */
    fun getCurrentTag(): QtfmAttributeValue? = _currentTag.value

    /**
     * 初始化，传入 categoryId
     */
    fun init(categoryId: Int) {
        // A repeat call with the same id reloads only when both tags and albums are empty, for
        // example after a failed first load, so a retry can go through init again.
        if (this.categoryId == categoryId) {
            // 如果分类ID相同且已加载数据，不重复加载
            if (_tags.value?.isNotEmpty() == true) {
                return
            }
            if (_albums.value?.isNotEmpty() == true) {
                return
            }
        }
        this.categoryId = categoryId
        loadData()
    }

    /**
     * 加载数据（标签和专辑列表）
     */
    private fun loadData() {
        // The error is set synchronously, outside any coroutine, so an observer sees it as soon as
        // init returns.
        if (categoryId == -1) {
            _errorMessage.value = "分类ID无效"
            return
        }

        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            _paginationErrorMessage.value = null

            try {
                // 1. 加载标签列表
                val tagList = withContext(Dispatchers.IO) {
                    configRepository.getAttributeList(categoryId)
                } ?: emptyList()
                
                // 如果 tags < 4，不显示标签选择器
                if (tagList.size >= 4) {
                    _tags.value = tagList
                    _showTags.value = true
                    
                    // 默认选中第一个标签
                    val firstTag = tagList.first()
                    selectedTagId = firstTag.id
                    currentTagIndex = 0
                    autoSwitchEnabled = true
                    _currentTag.value = firstTag
                } else {
                    _tags.value = emptyList()
                    _showTags.value = false
                    selectedTagId = null
                    currentTagIndex = 0
                    autoSwitchEnabled = false
                    hasMoreTagsToSwitch = false
                    _currentTag.value = null
                }

                // 2. 加载专辑列表（如果显示标签，使用选中的标签；否则使用全部）
                resetAlbums() // 重置分页状态
                // This starts its own coroutine and is not awaited. The finally below leaves
                // isLoading set while that album request is still running, and the album coroutine
                // clears it when it ends.
                loadAlbumsInternal(reset = true)
                
            } catch (e: Exception) {
                // Only a failure in the tag request lands here; album failures are handled inside
                // the album coroutine.
                LogCatUtils.e("ClassifyContentViewModel", "Failed to load tags: ${e.message}", e)
                _errorMessage.value = "加载失败，点击重试"
            } finally {
                if (albumJob?.isActive != true) _isLoading.value = false
            }
        }
    }

    /**
     * 加载更多专辑（下滑加载）
     */
    fun loadMoreAlbums() {
        // The guard keeps scroll events from stacking requests: loadAlbumsInternal cancels the
        // running job, so a second call would throw away the page already being fetched.
        if (_isLoadingMore.value == true || _isLoading.value == true) {
            LogCatUtils.d("ClassifyContentViewModel", "loadMoreAlbums: 正在加载中，跳过")
            return
        }

        LogCatUtils.d("ClassifyContentViewModel", "loadMoreAlbums: lastPageDataSize=$lastPageDataSize, albumPageSize=$albumPageSize, albumPage=$albumPage, hasMoreTagsToSwitch=$hasMoreTagsToSwitch")

        // 如果当前标签已加载完但还有更多标签，切换到下一个标签
        if (hasMoreTagsToSwitch) {
            LogCatUtils.d("ClassifyContentViewModel", "loadMoreAlbums: 当前标签已加载完，但还有更多标签，切换到下一个标签")
            val tagList = _tags.value ?: emptyList()
            // The tag list can still be advanced, for example at index 2 of 5 tags, so the next
            // tag starts from page one instead of requesting another page of the finished tag.
            if (currentTagIndex < tagList.size - 1 && autoSwitchEnabled) {
                LogCatUtils.d("ClassifyContentViewModel", "loadMoreAlbums: 切换到下一个标签，currentTagIndex=$currentTagIndex, totalTags=${tagList.size}")
                _isLoadingMore.value = false
                switchToNextTag()
                return
            } else {
                LogCatUtils.d("ClassifyContentViewModel", "loadMoreAlbums: 没有更多标签了")
                // The flag is cleared so that later calls fall through to the normal paging checks
                // instead of landing here again.
                hasMoreTagsToSwitch = false
                _hasMore.value = false
                _isLoadingMore.value = false
                return
            }
        }
        
        // 如果当前标签的数据量小于 albumPageSize，说明当前标签已加载完，不应该继续加载
        if (lastPageDataSize > 0 && lastPageDataSize < albumPageSize) {
            LogCatUtils.d("ClassifyContentViewModel", "loadMoreAlbums: 当前标签已加载完（数据量=$lastPageDataSize），但 hasMoreTagsToSwitch=false，不切换")
            _hasMore.value = false
            _isLoadingMore.value = false
            return
        }
        
        // 加载当前标签的下一页
        LogCatUtils.d("ClassifyContentViewModel", "loadMoreAlbums: 加载当前标签的下一页，albumPage=$albumPage")
        loadAlbumsInternal(reset = false)
    }

    /**
     * 切换标签（用于标签自动切换）
     */
    private fun switchToNextTag() {
        // Without a tag list there is nothing to switch to, so the call does nothing and leaves
        // the loading flags unchanged.
        val tagList = _tags.value ?: return
        if (!autoSwitchEnabled) {
            LogCatUtils.d("ClassifyContentViewModel", "switchToNextTag: 自动切换已禁用")
            return
        }
        if (currentTagIndex < tagList.size - 1) {
            // The index moves before the request starts, so loadAlbumsInternal's hasMoreTags check
            // compares against the new tag.
            currentTagIndex++
            val nextTag = tagList[currentTagIndex]
            LogCatUtils.d("ClassifyContentViewModel", "switchToNextTag: 切换到标签 ${nextTag.name}, index=$currentTagIndex")
            selectedTagId = nextTag.id
            _currentTag.value = nextTag
            // 重置分页状态
            lastPageDataSize = 0
            _isLoadingMore.value = false // 确保重置加载状态
            resetAlbums()
            loadAlbumsInternal(reset = true)
        } else {
            LogCatUtils.d("ClassifyContentViewModel", "switchToNextTag: 没有更多标签了")
            // 已经是最后一个标签，禁用自动切换
            autoSwitchEnabled = false
            // 禁用后，设置 hasMore=false
            _hasMore.value = false
            _isLoadingMore.value = false
        }
    }

    /**
     * 当前是否可以继续切到下一个标签加载（用于切换前检查是否还有可加载的标签）
     */
    fun canSwitchToNextTag(): Boolean {
        // Both flags must be true: the current tag is used up and auto switching has not been
        // disabled at the last tag.
        val result = hasMoreTagsToSwitch && autoSwitchEnabled
        LogCatUtils.d("ClassifyContentViewModel", "canSwitchToNextTag: hasMoreTagsToSwitch=$hasMoreTagsToSwitch, autoSwitchEnabled=$autoSwitchEnabled, result=$result")
        return result
    }

    /**
     * 当用户点击某个标签时，切换选中标签并从首页加载该标签数据。
     * 支持点击任意标签，从该标签对应的专辑开始加载。
     */
    fun onTagSelected(tag: QtfmAttributeValue) {
        val tagList = _tags.value ?: return
        // The tag is matched by id rather than by instance, and a tag that is not in the current
        // list is ignored.
        val index = tagList.indexOfFirst { it.id == tag.id }
        if (index < 0) return
        currentTagIndex = index
        selectedTagId = tag.id
        // Picking a tag by hand turns auto switching back on, so paging carries on into the tags
        // after the chosen one.
        autoSwitchEnabled = true // 重新启用自动切换
        _currentTag.value = tag
        resetAlbums()
        loadAlbumsInternal(reset = true)
    }

    /**
     * 内部方法：加载专辑列表
     */
    private fun loadAlbumsInternal(reset: Boolean) {
        if (categoryId == -1) {
            return
        }

        // Cancelling first means a tag change or reset discards any page still in flight for the
        // old tag, so stale results never reach _albums.
        albumJob?.cancel()
        albumJob = viewModelScope.launch {
            if (reset) {
                _isLoading.value = true
            } else {
                _isLoadingMore.value = true
            }
            // 清除之前的错误信息
            _errorMessage.value = null
            _paginationErrorMessage.value = null

            try {
                // 分页从1开始
                val page = if (reset) 1 else albumPage + 1
                val attributeValueIds = selectedTagId?.let { listOf(it) }

                val albumList = withContext(Dispatchers.IO) {
                    qtfmRepository.getChannelOnDemands(
                        page,
                        albumPageSize,
                        categoryId.toString(),
                        null,
                        attributeValueIds,
                        null,
                        "bytrend"
                    )
                } ?: emptyList()

                // 记录当前标签加载的数据量
                lastPageDataSize = albumList.size
                
                LogCatUtils.d("ClassifyContentViewModel", "loadAlbumsInternal: reset=$reset, nextPage=$page, dataSize=${albumList.size}, lastPageDataSize=$lastPageDataSize")

                // A reset replaces the list, while paging appends: 30 items followed by 12 items
                // gives 42 items.
                if (reset) {
                    _albums.value = albumList
                    // 不在这里清除 isLoading，让 finally 块统一处理
                } else {
                    val currentList = _albums.value ?: emptyList()
                    _albums.value = currentList + albumList
                }

                // 更新页码
                albumPage = page

                // 判断当前标签是否还有更多数据
                val hasMoreDataInCurrentTag = albumList.size >= albumPageSize
                
                // 判断是否还有更多标签可以切换
                val tagList = _tags.value ?: emptyList()
                val hasMoreTags = currentTagIndex < tagList.size - 1
                
                LogCatUtils.d("ClassifyContentViewModel", "loadAlbumsInternal: hasMoreData=$hasMoreDataInCurrentTag, hasMoreTags=$hasMoreTags, currentTagIndex=$currentTagIndex, totalTags=${tagList.size}, reset=$reset")
                
                // 如果当前标签还有更多数据，继续加载当前标签
                if (hasMoreDataInCurrentTag) {
                    _hasMore.value = true
                    hasMoreTagsToSwitch = false // 当前标签未加载完，不需要切换标签
                } else if (hasMoreTags && autoSwitchEnabled) {
                    // 当前标签已加载完，但还有更多标签，标记需要切换
                    // 不自动切换，等用户下滑时再切换
                    _hasMore.value = false
                    hasMoreTagsToSwitch = true // 标记需要切换到下一个标签
                    LogCatUtils.d("ClassifyContentViewModel", "loadAlbumsInternal: 当前标签已加载完，但还有更多标签，设置 hasMore=false，hasMoreTagsToSwitch=true")
                } else {
                    // 没有更多数据了
                    _hasMore.value = false
                    hasMoreTagsToSwitch = false // 没有更多标签了，不需要切换
                }
                
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that a job replaced by a newer request is not
                // reported as a load failure.
                throw e
            } catch (e: Exception) {
                LogCatUtils.e("ClassifyContentViewModel", "Failed to load albums: ${e.message}", e)
                // A failed reset sets the full-screen error, while a failed next page sets only
                // the pagination message and keeps the list already loaded.
                if (reset) {
                    _errorMessage.value = "加载失败，点击重试"
                } else {
                    // 分页失败，设置分页错误提示
                    _paginationErrorMessage.value = "加载失败，点击重试"
                }
            } finally {
                if (reset) {
                    // A cancelled reset job clears isLoading only if it is still the current
                    // albumJob; otherwise it would clear the loading state that belongs to its
                    // replacement.
                    if (albumJob === coroutineContext[Job]) _isLoading.value = false
                    LogCatUtils.d("ClassifyContentViewModel", "loadAlbumsInternal: 清除 isLoading")
                } else {
                    _isLoadingMore.value = false
                    LogCatUtils.d("ClassifyContentViewModel", "loadAlbumsInternal: 清除 isLoadingMore")
                }
            }
        }
    }

    /**
     * 重置专辑列表分页
     */
    private fun resetAlbums() {
        // albumPage is set back to 1, but the next reset request still asks for page 1 on its own,
        // since reset ignores albumPage.
        albumPage = 1
        lastPageDataSize = 0 // 重置数据量
        hasMoreTagsToSwitch = false // 重置标签切换标记
        _albums.value = emptyList()
        // hasMore is set to true before the request finishes and is corrected once the first page
        // arrives.
        _hasMore.value = true
    }
}
