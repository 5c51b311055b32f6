/*
 * Banner load outcome; click and show have empty defaults, so overriding them is optional.
 */
package cn.veldelor.lib_ad

interface BannerAdCallback {
    fun onAdLoaded()
    fun onAdClick() {}
    fun onAdShow() {}
    fun onError()
}
