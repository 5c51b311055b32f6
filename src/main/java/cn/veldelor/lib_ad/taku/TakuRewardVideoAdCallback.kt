package cn.veldelor.lib_ad.taku

import com.anythink.core.api.ATAdInfo

/**
 * Taku激励视频广告回调接口
 */
interface TakuRewardVideoAdCallback {
    // 广告加载成功（可选实现）
    fun onAdLoaded() {}

    // 广告加载失败（必须实现）
    fun onError(code: String, message: String)

    // 广告展示（可选实现）
    fun onAdShow(adInfo: ATAdInfo) {}

    // 广告关闭（可选实现）
    fun onAdClose(adInfo: ATAdInfo) {}

    // 广告被点击（可选实现）
    fun onAdClick(adInfo: ATAdInfo) {}

    // 广告奖励（可选实现）
    fun onReward(adInfo: ATAdInfo) {}

    // 视频播放完成（可选实现）
    fun onVideoComplete(adInfo: ATAdInfo) {}

    // 视频播放失败（可选实现）
    fun onVideoError(adInfo: ATAdInfo, code: String, message: String) {}
}
