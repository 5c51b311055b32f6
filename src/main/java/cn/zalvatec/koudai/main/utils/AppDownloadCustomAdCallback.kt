/*
 * Listener for a custom-layout download ad: loading and errors must be handled, while the download
 * and install steps default to no-ops.
 */
package cn.zalvatec.koudai.main.utils

import android.view.View
import com.bytedance.sdk.openadsdk.TTFeedAd

/** 自定义布局下载广告的加载与下载进度回调。 */
interface AppDownloadCustomAdCallback {
    fun onAdLoaded(ad: TTFeedAd, adView: View)
    fun onError(code: Int, message: String)
    fun onDownloadIdle() {}
    fun onDownloadProgress(progress: Int) {}
    fun onDownloadPaused() {}
    fun onDownloadFailed() {}
    fun onDownloadFinished() {}
    fun onAppInstalled() {}
}
