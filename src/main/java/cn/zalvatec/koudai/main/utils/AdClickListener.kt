/*
 * Click listener for a download ad's button that passes the ad to the companion's
 * handleDownloadClick; the second constructor takes the same two arguments in reverse order.
 */
package cn.zalvatec.koudai.main.utils

import android.view.View
import com.bytedance.sdk.openadsdk.TTFeedAd

/** 下载广告按钮点击：交给 [AppDownloadCustomLayoutAdManager.handleDownloadClick]。 */
class AdClickListener(
    private val manager: AppDownloadCustomLayoutAdManager,
    private val ad: TTFeedAd
) : View.OnClickListener {

    constructor(ad: TTFeedAd, manager: AppDownloadCustomLayoutAdManager) : this(manager, ad)

    override fun onClick(v: View?) {
        AppDownloadCustomLayoutAdManager.handleDownloadClick(ad)
    }
}
