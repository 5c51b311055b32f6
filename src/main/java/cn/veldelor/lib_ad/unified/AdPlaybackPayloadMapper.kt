/*
 * Builds an AdPlaybackAdPayload whose typed fields copy the UnifiedAdInfo and whose adInfoJson
 * repeats them with extra keys. When the raw object is an ATAdInfo, eleven getters are called by
 * reflection and their usable results are added. Otherwise a positive publisherRevenue is written
 * as ecpm. The platform defaults to TAKU.
 */
package cn.veldelor.lib_ad.unified

import com.anythink.core.api.ATAdInfo
import java.util.Locale
import org.json.JSONObject

/**
 * 将 [UnifiedAdInfo] 映射为 [AdPlaybackAdPayload]。
 */
object AdPlaybackPayloadMapper {

    fun buildPayload(
        placementId: String,
        adPlatform: String?,
        adInfo: UnifiedAdInfo
    ): AdPlaybackAdPayload {
        // Unlike AdPlatformRouter.normalizePlatform, this never yields null: null or blank becomes
        // "TAKU".
        val platform = resolvePlatform(adPlatform)
        val json = JSONObject()
        json.put("adPlatform", platform)
        json.put("placementId", placementId)
        // In org.json, putting a null value removes the key, so null string fields are left out of
        // the JSON.
        json.put("networkName", adInfo.networkName)
        json.put("adsourceId", adInfo.adSourceId)
        json.put("showId", adInfo.showId)
        json.put("publisherRevenue", adInfo.publisherRevenue)
        json.put("requestId", adInfo.requestId)
        json.put("rmbEncEcpmInfo", adInfo.rmbEncEcpmInfo)
        // secretId is added only if non-null, and transId only if non-blank.
        adInfo.secretId?.let { json.put("secretId", it) }
        adInfo.transId?.takeIf { it.isNotBlank() }?.let { json.put("transId", it) }

        (adInfo.raw as? ATAdInfo)?.let { topOn ->
            listOf(
                "ecpm" to "getEcpm",
                "scenarioId" to "getScenarioId",
                "segmentId" to "getSegmentId",
                "channel" to "getChannel",
                "topOnPlacementId" to "getPlacementId",
                "adNetworkPlatform" to "getAdNetworkPlatform",
                "currency" to "getCurrency",
                "country" to "getCountry",
                "format" to "getFormat",
                "networkFirmId" to "getNetworkFirmId",
                "isHeaderBiddingAdsource" to "getIsHeaderBiddingAdsource"
            ).forEach { (jsonKey, methodName) ->
                val value = runCatching {
                    // The getter is looked up by name among the public methods that take no
                    // parameters. A missing method, or any exception from invoke, gives null and
                    // the key is skipped.
                    val method = topOn.javaClass.methods.firstOrNull {
                        it.name == methodName && it.parameterTypes.isEmpty()
                    } ?: return@runCatching null
                    method.invoke(topOn)
                }.getOrNull() ?: return@forEach
                // Blank strings are skipped; numbers, booleans and other values are stored as
                // returned.
                when (value) {
                    is String -> if (value.isNotBlank()) json.put(jsonKey, value)
                    else -> json.put(jsonKey, value)
                }
            }
        }

        // For example, a non-ATAdInfo raw object with revenue 12.5 gets "ecpm": 12.5; a revenue of
        // zero or less adds no key.
        if (adInfo.raw !is ATAdInfo && adInfo.publisherRevenue > 0) {
            json.put("ecpm", adInfo.publisherRevenue)
        }

        return AdPlaybackAdPayload(
            adPlatform = platform,
            placementId = placementId,
            networkName = adInfo.networkName,
            adSourceId = adInfo.adSourceId,
            showId = adInfo.showId,
            publisherRevenue = adInfo.publisherRevenue,
            requestId = adInfo.requestId,
            encEcpmInfo = adInfo.rmbEncEcpmInfo,
            secretId = adInfo.secretId,
            transId = adInfo.transId,
            adInfoJson = json.toString()
        )
    }

    /**
     * For example, " taku" becomes "TAKU", and null becomes "TAKU".
     */
    fun resolvePlatform(adPlatform: String?): String =
        adPlatform?.trim()?.uppercase(Locale.ROOT)?.takeIf { it.isNotBlank() }
            ?: "TAKU"
}
