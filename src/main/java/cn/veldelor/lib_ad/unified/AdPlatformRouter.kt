/*
 * Picks the reward video implementation from a free-form platform string. Only a trimmed,
 * upper-cased "GROMORE" selects GroMore; null, blank, "TAKU" and unknown names all select Taku.
 */
package cn.veldelor.lib_ad.unified

import cn.veldelor.lib_base.utils.LogCatUtils
import java.util.Locale

/**
 * 根据广告平台标识，选择对应的激励广告实现。
 */
object AdPlatformRouter {

    private const val TAG = "AdPlatformRouter"

    fun isGroMore(adPlatform: String?): Boolean =
        normalizePlatform(adPlatform) == "GROMORE"

    fun getRewardVideoAd(adPlatform: String?): IRewardVideoAd =
        if (isGroMore(adPlatform)) {
            GroMoreRewardVideoAdImpl.instance
        } else {
            TakuRewardVideoAdImpl.getInstance()
        }

    fun normalizePlatform(adPlatform: String?): String? {
        // For example, " gromore " becomes "GROMORE". Unknown names log a warning but are still
        // returned as they are.
        val raw = adPlatform?.trim()?.uppercase(Locale.ROOT)?.takeIf { it.isNotBlank() }
        if (raw != null && raw != "GROMORE" && raw != "TAKU") {
            LogCatUtils.w(TAG, "未知 adPlatform=$adPlatform，降级走 Taku")
        }
        return raw
    }
}
