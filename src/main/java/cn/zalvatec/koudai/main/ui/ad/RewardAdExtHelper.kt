/*
 * Builds the JSON ext string sent with a rewarded-video launch and decides whether a cached ad's
 * ext can serve a new request. buildLaunchExt resolves coinMount first and then passes all fields
 * to AdExtBuilder. extMatches and extRequiresTaskIdOrIndex parse ext strings with JSONObject and
 * treat any parse failure as false.
 */
package cn.zalvatec.koudai.main.ui.ad

import cn.veldelor.lib_ad.AdExtBuilder
import org.json.JSONObject

/**
 * 激励视频 ext 构建。
 * 通用任务广告统一走 [AdExtBuilder]；审核位金币挂载逻辑在此收敛。
 */
object RewardAdExtHelper {

    /**
     * 缓存命中时相对预期扩展须一致，见 [extMatches]。
     * @param configCoin 配置金额（[rewardAmount] 为 -1 时用作 coinMount 回退）
     */
    fun buildLaunchExt(
        adKey: String,
        placementId: String,
        rewardAmount: Int = -1,
        configCoin: Int? = null,
        taskId: String? = null,
        index: Int? = null
    ): String {
        // For the review slot with rewardAmount -1, the result is never 0, because it falls back
        // to the configured or default review coin.
        val coinMount = resolveCoinMountForExt(adKey, rewardAmount, configCoin)
        return AdExtBuilder.build(adKey, placementId, taskId, index, coinMount)
    }

    /**
     * 缓存复用判定。
     * 对象/null 安全；要求 adSlot 非空，且 **adSlot / taskId / coinMount / index 字段** 在双方以同样方式「存在且值一致」。
     */
    fun extMatches(cachedExt: String?, requestExt: String?): Boolean {
        // When either side is null or blank, the two match only if they are equal: two nulls
        // match, but null and "" do not.
        if (cachedExt.isNullOrBlank() || requestExt.isNullOrBlank()) {
            return cachedExt == requestExt
        }
        return try {
            val c = JSONObject(cachedExt)
            val r = JSONObject(requestExt)
            val as1 = c.optString("adSlot")
            val as2 = r.optString("adSlot")
            // A cached ext without adSlot is never reused, even against an identical request.
            if (as1.isBlank()) return false
            if (as2.isBlank() || as1 != as2) return false
            // A blank taskId is treated as absent, so a missing taskId and an empty one compare
            // equal.
            val t1 = c.optString("taskId").takeIf { it.isNotBlank() }
            val t2 = r.optString("taskId").takeIf { it.isNotBlank() }
            if (t1 != t2) return false
            // coinMount and index must be present on both sides or on neither; present values are
            // compared as ints.
            if (c.has("coinMount") != r.has("coinMount")) return false
            if (c.has("coinMount") && c.optInt("coinMount") != r.optInt("coinMount")) return false
            if (c.has("index") != r.has("index")) return false
            if (c.has("index") && c.optInt("index") != r.optInt("index")) return false
            true
        } catch (_: Exception) {
            false
        }
    }

    /**
     * ext 中是否带有非空 taskId 或 index。
     */
    fun extRequiresTaskIdOrIndex(ext: String?): Boolean {
        if (ext.isNullOrBlank()) {
            return false
        }
        return try {
            val o = JSONObject(ext)
            // index counts by presence alone, so even an index of 0 makes this true.
            o.optString("taskId").isNotBlank() || o.has("index")
        } catch (_: Exception) {
            false
        }
    }

    fun resolveCoinMountForExt(adKey: String, rewardAmount: Int, configCoin: Int?): Int {
        // With the review slot and rewardAmount -1, a positive configCoin wins; for example,
        // configCoin 0 gives defaultFallback, not 0.
        if (ReviewAdCoinHelper.isReviewAdKey(adKey) && rewardAmount == -1) {
            return if (configCoin != null && configCoin > 0) {
                configCoin
            } else {
                ReviewAdCoinHelper.defaultFallback()
            }
        }
        // On other slots, -1 means use configCoin or 0; any other rewardAmount, including 0, is
        // returned unchanged.
        return if (rewardAmount == -1) (configCoin ?: 0) else rewardAmount
    }
}
