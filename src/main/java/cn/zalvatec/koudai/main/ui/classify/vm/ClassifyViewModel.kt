/*
 * Loads the category list for the classify screen and publishes it through three LiveData streams:
 * the list, a loading flag and an error message. loadCategoryList fetches the list from
 * ConfigRepository on the IO dispatcher. It saves any non-empty result as JSON under
 * "categoryList" in SharedPreferences. When the response is empty or the call throws, it falls
 * back to that cached JSON. An error message is set only when both the network and the cache yield
 * nothing.
 */
package cn.zalvatec.koudai.main.ui.classify.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.zalvatec.koudai.main.ui.config.api.ConfigRepository
import cn.zalvatec.koudai.main.ui.config.model.ContentTypeItem
import com.google.common.reflect.TypeToken
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 分类页面ViewModel
 */
class ClassifyViewModel : ViewModel() {
    
    /**
     * Only ever assigned a non-empty list, so an empty or failed load leaves the previously shown
     * categories in place.
     */
    private val _categoryList = MutableLiveData<List<ContentTypeItem>>()
    val categoryList: LiveData<List<ContentTypeItem>> = _categoryList
    
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading
    
    /**
     * Reset to null at the start of every load, so observers can tell a new attempt from a stale
     * error.
     */
    private val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = _errorMessage
    
    private val configRepository = ConfigRepository()
    private val gson = Gson()
    
    /**
     * 从缓存加载分类列表
     */
    private fun getCachedCategoryList(): List<ContentTypeItem>? {
        // A missing entry, an empty entry and JSON that fails to parse all come back as null, so
        // callers treat every one of them as having no cache.
        val cachedJson = SharedPreferencesUtil.getString("categoryList", "")
        return if (cachedJson.isNullOrEmpty()) {
            null
        } else {
            try {
                // The anonymous TypeToken subclass keeps the generic element type at runtime, so
                // Gson builds ContentTypeItem objects instead of generic maps.
                val type = object : TypeToken<List<ContentTypeItem>>() {}.type
                gson.fromJson<List<ContentTypeItem>>(cachedJson, type)
            } catch (e: Exception) {
                LogCatUtils.e("ClassifyViewModel", "解析缓存数据失败: ${e.message}", e)
                null
            }
        }
    }
    
    /**
     * Each call launches a new coroutine in viewModelScope, which is cancelled when the ViewModel
     * is cleared; overlapping calls are not merged.
     */
    fun loadCategoryList() {
        viewModelScope.launch {
            // Setting value directly works because viewModelScope runs on the main thread; only
            // the repository call below moves to IO.
            _isLoading.value = true
            _errorMessage.value = null
            
            try {
                // 调用接口获取分类列表
                val response = withContext(Dispatchers.IO) {
                    configRepository.getContentTypeList()
                }
                
                // 直接检查list是否为空
                if (!response.isNullOrEmpty()) {
                    // The cache is overwritten only here, on a non-empty response, so an empty
                    // reply never wipes the last good list.
                    _categoryList.value = response
                    // 保存到SP
                    val jsonString = gson.toJson(response)
                    SharedPreferencesUtil.putString("categoryList", jsonString)
                } else {
                    // 从SP读取缓存数据
                    val cachedList = getCachedCategoryList()
                    if (!cachedList.isNullOrEmpty()) {
                        _categoryList.value = cachedList
                        LogCatUtils.d("ClassifyViewModel", "使用缓存的分类列表数据")
                    } else {
                        _errorMessage.value = "分类列表为空"
                        LogCatUtils.e("ClassifyViewModel", "Category list is empty and no cached data available")
                    }
                }
            } catch (e: Exception) {
                // 网络请求失败时，从SP读取缓存数据
                val cachedList = getCachedCategoryList()
                if (!cachedList.isNullOrEmpty()) {
                    _categoryList.value = cachedList
                    LogCatUtils.d("ClassifyViewModel", "网络请求失败，使用缓存的分类列表数据")
                } else {
                    _errorMessage.value = "加载分类列表失败: ${e.message}"
                    LogCatUtils.e("ClassifyViewModel", "Failed to load category list: ${e.message}", e)
                }
            } finally {
                // Runs after success, cache fallback and error alike, so the loading flag always
                // ends false.
                _isLoading.value = false
            }
        }
    }
}
