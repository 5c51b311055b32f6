/*
 * Reads publisher revenue and RMB eCPM from ad info objects and formats debug text about them.
 * Every UnifiedAdInfo overload first checks whether raw is a TopOn ATAdInfo and, if so, delegates
 * to the ATAdInfo overload. Otherwise it falls back to the unified fields. Any null or
 * non-positive value comes back as null, so callers cannot tell a missing figure from a zero one.
 * For non-TopOn ads, the debug summary also reads the GroMore mediation manager, which is
 * available only when raw is a reward-video or native-express ad.
 */
package cn.zalvatec.koudai.main.ui.ad

import cn.veldelor.lib_ad.unified.GroMoreAdDebugFormatter
import cn.veldelor.lib_ad.unified.UnifiedAdInfo
import com.anythink.core.api.ATAdConst
import com.anythink.core.api.ATAdInfo
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager

/**
 * 广告信息的收益、RMB eCPM 读取与调试摘要（TopOn `ATAdInfo` 优先，否则使用统一广告信息）。
 */
object AdInfoEcpmUtil {
    fun getPublisherRevenue(adInfo: UnifiedAdInfo): Double? {
        (adInfo.raw as? ATAdInfo)?.let { return getPublisherRevenue(it) }
        return adInfo.publisherRevenue?.takeIf { value -> value > 0.0 }
    }

    /**
     * Without an ATAdInfo this returns the same value as getPublisherRevenue, with no scaling.
     */
    fun getRmbEcpm(adInfo: UnifiedAdInfo): Double? {
        (adInfo.raw as? ATAdInfo)?.let { return getRmbEcpm(it) }
        return adInfo.publisherRevenue?.takeIf { value -> value > 0.0 }
    }

    /**
     * Differs from getRmbEcpm only on the fallback path, where revenue is multiplied by 1000; for
     * example, a revenue of 0.05 gives 50.0.
     */
    fun getRmbEcpmUnified(adInfo: UnifiedAdInfo): Double? {
        (adInfo.raw as? ATAdInfo)?.let { return getRmbEcpm(it) }
        val rmbEcpm = adInfo.publisherRevenue?.takeIf { value -> value > 0.0 }?.times(1000.0)
        return rmbEcpm
    }

    fun getPublisherRevenue(adInfo: ATAdInfo): Double? {
        return adInfo.publisherRevenue?.takeIf { value -> value > 0.0 }
    }

    fun getRmbEcpm(adInfo: ATAdInfo): Double? {
        // runCatching turns any exception thrown by getEcpm into null, which takeIf then passes
        // through.
        return runCatching { adInfo.getEcpm(ATAdConst.CURRENCY.RMB) }.getOrNull()
            ?.takeIf { value -> value > 0.0 }
    }

    fun formatDebugSummary(adInfo: UnifiedAdInfo): String {
        (adInfo.raw as? ATAdInfo)?.let { return formatDebugSummary(it) }

        return buildString {
            appendLine("networkName=${adInfo.networkName}")
            appendLine("adsourceId=${adInfo.adSourceId}")
            appendLine("showId=${adInfo.showId}")
            appendLine("requestId=${adInfo.requestId}")
            appendLine("showCustomExt=${adInfo.showCustomExt}")
            appendLine("publisherRevenue=${adInfo.publisherRevenue}")
            appendLine("rmbEncEcpmInfo=${adInfo.rmbEncEcpmInfo}")
            appendLine("secretId=${adInfo.secretId}")
            append("rawType=${adInfo.raw?.javaClass?.simpleName ?: "null"}")
            appendLine()
            val raw = adInfo.raw
            // Only the two raw types listed here expose a mediation manager; every other raw type
            // ends the summary with "raw=unsupported".
            val mediationManager: MediationBaseManager? = when (raw) {
                is TTRewardVideoAd -> raw.mediationManager
                is TTNativeExpressAd -> raw.mediationManager
                else -> null
            }
            if (mediationManager == null) {
                append("raw=unsupported")
                // return@buildString leaves the lambda early, and the text appended so far is
                // still returned.
                return@buildString
            }
            append(GroMoreAdDebugFormatter.formatAdInfo("showEcpm", mediationManager.showEcpm))
            // getBestEcpm 不一定存在，通过反射读取
            val bestEcpm = try {
                // Looks up a public no-argument getBestEcpm by reflection; a missing method, any
                // thrown error or a result of another type all yield null, and the bestEcpm line
                // is then omitted.
                mediationManager.javaClass.methods.firstOrNull { method ->
                    method.name == "getBestEcpm" && method.parameterTypes.isEmpty()
                }?.invoke(mediationManager) as? MediationAdEcpmInfo
            } catch (_: Throwable) {
                null
            }
            if (bestEcpm != null) {
                append(GroMoreAdDebugFormatter.formatAdInfo("bestEcpm", bestEcpm))
            }
        }
    }

    /**
     * Compared with the unified summary, this adds placementId and the computed rmbEcpm, and it
     * does not end with a trailing newline.
     */
    fun formatDebugSummary(adInfo: ATAdInfo): String {
        return buildString {
            appendLine("placementId=${adInfo.placementId}")
            appendLine("showCustomExt=${adInfo.showCustomExt}")
            appendLine("networkName=${adInfo.networkName}")
            appendLine("showId=${adInfo.showId}")
            appendLine("requestId=${adInfo.requestId}")
            appendLine("adsourceId=${adInfo.adsourceId}")
            appendLine("publisherRevenue=${adInfo.publisherRevenue}")
            appendLine("rmbEcpm=${getRmbEcpm(adInfo)}")
            appendLine("secretId=${adInfo.secretId}")
            appendLine("rmbEncEcpmInfo=${adInfo.rmbEncEcpmInfo}")
            append("rawType=${adInfo::class.java.simpleName}")
        }
    }
}
