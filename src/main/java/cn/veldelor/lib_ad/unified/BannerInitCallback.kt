/*
 * Receives the ad SDK's initialization result for one banner request and, on success, starts the
 * first load attempt with all the request arguments it captured.
 */
package cn.veldelor.lib_ad.unified

import android.content.Context
import android.view.ViewGroup
import cn.veldelor.lib_ad.PangleAdManager

/**
 * GroMore 初始化结果回调：成功时开始加载横幅广告，失败时回调 onError()。
 */
class BannerInitCallback(
    private val callback: UnifiedBannerCallback,
    private val adImpl: GroMoreBannerAdImpl,
    private val context: Context,
    private val pangleManager: PangleAdManager,
    private val placementId: String,
    private val container: ViewGroup?,
    private val width: Int,
    private val height: Int,
    private val tag: String?
) : (Boolean) -> Unit {
    override fun invoke(initialized: Boolean) {
        if (initialized) {
            // The retry count starts at 0 here, and BannerRetryTask passes retryCount + 1 for each
            // later attempt.
            adImpl.loadInternal(context, pangleManager, placementId, container, width, height, tag, callback, 0)
        } else {
            // No error code or message reaches the caller because onError() takes no arguments.
            callback.onError()
        }
    }
}
