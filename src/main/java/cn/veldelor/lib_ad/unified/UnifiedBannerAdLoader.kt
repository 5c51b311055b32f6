package cn.veldelor.lib_ad.unified

import android.content.Context
import android.view.ViewGroup
import cn.veldelor.lib_ad.config.AdSlotConfig
import cn.veldelor.lib_ad.config.AdSlotConfigManager

/**
 * 统一横幅广告加载器
 *
 * ## 功能说明
 * 统一管理横幅广告的加载，支持 Taku 和 GroMore 两种平台。
 *
 * ## 主要功能
 * - 支持 Taku/GroMore 两种广告平台加载
 * - 通过 AdSlotConfig 或 AdKey 获取广告配置
 * - 统一管理广告加载和展示流程
 *
 * ## 使用方式
 * ### 1. 使用 AdKey 加载（标准方式）
 * ```java
 * String adKey = "high_price_commodity"; // 广告位 Key
 * UnifiedBannerAdLoader.load(
 *     this,
 *     adKey,
 *     bannerContainer,
 *     dpToPx(375), // 宽度（dp 转 px）
 *     dpToPx(64),   // 高度（dp 转 px）
 *     "banner", // tag（可选）
 *     new UnifiedBannerCallback() {
 *         @Override
 *         public void onAdShow() {
 *             // 广告显示
 *         }
 *         @Override
 *         public void onAdClick() {
 *             // 广告点击
 *         }
 *         @Override
 *         public void onAdClose() {
 *             // 广告关闭
 *         }
 *         @Override
 *         public void onAdExpose() {
 *             // 广告曝光
 *         }
 *         @Override
 *         public void onAdDestroy() {
 *             // 广告销毁
 *         }
 *         @Override
 *         public void onError() {
 *             // 加载失败
 *         }
 *     }
 * );
 * ```
 *
 * ### 2. 使用配置对象加载
 * ```java
 * AdSlotConfig config = AdSlotConfigManager.getAdSlotConfig(adKey);
 * boolean success = UnifiedBannerAdLoader.load(
 *     this,
 *     config,
 *     bannerContainer,
 *     dpToPx(375),
 *     dpToPx(64),
 *     "banner",
 *     callback
 * );
 * ```
 *
 * ## 注意事项
 * 1. 配置为空或广告位 ID 为空时回调 onError() 并返回 false
 * 2. 平台为 GROMORE 时使用 GroMore 加载，其余情况使用 Taku 加载
 */
object UnifiedBannerAdLoader {

    /**
     * 加载横幅广告（AdSlotConfig）
     *
     * @param context Context 上下文
     * @param config AdSlotConfig 广告位配置（从 AdSlotConfigManager 获取，可为 null）
     * @param adContainer ViewGroup 广告容器
     * @param width int 广告宽度（px）
     * @param height int 广告高度（px）
     * @param tag String 广告标签（用于区分不同位置，可选）
     * @param callback UnifiedBannerCallback 统一广告回调
     * @return boolean 是否开始加载（true 表示开始加载，false 表示配置无效）
     *
     * ## 参数说明
     * - `width` 和 `height` 单位为像素（px）
     * - `tag` 用于区分不同位置的广告，可为 null
     */
    @JvmStatic
    fun load(
        context: Context,
        config: AdSlotConfig?,
        adContainer: ViewGroup,
        width: Int,
        height: Int,
        tag: String? = null,
        callback: UnifiedBannerCallback
    ): Boolean {
        // A null config, a null placement id and a blank one all take the same path: onError() is
        // called once and false is returned, so callers never see both a false result and a silent
        // failure.
        val adKey = config?.placementId
        if (config == null || adKey == null || adKey.isBlank()) {
            callback.onError()
            return false
        }

        // The platform string is normalized before routing so that the match on "GROMORE" sees one
        // canonical spelling.
        val type = AdPlatformRouter.normalizePlatform(config.platform)
        // Normalizing a second time leaves an already normalized value unchanged only if
        // normalizePlatform is idempotent; routing uses this second result.
        val normalizedType = AdPlatformRouter.normalizePlatform(type)

        // Only an exact "GROMORE" goes to GroMore; every other value, including unknown or empty
        // platforms, falls through to Taku.
        when (normalizedType) {
            "GROMORE" -> GroMoreBannerAdImpl.getInstance()
                .load(context, adKey, adContainer, width, height, tag, callback)
            else -> TakuBannerAdImpl.getInstance()
                .load(context, adKey, adContainer, width, height, tag, callback)
        }
        // True means a load was handed to a platform, not that an ad loaded; load success or
        // failure arrives later through the callback.
        return true
    }

    /**
     * 加载横幅广告（AdKey）
     *
     * @param context Context 上下文
     * @param adKey String 广告位 Key
     * @param adContainer ViewGroup 广告容器
     * @param width int 广告宽度（px）
     * @param height int 广告高度（px）
     * @param tag String 广告标签（用于区分不同位置，可选）
     * @param callback UnifiedBannerCallback 统一广告回调
     * @return boolean 是否开始加载（true 表示开始加载，false 表示配置无效）
     *
     * ## 参数说明
     * - `width` 和 `height` 单位为像素（px）
     * - `tag` 用于区分不同位置的广告，可为 null
     */
    @JvmStatic
    fun load(
        context: Context,
        adKey: String,
        adContainer: ViewGroup,
        width: Int,
        height: Int,
        tag: String? = null,
        callback: UnifiedBannerCallback
    ): Boolean {
        // A key with no config yields null here, which the overload above turns into onError() and
        // false.
        val config = AdSlotConfigManager.getAdSlotConfig(adKey)
        return load(context, config, adContainer, width, height, tag, callback)
    }
}
