/*
 * Feed ad load result, with one required success signal and one required error signal.
 */
package cn.veldelor.lib_ad

interface FeedAdCallback {
    fun onAdLoaded()
    fun onError()
}
