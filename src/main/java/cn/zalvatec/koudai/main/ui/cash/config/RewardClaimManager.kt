/*
 * Keeps the reward ids claimed on the current local calendar day as one comma-joined string,
 * stored together with the date it was written. Reads compare that date with today, so an old
 * day's ids come back as an empty set without being deleted. Every write stamps today's date and
 * writes both keys in one edit, so the date and the ids stay paired.
 */
package cn.zalvatec.koudai.main.ui.cash.config

import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 奖励领取状态管理器 - 本地缓存
 *
 * 使用 SharedPreferences 持久化存储今日已领取的奖励配置ID列表
 *
 * 特性：
 * - 每日按自然日隔离（日期变化时旧记录失效）
 * - 即使APP关闭重启也不重置
 */
object RewardClaimManager {

    private val prefs = SharedPreferencesUtil.getMMKV("reward_claim_prefs")

    private fun getTodayDate(): String {
        // The date comes from the device clock and time zone, so a new day starts at local
        // midnight. For example, a claim written on "2024-05-01" reads as empty once this returns
        // "2024-05-02".
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
    }

    /**
     * 获取今日已领取的奖励ID集合
     * 如果存储的日期不是今天，返回空集合
     */
    fun getTodayClaimedIds(): Set<String> {
        val today = getTodayDate()
        val storedDate = prefs.getString("today_date", "") ?: ""
        if (storedDate != today) {
            return emptySet()
        }
        val ids = prefs.getString("claimed_ids", "") ?: ""
        // A blank string must become an empty set rather than {""}. Ids are split on commas, so an
        // id that contains a comma reads back as several ids.
        return if (ids.isBlank()) emptySet() else ids.split(",").toSet()
    }

    /**
     * 判断某个奖励ID今日是否已领取
     */
    fun isClaimed(rewardId: String): Boolean {
        return getTodayClaimedIds().contains(rewardId)
    }

    /**
     * 标记某个奖励ID为已领取
     */
    fun markAsClaimed(rewardId: String) {
        val today = getTodayDate()
        val storedDate = prefs.getString("today_date", "") ?: ""
        // 日期变了就重置
        val currentIds = if (storedDate == today) {
            // This re-reads both keys. The date check inside is already known to pass here.
            getTodayClaimedIds().toMutableSet()
        } else {
            mutableSetOf<String>()
        }
        // Adding an id that is already claimed leaves the set unchanged, so repeat calls store no
        // duplicates.
        currentIds.add(rewardId)
        prefs.edit()
            .putString("today_date", today)
            .putString("claimed_ids", currentIds.joinToString(","))
            .apply()
    }

    /**
     * 用给定的ID列表覆盖今日已领取列表
     */
    fun setTodayClaims(ids: Collection<String>) {
        val today = getTodayDate()
        // Ids are joined as given, with any duplicates kept. They collapse into one entry when
        // read back through getTodayClaimedIds.
        prefs.edit()
            .putString("today_date", today)
            .putString("claimed_ids", ids.joinToString(","))
            .apply()
    }

    /**
     * 清空今日所有领取记录
     */
    fun clearTodayClaims() {
        val today = getTodayDate()
        prefs.edit()
            .putString("today_date", today)
            .putString("claimed_ids", "")
            .apply()
    }

    /**
     * 清空所有（含历史日期数据）
     */
    fun clearAll() {
        // Unlike clearTodayClaims, this also removes the stored date.
        prefs.edit()
            .remove("today_date")
            .remove("claimed_ids")
            .apply()
    }
}
