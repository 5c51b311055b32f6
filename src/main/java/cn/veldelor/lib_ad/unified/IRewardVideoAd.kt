package cn.veldelor.lib_ad.unified

import android.app.Activity
import android.content.Context

/**
 * 激励视频广告统一接口
 * 定义激励视频（load / isReady / show / setListener）的统一 API
 */
interface IRewardVideoAd {

    /**
     * Step 1: 加载激励视频广告
     *
     * @param context   上下文
     * @param placementId 广告位 ID
     * @param userId    可选，透传给底层加载，默认空
     * @param extraData 可选，透传给底层加载，默认空
     * @param fullScreen 默认 false
     * @param callback  加载与播放回调
     */
    fun load(
        context: Context,
        placementId: String,
        userId: String? = null,
        extraData: String? = null,
        fullScreen: Boolean = false,
        callback: UnifiedAdCallback
    )

    /**
     * Step 2: 显示激励视频广告
     *
     * @param activity  调用该方法的 activity
     * @param placementId 传入显示目标 placementId
     * @param scenarioId 可选，透传给底层展示，默认空
     */
    fun show(activity: Activity, placementId: String, scenarioId: String? = null)


    /**
     * 设置业务回调
     *
     * @param callback 业务回调
     */
    fun setListener(callback: UnifiedAdCallback)

    /**
     * 判断指定广告位的激励视频是否已就绪
     *
     * @param placementId 广告位 ID
     * @return 广告是否已准备好
     */
    fun isReady(placementId: String): Boolean
}
