/*
 * Carries app version, device and install details; channelCode defaults to "official", and the
 * nullable device, network and extra fields default to null.
 */
package cn.zalvatec.koudai.main.ui.me.model

data class AppInitRequest(
    val oaid: String,
    val channelCode: String = "official",
    val appVersion: String,
    val appVersionCode: Int,
    val osVersion: String? = null,
    val brand: String? = null,
    val model: String? = null,
    val installTime: Long,
    val isFirstInstall: Boolean,
    val networkType: String? = null,
    val extra: Map<String, Any>? = null
)
