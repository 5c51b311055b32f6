/*
 * Builds an indented, multi-line text dump of an ecpm record under a phase heading, for debug
 * output. Fixed properties are printed directly, with the raw ecpm also passed through
 * GroMoreEcpmConverter.parseEcpm, then extra properties are found by reflection in fieldGetters
 * order.
 */
package cn.veldelor.lib_ad.unified

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo

/**
 * Formats GroMore ecpm info for debugging.
 */
object GroMoreAdDebugFormatter {

    @JvmStatic
    fun formatAdInfo(phase: String, info: MediationAdEcpmInfo?): String {
        val sb = StringBuilder()
        sb.appendLine("$phase:")
        // A null record yields only the heading plus an "  null" line.
        if (info == null) {
            sb.appendLine("  null")
            return sb.toString()
        }
        sb.appendLine("  sdkName=${info.sdkName}")
        sb.appendLine("  customSdkName=${info.customSdkName}")
        sb.appendLine("  slotId=${info.slotId}")
        sb.appendLine("  ecpmRaw=${info.ecpm}")
        sb.appendLine("  publisherRevenueYuan=${GroMoreEcpmConverter.parseEcpm(info.ecpm)}")
        sb.appendLine("  requestId=${info.requestId}")
        // Printed only when non-null and non-empty, as comma-joined key=value pairs.
        info.customData?.takeIf { it.isNotEmpty() }?.let {
            sb.appendLine("  customData=${it.entries.joinToString(", ") { e -> "${e.key}=${e.value}" }}")
        }
        // Optional getters are looked up reflectively; missing ones or failing calls are skipped
        fieldGetters.forEach { (label, getter) ->
            val value = runCatching {
                // Matches a public no-argument method by exact name; a null result is skipped too.
                info::class.java.methods.find { it.name == getter && it.parameterTypes.isEmpty() }
                    ?.invoke(info)
            }.getOrNull() ?: return@forEach
            sb.appendLine("  $label=$value")
        }
        return sb.toString()
    }

    /**
     * Pairs of printed label to getter name looked up reflectively.
     */
    @JvmField
    val fieldGetters = listOf(
        "ritType" to "getRitType",
        "segmentId" to "getSegmentId",
        "channel" to "getChannel",
        "subChannel" to "getSubChannel",
        "abTestId" to "getAbTestId",
    )
}
