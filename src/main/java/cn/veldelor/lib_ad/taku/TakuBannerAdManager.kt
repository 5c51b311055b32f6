/*
 * Keeps one banner view per placement id in a process-wide singleton and manages its life cycle.
 * loadBannerAd destroys any earlier view for the id, builds a sized view with a listener, and
 * registers it and attaches it to a container if one is given. It then starts loading. The
 * listener relays SDK events to the caller's callback. A close event runs removeBannerAd, which
 * detaches, destroys and unregisters the view.
 */
package cn.veldelor.lib_ad.taku

import android.content.Context
import android.view.ViewGroup
import cn.veldelor.lib_base.utils.LogCatUtils
import com.anythink.banner.api.ATBannerListener
import com.anythink.banner.api.ATBannerView
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError

class TakuBannerAdManager private constructor() {

    /**
     * Maps each placement id to its current view. An entry is overwritten on each load for that id
     * and is deleted only in removeBannerAd.
     */
    private val bannerViews = mutableMapOf<String, ATBannerView>()

    /**
     * 加载并展示 Banner 广告
     * @param context Context
     * @param placementId 广告位ID
     * @param container 可选的广告容器，如果传入则直接添加到容器中，否则需要手动添加到布局
     * @param width 广告宽度，默认使用屏幕宽度
     * @param height 广告高度，默认使用wrap_content
     * @param scenario 可选的广告场景
     * @param callback 广告事件回调
     */
    fun loadBannerAd(
        context: Context,
        placementId: String,
        container: ViewGroup? = null,
        width: Int = context.resources.displayMetrics.widthPixels,
        height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
        scenario: String? = null,
        callback: TakuBannerAdCallback
    ): ATBannerView {
        LogCatUtils.d(TAG, "开始加载 Banner 广告，placementId: $placementId, width: $width, height: $height")

        // 如果已经存在该 placementId 的 BannerView，先移除
        bannerViews[placementId]?.let { oldBannerView ->
            (oldBannerView.parent as? ViewGroup)?.removeView(oldBannerView)
            // The old view is destroyed here because its map entry is overwritten further down,
            // and nothing else in this class would reach it again.
            oldBannerView.destroy()
        }

        // 创建新的 BannerView
        val bannerView = ATBannerView(context).apply {
            // 设置广告位 ID
            setPlacementId(placementId)
            // 设置 BannerView 的布局参数
            layoutParams = ViewGroup.LayoutParams(width, height)
            // 设置本地扩展参数，传入广告宽高
            val localExtras = hashMapOf<String, Any>().apply {
                // With the defaults on a 1080-pixel-wide screen, this passes key_width 1080 and
                // key_height -2 (the WRAP_CONTENT constant), matching the layout params set above.
                put("key_width", width)
                put("key_height", height)
            }
            setLocalExtra(localExtras)
            // 可选：设置广告场景
            scenario?.let { setScenario(it) }
            // 设置广告事件监听器
            setBannerAdListener(object : ATBannerListener {
                override fun onBannerLoaded() {
                    LogCatUtils.d(TAG, "Banner 广告加载成功")
                    // The view is registered when created and again here, so removeBannerAd can
                    // release it whether or not the load succeeds.
                    bannerViews[placementId] = this@apply
                    // 如果提供了容器，直接添加到容器中
                    container?.let { parent ->
                        if (this@apply.parent == null) {
                            // The view was already added to the container before loadAd, so its
                            // parent is usually the container and neither branch runs. They
                            // reattach it only if it was detached or moved in the meantime.
                            parent.addView(this@apply)
                        } else if (this@apply.parent != parent) {
                            (this@apply.parent as? ViewGroup)?.removeView(this@apply)
                            parent.addView(this@apply)
                        }
                    }
                    callback.onAdLoaded()
                }

                override fun onBannerFailed(adError: AdError) {
                    LogCatUtils.e(TAG, "Banner 广告加载失败: ${adError.fullErrorInfo}")
                    // A failed load leaves the view registered and attached until removeBannerAd
                    // or the next load for this id.
                    callback.onError(adError.code, adError.desc)
                }

                override fun onBannerClicked(atAdInfo: ATAdInfo) {
                    LogCatUtils.d(TAG, "Banner 广告被点击")
                    callback.onAdClick(atAdInfo)
                }

                override fun onBannerShow(atAdInfo: ATAdInfo) {
                    LogCatUtils.d(TAG, "Banner 广告展示，平台: ${atAdInfo.networkName}, 广告位ID: ${atAdInfo.adsourceId}")
                    callback.onAdShow(atAdInfo)
                }

                override fun onBannerClose(atAdInfo: ATAdInfo) {
                    LogCatUtils.d(TAG, "Banner 广告关闭")
                    // Teardown runs before the callback, so when onAdClose is called the view is
                    // already detached, destroyed and out of the map.
                    removeBannerAd(placementId)
                    callback.onAdClose(atAdInfo)
                }

                override fun onBannerAutoRefreshed(atAdInfo: ATAdInfo) {
                    LogCatUtils.d(TAG, "Banner 广告自动刷新")
                    callback.onAdAutoRefresh(atAdInfo)
                }

                override fun onBannerAutoRefreshFail(adError: AdError) {
                    LogCatUtils.e(TAG, "Banner 广告自动刷新失败: ${adError.fullErrorInfo}")
                    callback.onAutoRefreshFail(adError.code, adError.desc)
                }
            })
            bannerViews[placementId] = this
            // 如果提供了容器，先添加到容器中
            container?.addView(this)
            // 加载广告
            loadAd()
        }
        return bannerView
    }

    /**
     * 移除 Banner 广告
     */
    fun removeBannerAd(placementId: String, container: ViewGroup? = null) {
        bannerViews[placementId]?.let { bannerView ->
            container?.removeView(bannerView) ?: (bannerView.parent as? ViewGroup)?.removeView(bannerView)
            bannerView.destroy()
            bannerViews.remove(placementId)
            LogCatUtils.d(TAG, "移除 Banner 广告，placementId: $placementId")
        }
    }

    companion object {
        private const val TAG = "TakeBannerAdManager"

        @Volatile
        private var instance: TakuBannerAdManager? = null

        /**
         * The volatile field is read without a lock and checked again inside synchronized, so
         * concurrent first calls create only one instance.
         */
        fun getInstance(): TakuBannerAdManager =
            instance ?: synchronized(this) {
                instance ?: TakuBannerAdManager().also { instance = it }
            }
    }
}
