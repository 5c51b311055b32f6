/*
 * Wraps the Taku SDK reward video ad in one process-wide instance. loadRewardVideoAd builds a new
 * ATRewardVideoAd, stores it with its placement, attaches a revenue logger and the shared
 * listener, sets local extras and starts loading. showRewardVideoAd later shows whichever ad was
 * stored last, but only if the SDK reports it ready, so a load must come first. Listener events
 * are logged and passed to the callback field, which each load replaces, so only the most recent
 * caller hears them.
 */
package cn.veldelor.lib_ad.taku

import android.app.Activity
import android.content.Context
import cn.veldelor.lib_base.utils.AppEnvironmentUtil
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.ToastUtils
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATAdRevenueListener
import com.anythink.core.api.ATShowConfig
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.rewardvideo.api.ATRewardVideoListener

/**
 * 激励视频广告管理器（基于 TakuSDK）
 */
class TakuRewardVideoAdManager private constructor() {
    companion object {
        private const val TAG = "TakuRewardVideoAdManager"

        @Volatile
        private var instance: TakuRewardVideoAdManager? = null

        /**
         * The first read skips the lock; the second read inside synchronized ensures two racing
         * threads still create only one instance.
         */
        fun getInstance(): TakuRewardVideoAdManager {
            return instance ?: synchronized(this) {
                instance ?: TakuRewardVideoAdManager().also { instance = it }
            }
        }
    }

    /**
     * Replaced on every load, so loading again drops the earlier ad object and show only sees the
     * newest one.
     */
    internal var rewardVideoAd: ATRewardVideoAd? = null
    /**
     * Read by every listener event; setCallback or a new load swaps it, so events still arriving
     * from an earlier ad go to the newest callback.
     */
    @Volatile
    private var callback: TakuRewardVideoAdCallback? = null

    fun setCallback(callback: TakuRewardVideoAdCallback) { this.callback = callback }
    /**
     * Only read by the not-ready warning, to compare the placement that was loaded with the one
     * asked for.
     */
    internal var lastPlacementId: String? = null

    /**
     * @param userId 用户 ID，非空时透传至广告平台 user_id
     * @param userCustomData 扩展字段，非空时透传至 user_custom_data
     */
    fun loadRewardVideoAd(
        context: Context,
        placementId: String,
        userId: String? = null,
        userCustomData: String? = null,
        callback: TakuRewardVideoAdCallback
    ) {
        LogCatUtils.d(TAG, "开始加载激励视频广告，placementId: $placementId")
        this.callback = callback

        val ad = ATRewardVideoAd(context, placementId)
        rewardVideoAd = ad
        lastPlacementId = placementId
        ad.apply {
            setAdRevenueListener(object : ATAdRevenueListener {
                override fun onAdRevenuePaid(adInfo: ATAdInfo?) {
                    LogCatUtils.d(TAG, "激励视频广告收入: $adInfo")
                }
            })
            // The same adListener object is attached to every ad this manager creates.
            setAdListener(adListener)
            // ad_orientation is always sent; the user keys below are added only when given.
            val extraMap = hashMapOf<String, Any>(
                "ad_orientation" to 1
            )
            // Null or blank values are dropped, so "  " adds no user_id key at all.
            val safeUserId = userId?.takeIf { it.isNotBlank() }
            if (safeUserId != null) {
                extraMap["user_id"] = safeUserId
            }
            val safeCustomData = userCustomData?.takeIf { it.isNotBlank() }
            if (safeCustomData != null) {
                extraMap["user_custom_data"] = safeCustomData
            }
            // Extras are set before load() is called.
            setLocalExtra(extraMap)
            load()
        }
    }

    fun showRewardVideoAd(activity: Activity, placementId: String, showCustomExt: String? = null) {
        val ad = rewardVideoAd
        // False while loading is unfinished or after it failed, and also when no load was ever
        // made.
        if (ad != null && ad.isAdReady()) {
            val scenarioId = "reward_video_ad_scenario"
            // Blank values are dropped here, but the debug toast below still shows the raw
            // argument.
            val safeShowCustomExt = showCustomExt?.takeIf { it.isNotBlank() }
            val builder = ATShowConfig.Builder().scenarioId(scenarioId)
            if (AppEnvironmentUtil.isDebug()) {
                ToastUtils.showLong("本地参数：$showCustomExt")
            }
            if (safeShowCustomExt != null) {
                builder.showCustomExt(safeShowCustomExt)
            }
            val showConfig = builder.build()
            ad.show(activity, showConfig)
            LogCatUtils.d(
                TAG,
                "显示激励视频广告，placementId: $placementId, scenarioId: ${showConfig.scenarioId}, showCustomExt: ${showConfig.showCustomExt}"
            )
        } else {
            // No callback is invoked here, so the caller gets no signal beyond this log.
            LogCatUtils.w(
                TAG,
                "激励视频广告未准备好，placementId: $placementId loaded=$lastPlacementId"
            )
        }
    }

    /**
     * Maps each SDK event to the matching callback hook; if no callback is set, events are only
     * logged.
     */
    private val adListener = object : ATRewardVideoListener {
        override fun onRewardedVideoAdLoaded() {
            LogCatUtils.d(TAG, "激励视频广告加载成功")
            callback?.onAdLoaded()
        }

        override fun onRewardedVideoAdFailed(error: AdError) {
            LogCatUtils.e(TAG, "激励视频广告加载失败: ${error.fullErrorInfo}")
            callback?.onError(error.code, error.desc)
        }

        override fun onRewardedVideoAdPlayStart(adInfo: ATAdInfo) {
            LogCatUtils.d(TAG, "激励视频广告开始播放，平台: ${adInfo.networkName}, 广告位ID: ${adInfo.adsourceId}")
            callback?.onAdShow(adInfo)
        }

        override fun onRewardedVideoAdPlayEnd(adInfo: ATAdInfo) {
            LogCatUtils.d(TAG, "激励视频广告播放结束")
            callback?.onVideoComplete(adInfo)
        }

        // Playback failure goes to onVideoError with the ad info, separate from the load failure
        // reported through onError.
        override fun onRewardedVideoAdPlayFailed(error: AdError, adInfo: ATAdInfo) {
            LogCatUtils.e(TAG, "激励视频广告播放失败: ${error.fullErrorInfo}")
            callback?.onVideoError(adInfo, error.code, error.desc)
        }

        override fun onRewardedVideoAdClosed(adInfo: ATAdInfo) {
            LogCatUtils.d(TAG, "激励视频广告关闭")
            callback?.onAdClose(adInfo)
        }

        override fun onReward(adInfo: ATAdInfo) {
            LogCatUtils.d(TAG, "激励视频广告奖励发放")
            callback?.onReward(adInfo)
        }

        override fun onRewardedVideoAdPlayClicked(adInfo: ATAdInfo) {
            LogCatUtils.d(TAG, "激励视频广告被点击")
            callback?.onAdClick(adInfo)
        }
    }
}
