/*
 * Loads an album's detail and bookshelf membership and exposes them to the UI as LiveData. Each
 * public action launches a coroutine in viewModelScope, runs the repository call on
 * Dispatchers.IO, then writes results back on the main thread. A successful detail load for a
 * logged-in user triggers a bookshelf status check. Bookshelf check, add and remove results are
 * copied into BookshelfStateManager when the id parses as a Long. observeBookshelfState mirrors
 * later changes from that manager into isAddedToBookshelf.
 */
package cn.zalvatec.koudai.main.ui.player.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.main.ui.player.api.AlbumRepository
import cn.zalvatec.koudai.main.ui.qtfm.api.QtfmRepository
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import cn.zalvatec.koudai.main.utils.BookshelfStateManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * 专辑详情 ViewModel
 * 从 API 加载专辑详情
 */
class AlbumDetailViewModel : ViewModel() {
    
    private val qtfmRepository = QtfmRepository()
    private val albumRepository = AlbumRepository()
    
    // 专辑详情
    private val _albumDetail = MutableLiveData<QtfmChannelOnDemand?>()
    /**
     * Filled either by loadAlbumDetail after a non-null repository result or directly by
     * setAlbumDetail.
     */
    val albumDetail: LiveData<QtfmChannelOnDemand?> = _albumDetail
    
    // 是否已加入书架
    private val _isAddedToBookshelf = MutableLiveData<Boolean>(false)
    /**
     * Starts at false and is written by the status check, add, remove and the state observer, so
     * the last writer wins.
     */
    val isAddedToBookshelf: LiveData<Boolean> = _isAddedToBookshelf
    
    // 加载状态
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading
    
    // 错误信息
    private val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = _errorMessage
    
    // 书架操作结果（成功/失败，消息）
    private val _bookshelfOperationResult = MutableLiveData<Pair<Boolean, String?>>()
    /**
     * First is whether the add or remove call succeeded; second is a user-facing message, null on
     * success.
     */
    val bookshelfOperationResult: LiveData<Pair<Boolean, String?>> = _bookshelfOperationResult
    
    /**
     * 加载专辑详情
     */
    fun loadAlbumDetail(albumId: String) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = null
            
            try {
                // A non-numeric id such as "abc" gives null, so the error is shown and the
                // repository is never called.
                val id = albumId.toLongOrNull()
                if (id == null) {
                    _errorMessage.value = "专辑ID格式错误"
                    _isLoading.value = false
                    return@launch
                }
                
                val detail = withContext(Dispatchers.IO) {
                    qtfmRepository.getChannelOnDemandDetail(id)
                }
                
                if (detail != null) {
                    _albumDetail.value = detail
                    _isLoading.value = false
                    
                    // 如果已登录，检查书架状态
                    if (UserManager.isLoggedIn_2()) {
                        // This launches its own coroutine, so isLoading is already false before
                        // the bookshelf status arrives.
                        checkBookshelfStatus(albumId)
                    } else {
                        _isAddedToBookshelf.value = false
                    }
                } else {
                    _errorMessage.value = "加载专辑信息失败"
                    _isLoading.value = false
                }
                
            } catch (e: kotlinx.coroutines.CancellationException) {
                // Job取消是正常操作，不需要记录为错误
                LogCatUtils.d("AlbumDetailViewModel", "loadAlbumDetail: Job was cancelled")
                // CancellationException is caught before the generic Exception branch; in the
                // other order, a cancelled load would show "加载失败" to the user.
                _isLoading.value = false
                // 不更新_errorMessage，避免显示错误提示
            } catch (e: Exception) {
                LogCatUtils.e("AlbumDetailViewModel", "loadAlbumDetail error", e)
                _errorMessage.value = "加载失败: ${e.message}"
                _isLoading.value = false
            }
        }
    }
    
    /**
     * 检查书架状态
     */
    fun checkBookshelfStatus(albumId: String) {
        viewModelScope.launch {
            try {
                // The result is compared with true, so a null or false from the repository both
                // become false.
                val isAdded = withContext(Dispatchers.IO) {
                    albumRepository.checkBookshelfStatus(albumId)
                } == true
                // The global state is updated only when albumId parses as a Long; a non-numeric id
                // updates only this ViewModel.
                _isAddedToBookshelf.value = isAdded
                // 更新全局状态
                albumId.toLongOrNull()?.let { id ->
                    BookshelfStateManager.setBookshelfState(id, isAdded)
                }
            } catch (e: Exception) {
                LogCatUtils.e("AlbumDetailViewModel", "checkBookshelfStatus error", e)
                // Any failure is shown as not added, while BookshelfStateManager keeps whatever it
                // held before.
                _isAddedToBookshelf.value = false
            }
        }
    }

    /**
     * 加入书架
     */
    fun addToBookshelf(albumId: String) {
        viewModelScope.launch {
            try {
                val success = withContext(Dispatchers.IO) {
                    albumRepository.addToBookshelf(albumId)
                }
                
                // Only on success do the local flag and the global state change; a false result
                // leaves isAddedToBookshelf as it was and reports a retry message instead.
                if (success) {
                    _isAddedToBookshelf.value = true
                    // 更新全局状态
                    albumId.toLongOrNull()?.let { id ->
                        BookshelfStateManager.setBookshelfState(id, true)
                    }
                    _bookshelfOperationResult.value = Pair(true, null)
                } else {
                    _bookshelfOperationResult.value = Pair(false, "加入书架失败，请稍后重试")
                }
            } catch (e: Exception) {
                LogCatUtils.e("AlbumDetailViewModel", "addToBookshelf error", e)
                // Thrown errors and a false result both end up in bookshelfOperationResult with
                // first = false, differing only in the message.
                _bookshelfOperationResult.value = Pair(false, "加入书架失败: ${e.message}")
            }
        }
    }
    
    /**
     * 从书架移除
     */
    fun removeFromBookshelf(albumId: String) {
        viewModelScope.launch {
            try {
                val success = withContext(Dispatchers.IO) {
                    albumRepository.removeFromBookshelf(albumId)
                }
                
                if (success) {
                    // Mirrors addToBookshelf: the flag and the global state are cleared only after
                    // the repository reports success.
                    _isAddedToBookshelf.value = false
                    // 更新全局状态
                    albumId.toLongOrNull()?.let { id ->
                        BookshelfStateManager.setBookshelfState(id, false)
                    }
                    _bookshelfOperationResult.value = Pair(true, null)
                } else {
                    _bookshelfOperationResult.value = Pair(false, "移除失败，请稍后重试")
                }
            } catch (e: Exception) {
                LogCatUtils.e("AlbumDetailViewModel", "removeFromBookshelf error", e)
                _bookshelfOperationResult.value = Pair(false, "移除失败: ${e.message}")
            }
        }
    }
    
    /**
     * 直接设置传入的专辑详情
     */
    fun setAlbumDetail(album: QtfmChannelOnDemand) {
        // Sets the detail synchronously, without touching isLoading or errorMessage and without
        // checking bookshelf status.
        _albumDetail.value = album
    }
    
    /**
     * Holds the single active collector started by observeBookshelfState, so a new call can cancel
     * the previous one.
     */
    private var observeBookshelfJob: Job? = null
    
    /**
     * 监听书架状态变化
     */
    fun observeBookshelfState(albumId: Long) {
        // 立即同步当前状态
        val currentState = BookshelfStateManager.getBookshelfState(albumId)
        // A null state means the manager has no value for this id, so the current flag is left
        // unchanged rather than reset.
        if (currentState != null) {
            _isAddedToBookshelf.value = currentState
        }
        
        // 取消之前的监听
        observeBookshelfJob?.cancel()
        
        // 启动监听（使用distinctUntilChanged避免重复更新）
        observeBookshelfJob = viewModelScope.launch {
            // distinctUntilChanged drops consecutive repeats, so emissions true, true, false post
            // only true and then false; postValue delivers each value to the main thread
            // asynchronously.
            BookshelfStateManager.observe(albumId)
                .distinctUntilChanged()
                .collect { isAdded ->
                    _isAddedToBookshelf.postValue(isAdded)
                }
        }
    }
}
