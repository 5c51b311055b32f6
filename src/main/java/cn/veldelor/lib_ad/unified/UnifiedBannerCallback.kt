package cn.veldelor.lib_ad.unified

/**
 * 统一横幅广告回调接口
 *
 * ## 功能说明
 * 定义横幅广告生命周期回调方法。
 *
 * ## 回调方法说明
 * 1. 基础回调：
 *    - `onAdShow()`: 广告显示
 *    - `onAdClick()`: 广告点击
 *    - `onAdClose()`: 广告关闭
 *    - `onAdExpose()`: 广告曝光
 *    - `onAdDestroy()`: 广告销毁
 *    - `onError()`: 加载失败
 *
 * 2. 可选回调（默认空实现）：
 *    - `onAdLoaded()`: 广告加载成功
 *    - `onAdShow(info)`: 广告显示（包含广告信息）
 *    - `onAdClick(info)`: 广告点击（包含广告信息）
 *    - `onAdClose(info)`: 广告关闭（包含广告信息）
 *    - `onAdAutoRefresh(info)`: 广告自动刷新成功
 *    - `onAutoRefreshFail(code, message)`: 广告自动刷新失败
 */
@Suppress("unused")
interface UnifiedBannerCallback {

    // ==================== 基础回调 ====================

    /**
     * 广告显示
     */
    fun onAdShow()

    /**
     * 广告点击
     */
    fun onAdClick()

    /**
     * 广告关闭
     */
    fun onAdClose()

    /**
     * 广告曝光
     */
    fun onAdExpose()

    /**
     * 广告销毁
     */
    fun onAdDestroy()

    /**
     * 加载失败
     *
     * ## 说明
     * - 不提供错误码和错误信息
     */
    fun onError()

    // ==================== 可选回调（默认空实现） ====================

    /**
     * 广告加载成功（可选）
     */
    fun onAdLoaded() {
    }

    /**
     * 广告显示（包含广告信息，可选）
     *
     * @param adInfo UnifiedAdInfo 广告信息
     */
    fun onAdShow(adInfo: UnifiedAdInfo) {
    }

    /**
     * 广告点击（包含广告信息，可选）
     *
     * @param adInfo UnifiedAdInfo 广告信息
     */
    fun onAdClick(adInfo: UnifiedAdInfo) {
    }

    /**
     * 广告关闭（包含广告信息，可选）
     *
     * @param adInfo UnifiedAdInfo 广告信息
     */
    fun onAdClose(adInfo: UnifiedAdInfo) {
    }

    /**
     * 广告自动刷新成功（可选）
     *
     * @param adInfo UnifiedAdInfo 新广告信息
     */
    fun onAdAutoRefresh(adInfo: UnifiedAdInfo) {
    }

    /**
     * 广告自动刷新失败（可选）
     *
     * @param code String 错误码
     * @param message String 错误信息
     */
    fun onAutoRefreshFail(code: String, message: String) {
    }
}
