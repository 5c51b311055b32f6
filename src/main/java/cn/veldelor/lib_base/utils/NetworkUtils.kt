/*
 * Reads the active network's capabilities on each call and answers from them. With no active
 * network there are no capabilities, so both checks return false.
 */
package cn.veldelor.lib_base.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object NetworkUtils {

    private fun capabilities(context: Context): NetworkCapabilities? {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.getNetworkCapabilities(manager.activeNetwork)
    }

    fun isNetworkAvailable(context: Context): Boolean =
        capabilities(context)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

    /** Connected, but the connection is not validated or its known downstream speed is 2G-like (< 150 kbps). */
    fun isWeakNetwork(context: Context): Boolean {
        val caps = capabilities(context) ?: return false
        // Only 1 to 149 kbps counts as slow. For example, 100 is weak, while 150 and 0 are not.
        return !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ||
            caps.linkDownstreamBandwidthKbps in 1 until 150
    }
}
