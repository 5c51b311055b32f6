/*
 * Maps the active network's transport to a short type label. current checks Wi-Fi, then cellular,
 * then Ethernet, so a network reporting both Wi-Fi and cellular is labelled wifi. Cellular
 * networks go through cellularType, which reads the telephony data network type. A missing
 * service, network or capabilities object, or any exception, gives unknown.
 */
package cn.zalvatec.tracker.internal

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager

/** 当前网络类型快照：wifi / 2g / 3g / 4g / 5g / ethernet / unknown。 */
internal object NetworkSnapshot {

    @Suppress("DEPRECATION")
    fun current(context: Context): String {
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return "unknown"
            val network = cm.activeNetwork ?: return "unknown"
            val caps = cm.getNetworkCapabilities(network) ?: return "unknown"
            when {
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> cellularType(context)
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
                else -> "unknown"
            }
        } catch (_: Exception) {
            "unknown"
        }
    }

    @Suppress("DEPRECATION", "MissingPermission")
    private fun cellularType(context: Context): String {
        // Unlike current, a missing service, an unlisted type or an exception here falls back to
        // 4g rather than unknown.
        return try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                ?: return "4g"
            // Reading this may need phone-state permission; a refused read throws
            // SecurityException, which the catch turns into 4g.
            when (tm.dataNetworkType) {
                // IWLAN is labelled 4g along with LTE.
                TelephonyManager.NETWORK_TYPE_LTE,
                TelephonyManager.NETWORK_TYPE_IWLAN,
                -> "4g"
                TelephonyManager.NETWORK_TYPE_NR -> "5g"
                TelephonyManager.NETWORK_TYPE_UMTS,
                TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A,
                TelephonyManager.NETWORK_TYPE_EVDO_B,
                TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_HSPAP,
                -> "3g"
                TelephonyManager.NETWORK_TYPE_GPRS,
                TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_1xRTT,
                -> "2g"
                else -> "4g"
            }
        } catch (_: Exception) {
            "4g"
        }
    }
}
