/*
 * Loads homepage content from two repositories: content categories and hot-content ids from
 * ConfigRepository, and channel details from QtfmRepository. Three loaders run on viewModelScope
 * and publish their results to LiveData, while the suspend loaders return lists straight to the
 * caller. Every loader catches exceptions, logs them and falls back to an empty list, a kept list
 * or null, so callers never see an exception from here.
 */
package cn.zalvatec.koudai.main.ui.homepage.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.zalvatec.koudai.main.ui.config.api.ConfigRepository
import cn.zalvatec.koudai.main.ui.config.model.ContentTypeItem
import cn.zalvatec.koudai.main.ui.qtfm.api.QtfmRepository
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmAttributeValue
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import com.google.gson.Gson
import kotlinx.coroutines.launch

/**
 * 首页ViewModel
 */
class HomepageViewModel : ViewModel() {

    companion object {
        /**
         * Matched first as the whole category description and only then as a substring of it.
         */
        private const val LISTEN_CATEGORY_NAME = "听书"
    }

    /**
     * Each private MutableLiveData is written only inside this class and exposed to observers
     * through the read-only LiveData below it.
     */
    private val _categoryList = MutableLiveData<List<ContentTypeItem>>()
    val categoryList: LiveData<List<ContentTypeItem>> get() = _categoryList

    private val _isRefreshing = MutableLiveData<Boolean>()
    val isRefreshing: LiveData<Boolean> get() = _isRefreshing

    private val _batchChannelOnDemands = MutableLiveData<List<QtfmChannelOnDemand>>()
    val batchChannelOnDemands: LiveData<List<QtfmChannelOnDemand>> get() = _batchChannelOnDemands

    private val configRepository = ConfigRepository()
    private val qtfmRepository = QtfmRepository()
    private val gson = Gson()

    /**
     * 加载分类列表
     */
    fun loadCategoryList() {
        viewModelScope.launch {
            try {
                val result = configRepository.getContentTypeList()
                _categoryList.value = result
            } catch (e: Exception) {
                // On failure, observers get an empty list instead of keeping the categories from
                // an earlier load.
                _categoryList.value = emptyList()
                LogCatUtils.e("HomepageViewModel", "loadCategoryList error: ${e.message}", e)
            }
        }
    }

    /**
     * 加载猜你喜欢数据
     */
    suspend fun loadGuessLikeData(categoryId: Int?, page: Int = 1, attrIds: List<Int>? = null, order: String = "bytrend"): List<QtfmChannelOnDemand> {
        return try {
            // The page size is fixed at 30 whatever page is asked for. A null result and a failed
            // call both become an empty list, so callers cannot tell them apart.
            qtfmRepository.getChannelOnDemands(
                page = page,
                pagesize = 30,
                categoryId = categoryId?.toString(),
                podcasterId = null,
                attrIds = attrIds,
                vipType = null,
                order = order
            ) ?: emptyList()
        } catch (e: Exception) {
            LogCatUtils.e("HomepageViewModel", "loadGuessLikeData error: ${e.message}", e)
            emptyList()
        }
    }

    /**
     * 加载热榜排行数据
     * 从config接口获取热门节目ID列表，然后通过批量接口获取详细信息
     */
    fun loadHotRankCustomizeData() {
        viewModelScope.launch {
            try {
                // 1. 从config接口获取热门节目ID列表
                val hotContentIds = configRepository.getHotContent()

                // 随机取21条ID，保证每次进入页面内容不同
                val randomIds = hotContentIds?.shuffled()?.take(21)

                // This is null only when getHotContent returned null. An empty id list still goes
                // on to the batch call.
                if (randomIds == null) {
                    _batchChannelOnDemands.value = emptyList()
                    return@launch
                }

                // 2. 调用批量接口获取详细信息
                val batchMap = qtfmRepository.getBatchChannelOnDemands(randomIds)

                if (batchMap != null) {
                    // 3. 按randomIds的顺序转换为列表
                    val sortedList = randomIds.mapNotNull { id ->
                        batchMap[id.toLong().toString()]
                    }

                    // 每次进入都随机排序
                    val shuffledList = sortedList.shuffled()
                    _batchChannelOnDemands.value = shuffledList
                } else {
                    _batchChannelOnDemands.value = emptyList()
                }
            } catch (e: Exception) {
                LogCatUtils.e("HomepageViewModel", "loadHotRankCustomizeData error: ${e.message}", e)
                // On error, the last published list is kept and set again, so observers are
                // notified again with the same data, or with an empty list if nothing was
                // published yet.
                _batchChannelOnDemands.value = _batchChannelOnDemands.value ?: emptyList()
            }
        }
    }

    /**
     * 加载热榜排行数据（带分类ID，用于分类页面热榜）
     * 按 byupdate 排序，取6条
     */
    suspend fun loadHotRankData(categoryId: Int?): List<QtfmChannelOnDemand> {
        return try {
            // This asks for the six most recently updated channels in the category, or in no
            // category filter when categoryId is null.
            val hotList = qtfmRepository.getChannelOnDemands(
                page = 1,
                pagesize = 6,
                categoryId = categoryId?.toString(),
                podcasterId = null,
                attrIds = null,
                vipType = null,
                order = "byupdate"
            )

            if (hotList != null) {
                // 最多取6条
                hotList.take(6)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            LogCatUtils.e("HomepageViewModel", "loadHotRankData error: ${e.message}", e)
            emptyList()
        }
    }

    /**
     * 加载标签列表
     */
    suspend fun loadTagList(categoryId: Int?): List<QtfmAttributeValue> {
        return try {
            // A null category returns at once without calling the repository.
            if (categoryId == null) {
                emptyList()
            } else {
                configRepository.getAttributeList(categoryId) ?: emptyList()
            }
        } catch (e: Exception) {
            LogCatUtils.e("HomepageViewModel", "loadTagList error: ${e.message}", e)
            emptyList()
        }
    }

    /**
     * 解析"听书"对应的分类ID：先找完全匹配，再找包含该名称的分类
     */
    suspend fun resolveListenCategoryId(): Int? {
        return try {
            val squaredList = configRepository.getContentTypeList() ?: emptyList()
            // An exact match wins over an earlier partial one: for descriptions ["有声听书", "听书"],
            // the second is chosen.
            val listenCategory = squaredList.firstOrNull { it.desc == LISTEN_CATEGORY_NAME }
                ?: squaredList.firstOrNull { it.desc.contains(LISTEN_CATEGORY_NAME) }
            listenCategory?.id
        } catch (e: Exception) {
            LogCatUtils.e("HomepageViewModel", "resolveListenCategoryId error: ${e.message}", e)
            // A failure looks the same to the caller as finding no matching category.
            null
        }
    }
}
