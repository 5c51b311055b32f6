/*
 * Runnable that repeats a banner load with the same captured arguments and the attempt number
 * raised by one, so each posted task continues the sequence that BannerInitCallback starts at 0.
 */
package cn.veldelor.lib_ad.unified

import android.content.Context
import android.view.ViewGroup
import cn.veldelor.lib_ad.PangleAdManager

/**
 * 横幅广告重试任务：以递增后的重试次数再次加载。
 */
class BannerRetryTask(
    private val adImpl: GroMoreBannerAdImpl,
    private val context: Context,
    private val pangleManager: PangleAdManager,
    private val placementId: String,
    private val container: ViewGroup?,
    private val width: Int,
    private val height: Int,
    private val tag: String?,
    private val callback: UnifiedBannerCallback,
    private val retryCount: Int
) : Runnable {
    override fun run() {
        // For example, a task built with retryCount 2 loads with 3, and nothing in this class caps
        // the count.
        adImpl.loadInternal(context, pangleManager, placementId, container, width, height, tag, callback, retryCount + 1)
    }
}
