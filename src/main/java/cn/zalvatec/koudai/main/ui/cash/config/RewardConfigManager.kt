/*
 * Holds the timed listening reward tiers and derives remaining time, progress and coin figures
 * from today's playback seconds. The tier list is built lazily on first read. Bundled defaults, or
 * the cached JSON copy, are installed at once, then a background request to the repository may
 * replace them and rewrite the cache. Each tier's claimed flag is recomputed from today's
 * completion keys in RewardClaimManager, both on load and when claims change. Most calculations
 * come in pairs: one takes explicit seconds, the other reads the playback clock and falls back to
 * zero seconds if that read throws.
 */
package cn.zalvatec.koudai.main.ui.cash.config

import android.content.SharedPreferences
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.zalvatec.koudai.main.ui.cash.api.CashRepository
import cn.zalvatec.koudai.main.ui.cash.model.RewardConfig
import cn.zalvatec.koudai.main.utils.PlaybackTimeManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Reward Configuration Manager
 * 奖励配置管理器
 */
object RewardConfigManager {

    /** Extra storage limit used by the default reward configs */
    const val EXTRA_STORAGE_LIMIT = 3000

    /** Default rotation speed for all reward configs */
    const val ROTATION_SPEED_SECONDS = 6

    /** Task type identifier for free reward task */
    const val TASK_TYPE_FREE_REWARD = "听书领金币-免费领取"

    // ==================== Data Classes ====================

    /**
     * Remaining time and rotations of a reward config
     */
    data class RemainingInfo(
        val config: RewardConfig,
        val remainingTime: Int,
        val remainingRotations: Int,
        val isCompleted: Boolean
    )

    // ==================== Default Config Values ====================
    // 默认配置值
    // All time values and reward values use raw values in seconds and coins
    // 所有时间值和奖励值统一使用秒和金币的原始值
    private val DEFAULT_CONFIGS = listOf(
        // Tier 1: 30 seconds (0.5 minutes)
        RewardConfig("30秒", 30, 700, 140, 20, EXTRA_STORAGE_LIMIT, ROTATION_SPEED_SECONDS, 30, 5, 140),
        // Tier 2: 1 minute (60 seconds)
        RewardConfig("1分钟", 60, 800, 160, 20, EXTRA_STORAGE_LIMIT, ROTATION_SPEED_SECONDS, 30, 5, 160),
        // Tier 3: 2 minutes (120 seconds)
        RewardConfig("2分钟", 120, 1100, 220, 20, EXTRA_STORAGE_LIMIT, ROTATION_SPEED_SECONDS, 60, 10, 110),
        // Tier 4: 3 minutes (180 seconds)
        RewardConfig("3分钟", 180, 1350, 203, 15, EXTRA_STORAGE_LIMIT, ROTATION_SPEED_SECONDS, 60, 10, 135),
        // Tier 5: 5 minutes (300 seconds)
        RewardConfig("5分钟", 300, 1750, 263, 15, EXTRA_STORAGE_LIMIT, ROTATION_SPEED_SECONDS, 120, 20, 88),
        // Tier 6: 10 minutes (600 seconds)
        RewardConfig("10分钟", 600, 2800, 420, 15, EXTRA_STORAGE_LIMIT, ROTATION_SPEED_SECONDS, 300, 50, 56),
        // Tier 7: 15 minutes (900 seconds)
        RewardConfig("15分钟", 900, 3000, 450, 15, EXTRA_STORAGE_LIMIT, ROTATION_SPEED_SECONDS, 300, 50, 60),
        // Tier 8: 30 minutes (1800 seconds)
        RewardConfig("30分钟", 1800, 3300, 165, 5, EXTRA_STORAGE_LIMIT, ROTATION_SPEED_SECONDS, 900, 150, 22),
        // Tier 9: 45 minutes (2700 seconds)
        RewardConfig("45分钟", 2700, 3600, 180, 5, EXTRA_STORAGE_LIMIT, ROTATION_SPEED_SECONDS, 900, 150, 24),
        // Tier 10: 60 minutes (3600 seconds)
        RewardConfig("60分钟", 3600, 4680, 234, 5, EXTRA_STORAGE_LIMIT, ROTATION_SPEED_SECONDS, 900, 150, 31),
        // Tier 11: 75 minutes (4500 seconds)
        RewardConfig("75分钟", 4500, 5888, 294, 5, EXTRA_STORAGE_LIMIT, ROTATION_SPEED_SECONDS, 900, 150, 39),
        // Tier 12: 90 minutes (5400 seconds)
        RewardConfig("90分钟", 5400, 6888, 344, 5, EXTRA_STORAGE_LIMIT, ROTATION_SPEED_SECONDS, 900, 150, 46),
    )

    // ==================== Storage & Cache ====================

    private val prefs: SharedPreferences = SharedPreferencesUtil.getMMKV("reward_config_prefs")

    private val gson = Gson()

    private val cashRepository: CashRepository = CashRepository()

    /**
     * Suspending lock that serialises updateObtainedTaskIndex calls, so each claim write and the
     * list update that follows it run as one unit.
     */
    private val mutex = Mutex()
    /**
     * Monitor guarding configs, isInitialized and pendingGeneration; it is held only briefly and
     * never across the network request.
     */
    private val lock = Any()

    @Volatile
    private var configs: List<RewardConfig> = emptyList()

    @Volatile
    private var isInitialized: Boolean = false

    /**
     * Increased on every initialization and only touched under lock; a background fetch applies
     * its result only if this still equals the value taken when that fetch started.
     */
    private var pendingGeneration: Long = 0

    // ==================== Public API ====================

    private fun initConfigs() {
        // Captured under the lock so the coroutine can later tell whether this initialization is
        // still the newest.
        val localGeneration: Long
        synchronized(lock) {
            // The early return keeps initConfigs cheap after the first call, since every getter
            // calls it.
            if (isInitialized) return
            // Defaults are normalised too, so the list is sorted by durationSeconds whatever its
            // source.
            var initialList = normalizeConfigs(DEFAULT_CONFIGS)
            val cached = loadConfigsFromCache()
            if (cached != null) {
                val normalizedCache = normalizeConfigs(cached)
                // A cache whose entries all have non-positive durations normalises to empty and is
                // ignored, leaving the defaults.
                if (normalizedCache.isNotEmpty()) {
                    initialList = normalizedCache
                }
            }
            // Claimed flags are stamped from today's claim set before the list is published.
            configs = withClaimState(initialList)
            isInitialized = true
            pendingGeneration += 1
            localGeneration = pendingGeneration
        }

        // The request runs on IO without blocking the caller, who gets the default or cached list
        // now and sees the server list only on later reads.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val rawList = cashRepository.getListenBookClaimCoinConfig()

                // A null or empty response keeps the current list and leaves the cache untouched.
                if (rawList.isNullOrEmpty()) return@launch

                val normalized = normalizeConfigs(rawList)
                if (normalized.isEmpty()) return@launch

                // Only apply the server result if no newer initialization has started meanwhile
                var applied = false
                synchronized(lock) {
                    // Example: the first init takes generation 1, then refreshConfigs runs before
                    // that fetch returns and takes generation 2; the older fetch sees 1 ≠ 2 and
                    // drops its result.
                    if (localGeneration == pendingGeneration) {
                        configs = withClaimState(normalized)
                        applied = true
                    }
                }
                if (applied) {
                    // The normalised server list is cached as received, without the claim flags
                    // stamped onto the in-memory copy; withClaimState recomputes them on the next
                    // load.
                    saveConfigsToCache(normalized)
                }
            } catch (e: Exception) {
                // Any failure, whether network or parsing, is only logged and the current list
                // stays in place.
                LogCatUtils.w("RewardConfigManager", "Failed to load configs from server", e)
            }
        }
    }

    /**
     * Returns the list as it stands now; a pending background fetch may replace it afterwards.
     */
    fun getRewardConfigs(): List<RewardConfig> {
        initConfigs()
        return configs
    }

    fun getConfigByDuration(duration: String): RewardConfig? {
        val configs = getRewardConfigs()
        return configs.find { it.duration == duration }
    }

    fun getConfigByDurationSeconds(durationSeconds: Int): RewardConfig? {
        val configs = getRewardConfigs()
        return configs.find { it.durationSeconds == durationSeconds }
    }

    /**
     * Picks the highest tier already reached. With the defaults, 200 seconds qualifies the 30, 60,
     * 120 and 180 tiers and returns 180; below 30 seconds it returns null.
     */
    fun getConfigByCurrentTime(currentSeconds: Int): RewardConfig? {
        val configs = getRewardConfigs()
        return configs
            .filter { it.durationSeconds <= currentSeconds }
            .maxByOrNull { it.durationSeconds }
    }

    fun getConfigByCurrentTime(): RewardConfig? {
        // The Long total is narrowed with toInt before comparison.
        val currentSeconds = getPlaybackTimeSeconds().toInt()
        return getConfigByCurrentTime(currentSeconds)
    }

    fun getRemainingTime(currentSeconds: Int, config: RewardConfig): Int {
        // Clamped at zero once the tier is reached.
        return (config.durationSeconds - currentSeconds).coerceAtLeast(0)
    }

    fun getRemainingRotations(currentSeconds: Int, config: RewardConfig): Int {
        val remaining = getRemainingTime(currentSeconds, config)
        // Integer division drops a partial rotation: 25 seconds left at 6 seconds per rotation
        // gives 4.
        return remaining / config.rotationSpeedSeconds
    }

    /**
     * Elapsed time counts from zero seconds, not from the previous tier. Example: speed 6 and 15
     * seconds give 2 full rotations plus 0.5, so 2.5 divided by totalRotationCount.
     */
    fun calculateRotationProgress(currentSeconds: Int, config: RewardConfig): Float {
        if (currentSeconds >= config.durationSeconds) return 1.0f
        val elapsed = currentSeconds
        val fullRotations = elapsed / config.rotationSpeedSeconds
        val remainder = elapsed % config.rotationSpeedSeconds
        val partialProgress = remainder.toFloat() / config.rotationSpeedSeconds
        return (fullRotations + partialProgress) / config.totalRotationCount
    }

    fun calculateRotationProgress(config: RewardConfig): Float {
        val currentSeconds = getPlaybackTimeSeconds().toInt()
        return calculateRotationProgress(currentSeconds, config)
    }

    /**
     * Example: stageDurationSeconds 30 and 45 seconds give stage 1 plus 15/30, so 1.5 divided by
     * stageCount.
     */
    fun calculateStageProgress(currentSeconds: Int, config: RewardConfig): Float {
        if (currentSeconds >= config.durationSeconds) return 1.0f
        val currentStage = currentSeconds / config.stageDurationSeconds
        val secondsInStage = currentSeconds % config.stageDurationSeconds
        val stageProgress = secondsInStage.toFloat() / config.stageDurationSeconds
        return (currentStage + stageProgress) / config.stageCount
    }

    fun calculateStageProgress(config: RewardConfig): Float {
        val currentSeconds = getPlaybackTimeSeconds().toInt()
        return calculateStageProgress(currentSeconds, config)
    }

    /**
     * Coins grow with each completed rotation inside the current stage and drop back to zero at
     * every stage boundary.
     */
    fun getCurrentStageCoins(currentSeconds: Int, config: RewardConfig): Int {
        val stageRotations = getCurrentStageRotationCount(currentSeconds, config)
        return config.coinsPerRotation * stageRotations
    }

    fun getCurrentStageCoins(config: RewardConfig): Int {
        val currentSeconds = getPlaybackTimeSeconds().toInt()
        return getCurrentStageCoins(currentSeconds, config)
    }

    /**
     * secondsInStage equals currentSeconds modulo stageDurationSeconds. Example: stage 30, speed
     * 6, 47 seconds gives stage 1 starting at 30, 17 seconds in, so 2 rotations.
     */
    fun getCurrentStageRotationCount(currentSeconds: Int, config: RewardConfig): Int {
        val currentStage = currentSeconds / config.stageDurationSeconds
        val stageStartSeconds = config.stageDurationSeconds * currentStage
        val secondsInStage = currentSeconds - stageStartSeconds
        return secondsInStage / config.rotationSpeedSeconds
    }

    fun getCurrentStageRotationCount(config: RewardConfig): Int {
        val currentSeconds = getPlaybackTimeSeconds().toInt()
        return getCurrentStageRotationCount(currentSeconds, config)
    }

    fun isDurationReached(currentSeconds: Int, config: RewardConfig): Boolean {
        return currentSeconds >= config.durationSeconds
    }

    fun isDurationReached(config: RewardConfig): Boolean {
        return getPlaybackTimeSeconds().toInt() >= config.durationSeconds
    }

    fun getNextConfig(currentSeconds: Int): RewardConfig? {
        val configs = getRewardConfigs()
        // The list is sorted ascending, so find returns the smallest tier still ahead, or null
        // once every tier is passed; 200 seconds gives the 300-second default.
        return configs.find { it.durationSeconds > currentSeconds }
    }

    fun getNextConfig(): RewardConfig? {
        return getNextConfig(getPlaybackTimeSeconds().toInt())
    }

    fun getRemainingInfo(currentSeconds: Int, config: RewardConfig): RemainingInfo {
        val remainingTime = getRemainingTime(currentSeconds, config)
        val remainingRotations = getRemainingRotations(currentSeconds, config)
        val isCompleted = currentSeconds >= config.durationSeconds
        return RemainingInfo(config, remainingTime, remainingRotations, isCompleted)
    }

    fun getRemainingInfo(config: RewardConfig): RemainingInfo {
        val currentSeconds = getPlaybackTimeSeconds().toInt()
        return getRemainingInfo(currentSeconds, config)
    }

    /**
     * Example: 125 becomes "2:05"; minutes never roll into hours, so 3725 becomes "62:05".
     */
    fun formatRemainingTime(seconds: Int): String {
        val mins = seconds / 60
        val secs = seconds % 60
        return String.format("%d:%02d", mins, secs)
    }

    fun getCurrentConfigRemainingInfo(): RemainingInfo? {
        val currentSeconds = getPlaybackTimeSeconds().toInt()
        // Prefers the next unreached tier; after the last one it falls back to the highest reached
        // tier, which yields zero remaining and isCompleted true. Null only when the list is
        // empty.
        val config = getNextConfig(currentSeconds) ?: getConfigByCurrentTime(currentSeconds) ?: return null
        return getRemainingInfo(currentSeconds, config)
    }

    fun getCurrentConfigRemainingTime(): Int {
        val currentSeconds = getPlaybackTimeSeconds().toInt()
        // There is no fallback to a reached tier here, so after the last tier this returns 0.
        val config = getNextConfig(currentSeconds) ?: return 0
        return getRemainingTime(currentSeconds, config)
    }

    fun getCurrentConfigRemainingRotations(): Int {
        val currentSeconds = getPlaybackTimeSeconds().toInt()
        val config = getNextConfig(currentSeconds) ?: return 0
        return getRemainingRotations(currentSeconds, config)
    }

    fun getTodayTotalTime(): Long {
        return getPlaybackTimeSeconds()
    }

    // ==================== Internal Methods ====================

    private fun getPlaybackTimeSeconds(): Long {
        // Any exception from the playback clock yields 0, so every clock-based method then behaves
        // as at the start of the day.
        return try {
            PlaybackTimeManager.getInstance().getTodayPlaybackSeconds()
        } catch (e: Exception) {
            0L
        }
    }

    private fun loadConfigsFromCache(): List<RewardConfig>? {
        return try {
            // A missing or blank value returns null, which makes initConfigs keep the defaults.
            val json = prefs.getString("cached_configs", "") ?: ""
            if (json.isBlank()) return null
            val type = object : TypeToken<List<RewardConfig>>() {}.type
            gson.fromJson(json, type)
        } catch (e: Exception) {
            LogCatUtils.w("RewardConfigManager", "Failed to load configs from cache", e)
            null
        }
    }

    private fun saveConfigsToCache(list: List<RewardConfig>) {
        try {
            val json = gson.toJson(list)
            // apply() commits the edit without waiting for the write to finish.
            prefs.edit().putString("cached_configs", json).apply()
        } catch (e: Exception) {
            LogCatUtils.w("RewardConfigManager", "Failed to save configs to cache", e)
        }
    }

    /**
     * Drops non-positive durations, keeps the first entry per duration, then sorts. Example: 60,
     * 0, 30, 60 becomes 30, 60.
     */
    private fun normalizeConfigs(list: List<RewardConfig>): List<RewardConfig> {
        return list
            .filter { it.durationSeconds > 0 }
            .distinctBy { it.durationSeconds }
            .sortedBy { it.durationSeconds }
    }

    /**
     * The default argument reads today's claims at each call, so loads pick up the stored set,
     * while updateClaimState supplies its own.
     */
    private fun withClaimState(list: List<RewardConfig>, claimedIds: Set<String> = RewardClaimManager.getTodayClaimedIds()): List<RewardConfig> {
        return list.map { config ->
            config.copy(claimed = claimedIds.contains(configCompletionKey(config)))
        }
    }

    /**
     * Keyed by seconds rather than label or position, so claims carry over to a server list with
     * matching durations; 300 becomes "reward_300".
     */
    private fun configCompletionKey(config: RewardConfig): String = "reward_" + config.durationSeconds

    /** Index of the last tier claimed today, -1 when none. */
    fun getObtainedTaskIndex(): Int = getRewardConfigs().indexOfLast { it.claimed }

    fun currentClaimedIds(): Set<String> = RewardClaimManager.getTodayClaimedIds()

    /**
     * Only re-stamps the in-memory flags; the set is not written to RewardClaimManager here.
     */
    fun updateClaimState(claimedIds: Set<String>) {
        synchronized(lock) {
            configs = withClaimState(configs, claimedIds)
        }
    }

    /**
     * Claims are treated as a prefix: index n marks tiers 0 to n claimed and clears later ones.
     * With the defaults, index 2 gives reward_30, reward_60 and reward_120. An index past the end
     * clamps to the last tier, and a negative one clears all.
     */
    suspend fun updateObtainedTaskIndex(obtainedIndex: Int) {
        initConfigs()
        // The keys are computed from this snapshot, taken outside the lock.
        val rewardConfigs = configs
        val claimedIds = if (obtainedIndex < 0) {
            emptySet()
        } else {
            val endIndex = obtainedIndex.coerceAtMost(rewardConfigs.lastIndex)
            rewardConfigs.take(endIndex + 1)
                .map { configCompletionKey(it) }
                .toSet()
        }
        mutex.withLock {
            // The store is written first, then the list is re-stamped with the same set rather
            // than re-reading it.
            RewardClaimManager.setTodayClaims(claimedIds)
            synchronized(lock) {
                configs = withClaimState(configs, claimedIds)
            }
        }
    }

    /**
     * Clearing the flag makes the next initConfigs rebuild from cache or defaults and start a new
     * generation, so any fetch still running is discarded.
     */
    fun refreshConfigs() {
        synchronized(lock) {
            isInitialized = false
        }
        initConfigs()
    }

}
