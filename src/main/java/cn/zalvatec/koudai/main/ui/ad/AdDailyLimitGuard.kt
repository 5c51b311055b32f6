/*
 * Remembers, for each user id, the day on which the ad server returned the daily load-limit error,
 * so that preloading can stop for the rest of that day. The day is stored in SharedPreferences
 * under a key suffixed with the uid and held in memory next to the uid it was read for. isLimited
 * and onAdLoadError reload that cache whenever the current uid differs. The limit lifts by itself
 * at the next date change, because isLimited only checks whether the stored day equals today's
 * key.
 */
package cn.zalvatec.koudai.main.ui.ad

import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.UserManager
import java.util.Calendar

/**
 * 广告播放上限：用户当天触发限额后不再预加载，按 UID 分别记录
 */
object AdDailyLimitGuard {
    private const val TAG = "AdDailyLimitGuard"
    const val ERROR_CODE_AD_LOAD_LIMIT = "840041"

    @Volatile
    private var lastUserId: String? = null

    @Volatile
    private var limitDay: Int = 0

    /**
     * Builds a yyyymmdd integer; Calendar.MONTH is zero-based, so month index 2 becomes 3 and,
     * with day 5, the key is year*10000 + 305.
     */
    fun todayKey(): Int {
        val c = Calendar.getInstance()
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH)
    }

    fun isLimitError(errorCode: String?): Boolean = errorCode == ERROR_CODE_AD_LOAD_LIMIT

    fun isLimited(): Boolean {
        val uid = UserManager.userId.toString()
        if (lastUserId != uid) {
            lastUserId = uid
            // The default 0 can never equal a todayKey, so a user with nothing stored counts as
            // not limited.
            limitDay = SharedPreferencesUtil.getInt("ad_daily_limit_day_" + uid, 0)
        }
        return limitDay == todayKey()
    }

    fun onAdLoadError(errorCode: String?, errorMsg: String? = null) {
        if (!isLimitError(errorCode)) return
        val today = todayKey()
        val uid = UserManager.userId.toString()
        if (lastUserId != uid) {
            lastUserId = uid
            limitDay = SharedPreferencesUtil.getInt("ad_daily_limit_day_" + uid, 0)
        }
        // When today is already recorded, the write and the log are skipped, so repeated limit
        // errors on the same day persist only once.
        if (limitDay == today) return
        val currentUid = UserManager.userId.toString()
        lastUserId = currentUid
        limitDay = today
        SharedPreferencesUtil.putInt("ad_daily_limit_day_" + currentUid, today)
        LogCatUtils.w(TAG, "触发广告播放上限($errorCode $errorMsg)，用户$currentUid 当天($today)停止预加载")
    }

    /**
     * Writing 0 for the current user clears the limit for today in both the cache and storage.
     */
    fun reset() {
        val uid = UserManager.userId.toString()
        lastUserId = uid
        limitDay = 0
        SharedPreferencesUtil.putInt("ad_daily_limit_day_" + uid, 0)
        LogCatUtils.d(TAG, "广告播放上限状态已重置: 用户$uid")
    }
}
