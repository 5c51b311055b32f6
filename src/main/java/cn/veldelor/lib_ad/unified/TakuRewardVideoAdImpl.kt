/*
 * Adapts the Taku reward video manager to IRewardVideoAd. load, show and setListener pass through
 * to TakuRewardVideoAdManager, and each ATAdInfo that Taku reports is turned into a UnifiedAdInfo
 * before it reaches the caller's UnifiedAdCallback. load attaches a callback to that request,
 * while setListener hands the manager a new wrapper for later events. isReady reads the manager's
 * lastPlacementId and rewardVideoAd, so its answer depends on which placement was loaded last. One
 * shared instance comes from getInstance.
 */
package cn.veldelor.lib_ad.unified

import android.app.Activity
import android.content.Context
import cn.veldelor.lib_ad.taku.TakuRewardVideoAdCallback
import cn.veldelor.lib_ad.taku.TakuRewardVideoAdManager
import cn.veldelor.lib_base.utils.LogCatUtils
import com.anythink.core.api.ATAdInfo

/**
 * 激励视频 Taku 实现：内部委托给 TakuRewardVideoAdManager
 */
class TakuRewardVideoAdImpl private constructor() : IRewardVideoAd {

    private val manager = TakuRewardVideoAdManager.getInstance()

    override fun load(
        context: Context,
        placementId: String,
        userId: String?,
        extraData: String?,
        fullScreen: Boolean,
        callback: UnifiedAdCallback
    ) {
        // userId and extraData are handed over as given, and the anonymous callback built here
        // belongs to this load call. Each Taku event goes to the same-named unified method with
        // converted info.
        manager.loadRewardVideoAd(
            context,
            placementId,
            userId,
            extraData,
            object : TakuRewardVideoAdCallback {
                override fun onAdLoaded() {
                    callback.onAdLoaded()
                }

                override fun onError(code: String, message: String) {
                    callback.onError(code, message = message)
                }

                override fun onAdClick(adInfo: ATAdInfo) {
                    callback.onAdClick(adInfo.toUnifiedAdInfo())
                }

                override fun onAdShow(adInfo: ATAdInfo) {
                    callback.onAdShow(adInfo.toUnifiedAdInfo())
                }

                // Taku passes adInfo first, but the unified method takes code and message first,
                // so the arguments are reordered.
                override fun onVideoError(adInfo: ATAdInfo, code: String, message: String) {
                    callback.onVideoError(code, message, adInfo.toUnifiedAdInfo())
                }

                override fun onAdClose(adInfo: ATAdInfo) {
                    callback.onAdClose(adInfo.toUnifiedAdInfo())
                }

                override fun onReward(adInfo: ATAdInfo) {
                    callback.onReward(adInfo.toUnifiedAdInfo())
                }

                override fun onVideoComplete(adInfo: ATAdInfo) {
                    callback.onVideoComplete(adInfo.toUnifiedAdInfo())
                }
            }
        )
    }

    override fun show(activity: Activity, placementId: String, scenarioId: String?) {
        manager.showRewardVideoAd(activity, placementId, scenarioId)
    }

    /**
     * Gives the manager a fresh wrapper around callback through setCallback. It starts no request,
     * so it affects only events that the manager reports afterwards.
     */
    override fun setListener(callback: UnifiedAdCallback) {
        manager.setCallback(object : TakuRewardVideoAdCallback {
            override fun onAdLoaded() {
                callback.onAdLoaded()
            }

            override fun onError(code: String, message: String) {
                callback.onError(code, message)
            }

            override fun onAdClick(adInfo: ATAdInfo) {
                callback.onAdClick(adInfo.toUnifiedAdInfo())
            }

            override fun onAdShow(adInfo: ATAdInfo) {
                callback.onAdShow(adInfo.toUnifiedAdInfo())
            }

            override fun onVideoError(adInfo: ATAdInfo, code: String, message: String) {
                callback.onVideoError(code, message, adInfo.toUnifiedAdInfo())
            }

            override fun onAdClose(adInfo: ATAdInfo) {
                callback.onAdClose(adInfo.toUnifiedAdInfo())
            }

            override fun onReward(adInfo: ATAdInfo) {
                callback.onReward(adInfo.toUnifiedAdInfo())
            }

            override fun onVideoComplete(adInfo: ATAdInfo) {
                callback.onVideoComplete(adInfo.toUnifiedAdInfo())
            }
        })
        // The log tag names the manager class. The placement shown is whatever the manager
        // recorded last, and it can be null before any load.
        LogCatUtils.d(
            "TakuRewardVideoAdManager",
            "切换 Taku 业务 callback（placementId=${manager.lastPlacementId}）"
        )
    }

    /**
     * Returns false when the manager last loaded a different placement: with lastPlacementId "a",
     * isReady("b") is false without checking the ad. When lastPlacementId is null or equals the
     * argument, the result is the ad's isAdReady, and a null rewardVideoAd gives false.
     */
    override fun isReady(placementId: String): Boolean {
        val inputOrStored = manager.lastPlacementId
        return if (inputOrStored != null && inputOrStored != placementId) false
        else manager.rewardVideoAd?.isAdReady == true
    }

    companion object {
        /**
         * Same double-checked singleton as the banner implementation: one instance, published
         * through a volatile field.
         */
        @Volatile
        private var impl: TakuRewardVideoAdImpl? = null
        fun getInstance(): TakuRewardVideoAdImpl {
            return impl ?: synchronized(this) {
                impl ?: TakuRewardVideoAdImpl().also { impl = it }
            }
        }
    }
}
