/*
 * Loads one TTAdSdk banner express ad into a caller's container and reports the outcome through
 * BannerAdCallback. A process-wide singleton creates the TTAdNative loader on first use and reuses
 * it. Each load builds an AdSlot, takes the first returned ad, wires its interaction and dislike
 * listeners, then renders it. The view enters the container only when rendering succeeds.
 */
package cn.veldelor.lib_ad

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup

import cn.veldelor.lib_base.utils.LogCatUtils

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd

class BannerAdManager private constructor() {
    companion object {
        /**
         * Volatile plus the second null check inside synchronized means only one instance is
         * created and every thread sees it once it is set.
         */
        @Volatile
        private var INSTANCE: BannerAdManager? = null

        fun getInstance(): BannerAdManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: BannerAdManager().also { INSTANCE = it }
            }
        }
    }

    /**
     * Built from the context of the first load and reused; if the SDK gives no ad manager it stays
     * null, the load does nothing and no callback fires, and the next load tries again.
     */
    private var ttAdNative: TTAdNative? = null

    fun loadBannerAd(
        context: Context,
        codeId: String,
        imageAcceptedWidth: Int = 640,
        imageAcceptedHeight: Int = 100,
        container: ViewGroup,
        callback: BannerAdCallback
    ) {
        if (ttAdNative == null) {
            ttAdNative = TTAdSdk.getAdManager()?.createAdNative(context)
        }
        // The accepted image size defaults to 640 by 100.
        val adSlot = AdSlot.Builder()
            .setCodeId(codeId)
            .setImageAcceptedSize(imageAcceptedWidth, imageAcceptedHeight)
            .build()

        ttAdNative?.loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(errorCode: Int, message: String) {
                LogCatUtils.e("BannerAdManager", "Banner 广告加载失败: code=$errorCode, msg=$message")
                callback.onError()
            }

            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                // A null or empty list counts as a failure; only the first ad is used and any
                // others are ignored.
                if (ads.isNullOrEmpty()) {
                    callback.onError()
                    return
                }
                val ad = ads[0]
                ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
                    override fun onAdClicked(view: View?, type: Int) {
                        callback.onAdClick()
                    }

                    override fun onAdShow(view: View?, type: Int) {
                        callback.onAdShow()
                    }

                    override fun onRenderFail(view: View?, msg: String?, code: Int) {
                        LogCatUtils.e("BannerAdManager", "Banner render fail: $code $msg")
                        callback.onError()
                    }

                    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                        // Old views are cleared first so the container holds only this banner; a
                        // null rendered view is reported as an error.
                        if (view != null) {
                            container.removeAllViews()
                            container.addView(view)
                            callback.onAdLoaded()
                        } else {
                            callback.onError()
                        }
                    }
                })
                // The context must be an Activity; any other Context throws ClassCastException
                // inside this load callback.
                ad.setDislikeCallback(context as Activity, object : TTAdDislike.DislikeInteractionCallback {
                    override fun onShow() {}
                    // Picking a dislike option removes the banner without notifying the callback.
                    override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                        container.removeAllViews()
                    }

                    override fun onCancel() {}
                })
                // The outcome arrives through onRenderSuccess or onRenderFail set above.
                ad.render()
            }
        })
    }
}
