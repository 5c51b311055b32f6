/*
 * Holds one network interface's name with nullable IPv4 and IPv6 addresses.
 */
package cn.zalvatec.koudai.main.utils

object ObtainIPInformation {

    data class NetInterface(val name: String?, val ipv4: String?, val ipv6: String?)
}
