/*
 * Loads one banner express ad per placement id through the mediation SDK, adds its rendered view
 * to the caller's container and reports results through UnifiedBannerCallback. load waits until
 * PangleAdManager is ready and then calls loadInternal, which finds an Activity, converts the size
 * to dp and requests a banner. Its listeners then render the ad and attach the view. Three maps
 * keyed by placement id hold the shared state: the loaded ad with its container, the ids that have
 * a request in flight, and a generation counter. Both remove and each new load raise that counter,
 * so callbacks from an older request are ignored.
 */
package cn.veldelor.lib_ad.unified

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import cn.veldelor.lib_ad.PangleAdManager
import cn.veldelor.lib_base.utils.LogCatUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot

class GroMoreBannerAdImpl private constructor() : IBannerAd {

    /**
     * Keeps the container the ad was loaded for, so destroyBanner can still clear it when the
     * caller passes no container.
     */
    private data class BannerHolder(
        val ad: TTNativeExpressAd,
        val container: ViewGroup?
    )

    private val bannerAds = mutableMapOf<String, BannerHolder>()
    /**
     * While an id is in this set, another loadInternal for it returns without calling the
     * callback. The id is cleared on error, stale result, render result, show and remove.
     */
    private val loadingPlacementIds = mutableSetOf<String>()
    /** 加载代次，防旧回调复活 */
    private val loadGenerations = mutableMapOf<String, Int>()

    companion object {
        @Volatile
        private var instance: GroMoreBannerAdImpl? = null

        fun getInstance(): GroMoreBannerAdImpl =
            instance ?: synchronized(this) {
                instance ?: GroMoreBannerAdImpl().also { instance = it }
            }
    }

    override fun load(
        context: Context,
        placementId: String,
        container: ViewGroup?,
        widthPx: Int,
        heightPx: Int,
        scenarioId: String?,
        callback: UnifiedBannerCallback
    ) {
        // Only the manager gets the application context; the original context goes on to
        // loadInternal, which must find an Activity inside it.
        val appContext = context.applicationContext
        val pm = PangleAdManager.getInstance(appContext)
        pm.awaitReadyAsync { ready ->
            if (!ready) {
                callback.onError()
                return@awaitReadyAsync
            }
            loadInternal(
                context,
                pm,
                placementId,
                container,
                widthPx,
                heightPx,
                scenarioId,
                callback,
                0
            )
        }
    }

    override fun remove(placementId: String, adContainerGroup: ViewGroup?) {
        // Raising the generation makes every pending load, render or retry callback compare
        // unequal and drop out. For example, a load started at generation 1 whose onRenderSuccess
        // arrives after remove set 2 attaches nothing. Clearing the loading id lets a new load
        // start at once.
        loadingPlacementIds.remove(placementId)
        val gen = (loadGenerations[placementId] ?: 0) + 1
        loadGenerations[placementId] = gen
        val hadEntry = bannerAds.containsKey(placementId)
        destroyBanner(placementId, adContainerGroup)
        LogCatUtils.d("GroMoreBannerAd", "移除 GroMore Banner，placementId=$placementId hadLoadedAd=$hadEntry")
    }

    /**
     * Any exception from destroy is swallowed. The passed container is cleared if given, otherwise
     * the one stored with the ad. With no stored ad, only the passed container is cleared.
     */
    private fun destroyBanner(placementId: String, adContainerGroup: ViewGroup?) {
        val holder = bannerAds.remove(placementId)
        holder?.let {
            runCatching { it.ad.destroy() }
            (adContainerGroup ?: it.container)?.removeAllViews()
        } ?: adContainerGroup?.removeAllViews()
    }

    internal fun loadInternal(
        context: Context,
        pangleManager: PangleAdManager,
        placementId: String,
        container: ViewGroup?,
        widthPx: Int,
        heightPx: Int,
        scenarioId: String?,
        callback: UnifiedBannerCallback,
        retryCount: Int
    ) {
        // Follows baseContext through ContextWrapper layers until it finds an Activity; a
        // non-wrapper ends the chain, and then onError is reported.
        val activity = generateSequence(context) { (it as? ContextWrapper)?.baseContext }
            .filterIsInstance<Activity>().firstOrNull() ?: run {
            callback.onError()
            return
        }
        if (widthPx <= 0 || heightPx <= 0) {
            callback.onError()
            return
        }
        val ttAdManager = pangleManager.getAdManager() ?: run {
            callback.onError()
            return
        }
        // add returns false when a load for this id is already running, so the duplicate is
        // dropped with no callback.
        if (!loadingPlacementIds.add(placementId)) {
            LogCatUtils.d("GroMoreBannerAd", "GroMore Banner 正在加载，跳过重复请求 placementId=$placementId")
            return
        }
        // The generation is raised before the previous banner is destroyed, so callbacks still
        // queued from earlier requests become stale.
        val generation = (loadGenerations[placementId] ?: 0) + 1
        loadGenerations[placementId] = generation
        destroyBanner(placementId, container)

        // The express size is in dp and the image size in px. For example, 1080x180 px at density
        // 3.0 becomes 360x60 dp.
        val density = activity.resources.displayMetrics.density
        val widthDp = widthPx / density
        val heightDp = heightPx.coerceAtLeast(1) / density
        LogCatUtils.d(
            "GroMoreBannerAd",
            "开始加载 GroMore Banner placementId=$placementId size=${widthPx}x${heightPx} px (${widthDp}x${heightDp} dp)"
        )
        val ttAdNative: TTAdNative = ttAdManager.createAdNative(activity)

        val adSlotBuilder = AdSlot.Builder()
            .setCodeId(placementId)
            .setImageAcceptedSize(
                /* imageWidth = */ widthPx,
                /* imageHeight = */ heightPx.coerceAtLeast(1)
            )
            .setExpressViewAcceptedSize(widthDp, heightDp)
        val mediationAdSlotBuilder = MediationAdSlot.Builder()
            .setBidNotify(true)
        mediationAdSlotBuilder.setExtraObject(
            "show_adn_load_error_detail",
            true
        )
        adSlotBuilder.setMediationAdSlot(mediationAdSlotBuilder.build())

        ttAdNative.loadBannerExpressAd(
            adSlotBuilder.build(), object : TTAdNative.NativeExpressAdListener {
                override fun onError(code: Int, message: String?) {
                    // A stale error returns without touching the loading set, because remove or a
                    // newer load now owns that state.
                    if (generation != loadGenerations[placementId]) return
                    loadingPlacementIds.remove(placementId)
                    LogCatUtils.e("GroMoreBannerAd", "GroMore Banner 加载失败: code=$code, msg=$message")
                    // 840040: 聚合配置未就绪，重试
                    if (code == 840040 && retryCount < 2) {
                        // Retries happen only while retryCount is 0 or 1, so a placement gets at
                        // most three attempts. The loading id was cleared above so the retried
                        // loadInternal can add it again. The generation is checked again after the
                        // 2 s delay, so a remove during the wait cancels the retry.
                        val delayMs = 2000L
                        LogCatUtils.w("GroMoreBannerAd", "840040 聚合配置未就绪，${delayMs}ms 后重试 (${retryCount + 1}/2)")
                        Handler(Looper.getMainLooper()).postDelayed({
                            if (generation == loadGenerations[placementId]) BannerRetryTask(
                                this@GroMoreBannerAdImpl,
                                context,
                                pangleManager,
                                placementId,
                                container,
                                widthPx,
                                heightPx,
                                scenarioId,
                                callback,
                                retryCount
                            ).run()
                        }, delayMs
                        )
                        return
                    }
                    val msg = "$code".toString()
                    // Any other code, or 840040 after the retries run out, gives onError; the code
                    // and message only go to the log.
                    callback.onError()
                }

                override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>?) {
                    // A result for an outdated request is destroyed in full and never stored or
                    // shown.
                    if (generation != loadGenerations[placementId]) {
                        ads?.forEach { runCatching { it.destroy() } }
                        loadingPlacementIds.remove(placementId)
                        return
                    }
                    val ad = ads?.firstOrNull() ?: run {
                        loadingPlacementIds.remove(placementId)
                        callback.onError()
                        return
                    }
                    // The ad is stored before rendering, so remove can destroy it while the render
                    // is still pending. The loading id stays set until a render or show outcome
                    // arrives.
                    bannerAds[placementId] = BannerHolder(ad, container)

                    ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
                        override fun onAdClicked(view: View?, type: Int) {
                            // Clicks have no generation check, and the built info is discarded.
                            buildUnifiedInfo(ad, placementId)  // 仅派生单一 UnifiedAdInfo
                            callback.onAdClick()
                        }

                        override fun onAdShow(view: View?, type: Int) {
                            if (generation != loadGenerations[placementId]) return
                            loadingPlacementIds.remove(placementId)
                            val info = buildUnifiedInfo(ad, placementId)  // 仅派生单一 UnifiedAdInfo
                            callback.onAdShow()
                        }

                        override fun onRenderFail(view: View?, msg: String?, code: Int) {
                            if (generation != loadGenerations[placementId]) return
                            loadingPlacementIds.remove(placementId)
                            // A failed render destroys the stored ad and clears the container
                            // before reporting the error.
                            destroyBanner(placementId, container)
                            LogCatUtils.e("GroMoreBannerAd", "GroMore Banner 渲染失败: code=$code, msg=$msg")
                            callback.onError()
                        }

                        override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                            // 异步复核：途中若已被 remove()，generation 不匹配，不能把下发的广告 view 贴到容器上。
                            if (generation != loadGenerations[placementId]) return
                            loadingPlacementIds.remove(placementId)
                            // 优先使用 onRenderSuccess 返回的 view；若为 null 则用 getExpressAdView() 兜底
                            val adView = view ?: ad.expressAdView
                            if (adView == null) {
                                destroyBanner(placementId, container)
                                callback.onError()
                                return
                            }
                            if (view == null) {
                                LogCatUtils.d("GroMoreBannerAd", "GroMore Banner onRenderSuccess view=null，已通过 getExpressAdView 获取 placementId=$placementId")
                            }
                            // With a null container nothing is attached, yet onAdLoaded is still
                            // reported.
                            container?.removeAllViews()
                            container?.addView(
                                adView, ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                            )
                            LogCatUtils.d("GroMoreBannerAd", "GroMore Banner 渲染成功 placementId=$placementId")
                            callback.onAdLoaded()
                        }
                    })

                    ad.setDislikeCallback(
                        activity,
                        object : TTAdDislike.DislikeInteractionCallback {
                            override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                                // remove raises the generation first, so later callbacks of this
                                // ad are ignored; then onAdClose is reported.
                                remove(placementId, container)
                                val info = buildUnifiedInfo(ad, placementId)  // 仅派生单一 UnifiedAdInfo
                                callback.onAdClose()
                            }

                            override fun onCancel() {}
                            override fun onShow() {}
                        }
                    )

                    // render must come after the listener is set, because its outcome arrives
                    // through onRenderSuccess or onRenderFail.
                    ad.render()
                }
            })
    }

    /**
     * Holds the arguments of the failed attempt and calls loadInternal again with retryCount + 1.
     */
    private class BannerRetryTask(
        private val impl: GroMoreBannerAdImpl,
        private val activity: Context,
        private val pangleAdManager: PangleAdManager,
        private val placementId: String,
        private val adContainerGroup: ViewGroup?,
        private val widthInPixels: Int,
        private val heightInPixels: Int,
        private val scenarioId: String?,
        private val listener: UnifiedBannerCallback,
        private val retryCount: Int
    ) : Runnable {
        override fun run() {
            impl.loadInternal(
                activity,
                pangleAdManager,
                placementId,
                adContainerGroup,
                widthInPixels,
                heightInPixels,
                scenarioId,
                listener,
                retryCount + 1
            )
        }
    }

    /**
     * 将 SDK 信息包装为 [UnifiedAdInfo]，供 Banner 的 onAdShow / onAdClick / onAdClose 回调使用。
     * 不修改 SDK 对象。
     */
    private fun buildUnifiedInfo(ad: TTNativeExpressAd, placementId: String): UnifiedAdInfo {
        // channel comes from sdkName, then customSdkName, else null. adUnitId falls back to
        // placementId. parseEcpm divides by 100000, so "250000" gives 2.5, and null or unparseable
        // text gives 0.0. The request id fills two fields.
        val showEcpm = ad.mediationManager?.showEcpm
        val channel = showEcpm?.sdkName?.takeIf { it.isNotBlank() }
            ?: showEcpm?.customSdkName?.takeIf { it.isNotBlank() }
        val adUnitId = showEcpm?.slotId?.takeIf { it.isNotBlank() } ?: placementId
        val cpm = GroMoreEcpmConverter.parseEcpm(showEcpm?.ecpm)
        val realReqId = showEcpm?.requestId
        val rsInfo = ad.mediaExtraInfo?.get("rs_info")?.toString()?.takeIf { it.isNotBlank() }
        return UnifiedAdInfo(
            channel,
            adUnitId,
            realReqId,
            cpm,
            realReqId,
            rmbEncEcpmInfo = rsInfo,
            raw = ad
        )
    }
}
