/*
 * Fetches configuration data from a Retrofit-built backend service. Statistics, content types, hot
 * content and per-category attribute lists get a 60-second in-memory cache and one shared
 * in-flight request each. All caches, mutexes and Deferreds sit in the companion object, so every
 * ConfigRepository instance shares them, and requests run in a process-wide scope rather than the
 * caller's. Each cached getter runs the same steps: a lock-free freshness check, then under the
 * mutex a recheck and either joining or starting the request, then await, clearing the in-flight
 * slot under the mutex, and storing any non-null result with a new timestamp.
 */
package cn.zalvatec.koudai.main.ui.config.api

import cn.veldelor.lib_base.net.NetworkRequest
import cn.veldelor.lib_base.net.RetrofitClient
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.zalvatec.koudai.main.ui.config.model.ConfigStatistics
import cn.zalvatec.koudai.main.ui.config.model.ContentTypeItem
import cn.zalvatec.koudai.main.ui.config.model.QingtingTokenData
import cn.zalvatec.koudai.main.ui.config.model.QingtingTokenResponse
import cn.zalvatec.koudai.main.ui.config.model.WithdrawConfigItem
import cn.zalvatec.koudai.main.ui.qtfm.api.QtfmRepository
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmAttributeValue
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

class ConfigRepository {

    /**
     * Internal rather than private, so module code that is handed this repository, such as the
     * top-level searchContent, can call the service directly.
     */
    internal val apiService: ConfigApiService = RetrofitClient.retrofit.create(ConfigApiService::class.java)
    internal val qtfmRepository: QtfmRepository = QtfmRepository()

    /**
     * Caches per categoryId; for example, category 5 fetched at t=0 is served from memory while
     * now minus 0 is under 60000 ms. A cached entry with no timestamp counts as stale, because the
     * default of 0 makes the age huge.
     */
    suspend fun getAttributeList(categoryId: Int): List<QtfmAttributeValue>? {
        val now = System.currentTimeMillis()
        attrCache[categoryId]?.takeIf { now - (attrCacheAt[categoryId] ?: 0L) < CONFIG_CACHE_TTL_MS }?.let { return it }
        // The recheck under the lock catches a result stored by another coroutine between the fast
        // path and acquiring the mutex; returning null here signals a cache hit.
        val deferred = attrMutex.withLock {
            val cached = attrCache[categoryId]
            val cachedAt = attrCacheAt[categoryId] ?: 0L
            if (cached != null && System.currentTimeMillis() - cachedAt < CONFIG_CACHE_TTL_MS) {
                return@withLock null
            }
            val existing = attrInFlight[categoryId]
            // Concurrent callers for the same category join the one active request. A completed or
            // cancelled Deferred is no longer active, so a new request is started.
            if (existing != null && existing.isActive) return@withLock existing
            // Running in dedupScope keeps a cancelled caller from cancelling the request other
            // callers are awaiting. SupervisorJob keeps one failed request from cancelling the
            // scope.
            val created = dedupScope.async {
                NetworkRequest.execute {
                    apiService.attributeList(categoryId)
                }
            }
            attrInFlight[categoryId] = created
            created
        }
        if (deferred == null) {
            return attrCache[categoryId]
        }
        // If the request threw, await rethrows, but the finally block still frees the slot so the
        // next call starts a fresh request.
        val result = try {
            deferred.await()
        } finally {
            attrMutex.withLock {
                // The identity check removes the entry only if it still holds this Deferred, so a
                // newer request stored for the same category is left in place.
                if (attrInFlight[categoryId] === deferred) {
                    attrInFlight.remove(categoryId)
                }
            }
        }
        // A null result is not cached, so the next call goes to the network again. The timestamp
        // is taken after the response, so the 60 s counts from completion.
        if (result != null) {
            attrCache[categoryId] = result
            attrCacheAt[categoryId] = System.currentTimeMillis()
        }
        return result
    }

    data class SearchResult(
        val albums: List<QtfmChannelOnDemand>,
        val total: Int?,
        val pages: Int?,
        val pageNo: Int
    )

    /** Ids from the backend, then the albums in one batch from the content API (SearchContent.kt). */
    suspend fun searchContent(content: String, pageNo: Int = 1, pageSize: Int = 10): SearchResult? =
        withContext(Dispatchers.IO) { cn.zalvatec.koudai.main.ui.config.api.searchContent(this@ConfigRepository, content, pageNo, pageSize) }

    /**
     * Uses the same lock, recheck, join and clear steps as getAttributeList, but with a single
     * cache slot instead of a map keyed by category.
     */
    suspend fun getContentTypeList(): List<ContentTypeItem>? {
        val now = System.currentTimeMillis()
        contentTypeCache?.takeIf { now - contentTypeCacheAt < CONFIG_CACHE_TTL_MS }?.let { return it }
        val deferred = contentTypeMutex.withLock {
            val cached = contentTypeCache
            if (cached != null && System.currentTimeMillis() - contentTypeCacheAt < CONFIG_CACHE_TTL_MS) {
                return@withLock null
            }
            val existing = contentTypeInFlight
            if (existing != null && existing.isActive) return@withLock existing
            val created = dedupScope.async {
                NetworkRequest.execute {
                    apiService.getContentTypeList()
                }
            }
            contentTypeInFlight = created
            created
        }
        if (deferred == null) {
            return contentTypeCache
        }
        val result = try {
            deferred.await()
        } finally {
            contentTypeMutex.withLock {
                if (contentTypeInFlight === deferred) {
                    contentTypeInFlight = null
                }
            }
        }
        if (result != null) {
            contentTypeCache = result
            contentTypeCacheAt = System.currentTimeMillis()
        }
        return result
    }
    /**
     * Uses the same cached, deduplicated flow for the hot-content id list, with its own mutex,
     * slot and timestamp.
     */
    suspend fun getHotContent(): List<Long>? {
        val now = System.currentTimeMillis()
        hotContentCache?.takeIf { now - hotContentCacheAt < CONFIG_CACHE_TTL_MS }?.let { return it }
        val deferred = hotContentMutex.withLock {
            val cached = hotContentCache
            if (cached != null && System.currentTimeMillis() - hotContentCacheAt < CONFIG_CACHE_TTL_MS) {
                return@withLock null
            }
            val existing = hotContentInFlight
            if (existing != null && existing.isActive) return@withLock existing
            val created = dedupScope.async {
                NetworkRequest.execute {
                    apiService.getHotContent()
                }
            }
            hotContentInFlight = created
            created
        }
        if (deferred == null) {
            return hotContentCache
        }
        val result = try {
            deferred.await()
        } finally {
            hotContentMutex.withLock {
                if (hotContentInFlight === deferred) {
                    hotContentInFlight = null
                }
            }
        }
        if (result != null) {
            hotContentCache = result
            hotContentCacheAt = System.currentTimeMillis()
        }
        return result
    }


    /**
     * 获取 OAID 官方证书 PEM。
     * data 可能是裸字符串，也可能是带 cert 字段的对象，这里逐一兜底解析。
     */
    suspend fun getOaidCert(): String? = withContext(Dispatchers.IO) {
        try {
            val data = NetworkRequest.execute {
                apiService.getOaidCert()
            }
            val element = data ?: return@withContext null
            val certString: String? = when {
                element.isJsonPrimitive -> element.asString
                element.isJsonObject -> element.asJsonObject.get("cert")?.asString
                else -> null
            }
            // Only a trimmed string starting with the PEM certificate header is returned; anything
            // else, including an object without cert, logs a warning and yields null.
            certString?.trim()?.takeIf { it.startsWith("-----BEGIN CERTIFICATE-----") }
                ?: run {
                    LogCatUtils.w("ConfigRepository", "OAID 证书内容非法，忽略本次下发")
                    null
                }
        } catch (e: Exception) {
            LogCatUtils.e("ConfigRepository", "getOaidCert error: ${e.message}", e)
            null
        }
    }

    /**
     * 从服务端获取蜻蜓 token。
     * 每次调用都会重新请求，失败时返回 null。
     */
    suspend fun getQingtingToken(): QingtingTokenData? = withContext(Dispatchers.IO) {
        try {
            val response: QingtingTokenResponse? = NetworkRequest.execute {
                apiService.getQingtingToken()
            }
            // The == true comparison covers a null response too; in that case the log shows null
            // for errcode and errmsg.
            if (response?.isSuccess == true) {
                response.data
            } else {
                LogCatUtils.w("ConfigRepository", "getQingtingToken failed: errcode=${response?.errcode}, errmsg=${response?.errmsg}")
                null
            }
        } catch (e: Exception) {
            LogCatUtils.e("ConfigRepository", "getQingtingToken error: ${e.message}", e)
            null
        }
    }

    /**
     * forceRefresh skips both freshness checks but still joins an active in-flight request, so a
     * forced call made during a running fetch receives that fetch's result instead of starting a
     * second one.
     */
    suspend fun getStatistics(forceRefresh: Boolean = false): ConfigStatistics? {
        val now = System.currentTimeMillis()
        if (!forceRefresh) {
            statisticsCache?.takeIf { now - statisticsCacheAt < CONFIG_CACHE_TTL_MS }?.let { return it }
        }
        val deferred = statisticsMutex.withLock {
            val cached = statisticsCache
            if (!forceRefresh && cached != null && System.currentTimeMillis() - statisticsCacheAt < CONFIG_CACHE_TTL_MS) {
                return@withLock null
            }
            val existing = statisticsInFlight
            if (existing != null && existing.isActive) return@withLock existing
            val created = dedupScope.async {
                NetworkRequest.execute {
                    apiService.getStatistics()
                }
            }
            statisticsInFlight = created
            created
        }
        if (deferred == null) {
            return statisticsCache
        }
        val result = try {
            deferred.await()
        } finally {
            statisticsMutex.withLock {
                if (statisticsInFlight === deferred) {
                    statisticsInFlight = null
                }
            }
        }
        if (result != null) {
            statisticsCache = result
            statisticsCacheAt = System.currentTimeMillis()
        }
        return result
    }

    /**
     * Not cached: every call hits the network. The log line in apply runs after the service call
     * returns, inside the execute block.
     */
    suspend fun getWithdrawConfig(): List<WithdrawConfigItem>? = withContext(Dispatchers.IO) {
        try {
            NetworkRequest.execute {
                apiService.getWithdrawConfig().apply {
                    LogCatUtils.i("ConfigRepository", "-*-获取提现配置-*-")
                }
            }
        } catch (e: Exception) {
            LogCatUtils.e("ConfigRepository", "getWithdrawConfig error: ${e.message}", e)
            null
        }
    }

    /**
     * Follows the same uncached fetch, log and catch steps as getWithdrawConfig, against its own
     * endpoint.
     */
    suspend fun getWithdrawConfigV1_0_12(): List<WithdrawConfigItem>? = withContext(Dispatchers.IO) {
        try {
            NetworkRequest.execute {
                apiService.getWithdrawConfigV1_0_12().apply {
                    LogCatUtils.i("ConfigRepository", "-*-获取提现配置(V2)-*-")
                }
            }
        } catch (e: Exception) {
            LogCatUtils.e("ConfigRepository", "getWithdrawConfigV1_0_12 error: ${e.message}", e)
            null
        }
    }
    companion object {
        /**
         * 60 000 ms is one minute of freshness for every cached getter.
         */
        private const val CONFIG_CACHE_TTL_MS = 60_000L
        /**
         * This scope is never cancelled, so shared requests outlive any caller's scope and run on
         * the IO dispatcher.
         */
        private val dedupScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        private val statisticsMutex = Mutex()
        /**
         * The cache and timestamp fields are volatile because the fast path reads them and the
         * post-await code writes them without holding the mutex.
         */
        @Volatile
        private var statisticsCache: ConfigStatistics? = null
        @Volatile
        private var statisticsCacheAt: Long = 0L
        /**
         * In-flight slots are not volatile; they are read and written only inside their mutex.
         */
        private var statisticsInFlight: Deferred<ConfigStatistics?>? = null
        private val contentTypeMutex = Mutex()
        @Volatile
        private var contentTypeCache: List<ContentTypeItem>? = null
        @Volatile
        private var contentTypeCacheAt: Long = 0L
        private var contentTypeInFlight: Deferred<List<ContentTypeItem>?>? = null
        private val hotContentMutex = Mutex()
        @Volatile
        private var hotContentCache: List<Long>? = null
        @Volatile
        private var hotContentCacheAt: Long = 0L
        private var hotContentInFlight: Deferred<List<Long>?>? = null
        private val attrMutex = Mutex()
        /**
         * The cache maps are concurrent maps because they are accessed both inside and outside
         * attrMutex: the fast-path read and the cache write after await happen without the lock.
         */
        private val attrCache = ConcurrentHashMap<Int, List<QtfmAttributeValue>>()
        /**
         * Each timestamp is keyed by the same categoryId as attrCache and is written right after
         * it, once a fetch succeeds.
         */
        private val attrCacheAt = ConcurrentHashMap<Int, Long>()
        /**
         * A plain map is enough here because it is touched only inside attrMutex.
         */
        private val attrInFlight = mutableMapOf<Int, Deferred<List<QtfmAttributeValue>?>>()
    }

}
