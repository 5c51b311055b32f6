/*
 * A Runnable that repeats loadAppDownloadAd with the arguments captured at construction, so it can
 * be posted with a delay and run later.
 */
package cn.zalvatec.koudai.main.utils

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.TTFeedAd

/** 非下载类广告时的延迟重新加载。 */
class RetryLoadTask(
    private val manager: AppDownloadCustomLayoutAdManager,
    private val activity: Activity,
    private val codeId: String,
    private val container: ViewGroup,
    private val layoutBuilder: ((TTFeedAd) -> View)?,
    private val callback: AppDownloadCustomAdCallback
) : Runnable {
    override fun run() {
        manager.loadAppDownloadAd(activity, codeId, container, layoutBuilder, callback)
    }
}
