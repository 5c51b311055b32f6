/*
 * Holds the server's cache switch; isEnabled reads the same volatile flag.
 */
package cn.veldelor.lib_ad.config

/** 广告缓存（预加载）开关，由服务端 api/config/adSlot/cacheEnabled 下发；未下发前关闭。 */
object AdPreloadSwitch {
    @Volatile
    var cacheEnabled = false

    fun isEnabled(): Boolean = cacheEnabled
}
