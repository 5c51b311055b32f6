/*
 * Keeps an in-memory map of ad slot configs and a 60-second cache of coin values for coin ads,
 * both loaded through AdSlotConfigRepository. preload runs in the background: it reads the ad
 * cache switch once, then rebuilds the slot map, which lookups read without suspending. The three
 * coin methods share cachedCoins and cacheTimestamp, and coinIndex rotates through the list.
 */
package cn.veldelor.lib_ad.config

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 广告配置管理器（统一管理广告位配置和金币广告列表的获取、缓存、轮询）
 */
object AdSlotConfigManager {

    private val repository = AdSlotConfigRepository()
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later preload calls can
     * still start.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val refreshMutex = Mutex()
    private val adConfigCache: MutableMap<String, AdSlotConfig> = ConcurrentHashMap()
    private val preloadStarted = AtomicBoolean(false)

    // 金币广告缓存
    @Volatile
    private var cachedCoins: List<Int>? = null
    @Volatile
    private var cacheTimestamp: Long = 0
    /**
     * Starts at -1 so the first getAdvertisingCoin returns index 0; with three coins successive
     * calls read 0, 1, 2, 0, and peekNextCoin reads that same next position without moving it.
     */
    private var coinIndex: Int = -1

    /**
     * 获取缓存的广告配置
     */
    fun getAdSlotConfig(adKey: String): AdSlotConfig? {
        return adConfigCache[adKey]
    }

    /**
     * 预加载广告配置（后台静默拉取）
     */
    fun preload() {
        scope.launch {
            refreshAdCacheEnabledOnce()
            refresh()
        }
    }

    /**
     * 获取 adSlotId（带 fallback）
     */
    fun getAdSlotId(adKey: String, fallback: String? = null): String? {
        return getAdSlotConfig(adKey)?.slotId ?: fallback
    }

    /**
     * 获取金币广告的 coin 列表并轮询，缓存 60 秒
     */
    suspend fun getAdvertisingCoin(): Int? {
        return try {
            val now = System.currentTimeMillis()
            var list = cachedCoins
            // 检查缓存是否有效（60秒）
            if (list == null || (now - cacheTimestamp >= 60_000)) {
                list = repository.fetchAdvertisingCoins()
                // An empty fetch is not cached, so the old timestamp stays and the next call
                // fetches again.
                if (list.isNotEmpty()) {
                    cachedCoins = list
                    cacheTimestamp = System.currentTimeMillis()
                }
            }
            if (list.isNotEmpty()) {
                // The modulo also keeps a stale index in range after the list shrinks: coinIndex 4
                // with a new size of 3 gives 5 % 3 = 2.
                coinIndex = (coinIndex + 1) % list.size
                list[coinIndex]
            } else null
        } catch (_: Exception) {
            null
        }
    }

    /**
     * 非破坏性预览下一个金币值（不更新游标）
     */
    suspend fun peekNextCoin(): Int? {
        return try {
            val now = System.currentTimeMillis()
            var list = cachedCoins
            if (list == null || (now - cacheTimestamp >= 60_000)) {
                list = repository.fetchAdvertisingCoins()
                if (list.isNotEmpty()) {
                    cachedCoins = list
                    cacheTimestamp = System.currentTimeMillis()
                }
            }
            if (list.isNotEmpty()) {
                val next = (coinIndex + 1) % list.size
                list[next]
            } else null
        } catch (_: Exception) {
            null
        }
    }

    /**
     * 获取完整的金币广告列表
     */
    suspend fun getAdvertisingCoins(): List<Int> {
        return try {
            val now = System.currentTimeMillis()
            var list = cachedCoins
            if (list == null || (now - cacheTimestamp >= 60_000)) {
                list = repository.fetchAdvertisingCoins()
                if (list.isNotEmpty()) {
                    cachedCoins = list
                    cacheTimestamp = System.currentTimeMillis()
                }
            }
            list ?: emptyList()
        } catch (_: Exception) {
            emptyList()
        }
    }

    /**
     * 刷新静态广告位配置（只刷新 AdSlotConfig，不处理金币广告）
     */
    suspend fun refresh() {
        val adSlots = repository.fetchAdSlots()
        // An empty result leaves the previous slot map untouched instead of clearing it.
        if (adSlots.isEmpty()) return
        refreshMutex.withLock {
            adConfigCache.clear()
            adSlots.forEach { config ->
                if (config.adKey.isNotBlank()) {
                    adConfigCache[config.adKey] = config
                }
            }
        }
        adConfigCache.size
    }

    /**
     * 只拉取一次广告缓存开关，拉取失败时保持原值
     */
    private suspend fun refreshAdCacheEnabledOnce() {
        // Only the first caller passes, so the switch is fetched once; a null result leaves
        // cacheEnabled unchanged and is not retried.
        if (!preloadStarted.compareAndSet(false, true)) return
        val enabled = repository.fetchAdCacheEnabled() ?: return
        AdPreloadSwitch.cacheEnabled = enabled
    }
}
