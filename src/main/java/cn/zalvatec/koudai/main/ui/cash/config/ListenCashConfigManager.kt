/*
 * Holds the listen-for-cash tier list in a process-wide singleton. The first read of configs loads
 * it lazily from a JSON cache in SharedPreferences, falling back to ListenCashRewardDefaults when
 * the cache is blank, empty or unparsable. For logged-in users, refreshConfigsFromServer replaces
 * the list with a non-empty server response and writes that back to the cache. Tier ids have the
 * form listen_cash_ followed by durationSeconds: toRewardItems builds them and the tierId lookups
 * parse them back, so with duplicate durations the lookups return the first tier.
 */
package cn.zalvatec.koudai.main.ui.cash.config

import android.content.SharedPreferences
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.main.ui.cash.api.CashRepository
import cn.zalvatec.koudai.main.ui.cash.model.ListenCashConfig
import cn.zalvatec.koudai.main.ui.cash.model.ListenCashRewardDefaults
import cn.zalvatec.koudai.main.ui.cash.model.ListenCashRewardItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.jvm.Volatile

/**
 * 听书现金阶梯配置：本地缓存，登录后从服务端刷新，无缓存时使用默认配置。
 */
object ListenCashConfigManager {

    private const val CACHE_KEY = "cached_configs"
    private val cachePrefs: SharedPreferences = SharedPreferencesUtil.getMMKV("listen_cash_config_prefs")
    private val gson = Gson()

    /** 首次读取时先从缓存加载 */
    @Volatile
    var configs: List<ListenCashConfig> = emptyList()
        get() {
            if (!configsLoaded) initConfigs()
            return field
        }
        private set

    @Volatile
    private var configsLoaded = false


    private val repository = CashRepository()

    /**
     * Never leaves configs empty: a blank cache, an array that is empty or all null, or any parse
     * exception all fall back to the defaults.
     */
    private fun loadConfigsFromCache() {
        try {
            val json = cachePrefs.getString(CACHE_KEY, "") ?: ""
            if (json.isNotBlank()) {
                val type = object : TypeToken<List<ListenCashConfig>>() {}.type
                val cached: List<ListenCashConfig> =
                    gson.fromJson<List<ListenCashConfig?>>(json, type)?.filterNotNull() ?: emptyList()
                configs = cached.ifEmpty { ListenCashRewardDefaults.defaultConfigs() }
            } else {
                configs = ListenCashRewardDefaults.defaultConfigs()
            }
        } catch (e: Exception) {
            LogCatUtils.w("ListenCashConfigManager", "load cache failed", e)
            configs = ListenCashRewardDefaults.defaultConfigs()
        }
    }

    /**
     * Can be called early to warm the list; later calls return at once because configsLoaded is
     * only set after the load has assigned configs.
     */
    fun initConfigs() {
        if (configsLoaded) return
        loadConfigsFromCache()
        configsLoaded = true
    }

    private fun findConfigForTierId(tierId: String): ListenCashConfig? {
        // Example: listen_cash_600 gives 600 and matches the tier whose durationSeconds is 600. A
        // bare 600 also parses, because removePrefix leaves strings without the prefix unchanged.
        // A non-numeric suffix gives null.
        val durationSeconds = tierId.removePrefix("listen_cash_").toIntOrNull()
        return configs.firstOrNull { durationSeconds == it.durationSeconds }
    }

    fun boundsForTierId(tierId: String): Pair<Int?, Int?> {
        // An unknown tier yields (null, null), the same result as a known tier with no resolved
        // bounds.
        val config = findConfigForTierId(tierId) ?: return null to null
        return config.resolvedMinCashFen() to config.resolvedMaxCashFen()
    }

    fun ratioForTierId(tierId: String): Double? {
        val ratio = findConfigForTierId(tierId)?.ratio
        // Zero or negative ratios become null here, whereas toRewardItems substitutes 1.0 in the
        // same case.
        return ratio?.takeIf { it > 0 }
    }

    suspend fun refreshConfigsFromServer() {
        // Logged-out users keep the cached or default list and nothing is fetched.
        if (!UserManager.isLoggedIn_2()) return
        // Loading the cache first means a later read of configs cannot reload the cache over the
        // server result, and a failed fetch still leaves a usable list.
        if (!configsLoaded) {
            loadConfigsFromCache()
            configsLoaded = true
        }
        try {
            val serverConfigs = repository.getListenBookClaimCashConfig()?.filterNotNull().orEmpty()
            // An empty or null response leaves both the current list and the cache untouched.
            if (serverConfigs.isNotEmpty()) {
                configs = serverConfigs
                // A failed cache write is caught on its own, so the fresh in-memory list is kept.
                try {
                    cachePrefs.edit().putString(CACHE_KEY, gson.toJson(serverConfigs)).apply()
                } catch (e: Exception) {
                    LogCatUtils.w("ListenCashConfigManager", "save cache failed", e)
                }
            }
        } catch (e: Exception) {
            LogCatUtils.w("ListenCashConfigManager", "load listenBookClaimCash failed", e)
        }
    }

    fun toRewardItems(obtainedTaskIndex: Int): List<ListenCashRewardItem> {
        // obtainedTaskIndex is the index of the last claimed tier, and -1 or below means none.
        // Example: index 1 gives completedCount 2, so tiers 0 and 1 are marked claimed.
        val completedCount = (obtainedTaskIndex.coerceAtLeast(-1)) + 1
        return configs.mapIndexed { index, config ->
            val contentId = "listen_cash_${config.durationSeconds}"
            ListenCashRewardItem(
                id = contentId,
                amountYuan = config.resolvedAmountYuan(),
                durationLabel = config.duration,
                durationSeconds = config.durationSeconds,
                isClaimed = index < completedCount,
                ratio = config.ratio?.takeIf { it > 0.0 } ?: 1.0,
                minCashFen = config.resolvedMinCashFen(),
                maxCashFen = config.resolvedMaxCashFen(),
            )
        }
    }
}
