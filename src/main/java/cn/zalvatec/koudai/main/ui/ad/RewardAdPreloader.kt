/*
 * Preloads reward-video ads into the GroMore engine's cache before they are shown. It covers three
 * kinds of request: plain quota slots, the review-button slot keyed by coin tier, and bubble tasks
 * keyed by task id. The public entry points check the preload switch and login, then launch on a
 * main-thread scope. Each path resolves the slot config, drops non-GroMore or blank placements,
 * skips anything already cached, sets the cache quota and hands off to executePreloadLoad, which
 * loads, reports and releases. The inFlightKeys and reportedSuccessKeys sets are shared across all
 * paths; onConsumed and clear reset them.
 */
package cn.zalvatec.koudai.main.ui.ad

import android.content.Context
import android.os.SystemClock
import cn.veldelor.lib_ad.AdExtBuilder
import cn.veldelor.lib_ad.config.AdPreloadSwitch
import cn.veldelor.lib_ad.config.AdSlotCacheQuota
import cn.veldelor.lib_ad.config.AdSlotConfigManager
import cn.veldelor.lib_ad.config.AdSlotKey
import cn.veldelor.lib_ad.unified.AdPlatformRouter
import cn.veldelor.lib_ad.unified.GroMoreRewardVideoAdImpl
import cn.veldelor.lib_ad.unified.UnifiedAdCallback
import cn.veldelor.lib_base.utils.AppEnvironmentUtil
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.main.ui.ad.api.AdRequestStatusTracker
import cn.zalvatec.koudai.main.utils.track.AdTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/**
 * 每个广告槽位的缓存额度（quota）统一由 [AdSlotCacheQuota] 管理。
 * 预加载开关：[AdPreloadSwitch]。
 */
object RewardAdPreloader {

    private const val TAG = "RewardAdPreloader"
    /**
     * Resolved once; warm and warmAfterClose send this key to the coin-tier review path instead of
     * warmSingle.
     */
    private val reviewAdKey: String = AdSlotKey.GOLD_COIN_REVIEW_BUTTON.adKey

    /**
     * Maps a placement to an ext; canUseCachedAd compares the requested ext against it for
     * non-GroMore engines, and onConsumed and clear drop entries.
     */
    private val extByPlacementId = ConcurrentHashMap<String, String>()

    /** 默认预加载的广告位列表，由 [AdSlotCacheQuota] 提供。 */
    private val defaultAdKeys: List<String> = AdSlotCacheQuota.getAutoPreloadAdKeys()

    /**
     * SupervisorJob keeps one failed preload coroutine from cancelling its siblings;
     * Main.immediate runs the launched block at once when already on the main thread.
     */
    private val preloadScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Holds a plain adKey (warmSingle), "adKey|review|coin" or "adKey|bubble|taskId"; a failed add
     * means that request is already running, so every early return must remove the key it added.
     */
    internal val inFlightKeys = ConcurrentHashMap.newKeySet<String>()

    /** 已上报预加载成功的 placement|ext，防止 onAdLoaded 回调触发多次導致重复上报。 */
    private val reportedSuccessKeys = ConcurrentHashMap.newKeySet<String>()

    /**
     * Both the global switch and the daily-limit guard must allow it; load errors are fed to that
     * guard in executePreloadLoad.
     */
    private fun isPreloadEnabled(): Boolean {
        return AdPreloadSwitch.isEnabled() && !AdDailyLimitGuard.isLimited()
    }

    /**
     * Positional bridge to showPreloadToastIfDebug: label becomes function, adCodeId becomes
     * placementId, code becomes requestId.
     */
    fun showPreloadToast(success: Boolean, label: String, adKey: String, adCodeId: String, code: String, message: String) =
        showPreloadToastIfDebug(success, label, adKey, adCodeId, code, message)

    /**
     * Debug builds only. A failure with requestId "r1" and message "m" yields the status line,
     * adKey and placementId lines, then "[r1] m"; blank ids are left out. Callers in this object
     * pass a null requestId, so their failure toasts show no message line.
     */
    internal fun showPreloadToastIfDebug(
        success: Boolean,
        function: String,
        adKey: String? = null,
        placementId: String? = null,
        requestId: String? = null,
        message: String? = null
    ) {
        if (!AppEnvironmentUtil.isDebug) return
        val status = if (success) "预加载成功" else "预加载失败"
        val sb = StringBuilder()
        sb.append("$status($function)")
        adKey?.takeIf { it.isNotBlank() }?.let { sb.append("\nadKey=$it") }
        placementId?.takeIf { it.isNotBlank() }?.let { sb.append("\nplacementId=$it") }
        if (!success && !requestId.isNullOrBlank()) {
            sb.append("\n[$requestId] ${message.orEmpty()}")
        }
        ToastUtils.showLong(sb.toString())
    }

    private fun reportPreloadStatus(
        context: Context,
        adKey: String,
        placementId: String,
        requestId: String,
        function: String,
        status: AdRequestStatusTracker.AdStatus,
        loadStartMs: Long,
        errorCode: String? = null,
        errorMessage: String? = null,
        extraFields: Map<String, Any?> = emptyMap()
    ) {
        // elapsedRealtime is monotonic, so start 1000 and now 1450 gives 450 ms; the clamp keeps
        // the duration from going negative.
        val durationMs = (SystemClock.elapsedRealtime() - loadStartMs).coerceAtLeast(0L)
        AdRequestStatusTracker.reportRewardAdPreload(
            context = context,
            adKey = adKey,
            codeId = placementId,
            requestId = requestId,
            functionName = function,
            adStatus = status,
            durationMs = durationMs,
            errorCode = errorCode,
            errorMessage = errorMessage,
            extra = extraFields
        )
    }

    /**
     * Shared load step for all preload paths. onFinally runs after an eligibility or account
     * rejection and after each loaded or error callback, so callers use it to release their
     * in-flight key. onLoaded and onError carry the caller-specific toasts and logs.
     */
    private suspend fun executePreloadLoad(
        reportContext: Context,
        loadContext: Context,
        adKey: String,
        placementId: String,
        platform: String?,
        ext: String?,
        userId: String,
        function: String,
        extraFields: Map<String, Any?> = emptyMap(),
        onLoaded: () -> Unit,
        onError: (String, String) -> Unit,
        onFinally: () -> Unit
    ) {
        // Eligibility is checked here at load time, not by the callers; an emulator result is
        // additionally sent to AdTracker before skipping.
        val eligibility = evaluateAdRequestEligibility()
        if (eligibility != AdRequestEligibility.ALLOW) {
            if (eligibility == AdRequestEligibility.EMULATOR) {
                AdTracker.trackEmulatorAdBlock(adKey, adKey, AdTracker.RequestType.PRELOAD, platform, placementId)
            }
            LogCatUtils.d(TAG, "广告请求资格校验未通过，跳过预加载: eligibility=$eligibility adKey=$adKey function=$function")
            onFinally.invoke()
            return
        }
        // The caller captured userId before launching; if the logged-in user changed since, the ad
        // is not loaded for the new account.
        if (userId != UserManager.getUserId().toString()) {
            LogCatUtils.d(TAG, "账号已变化，跳过预加载: adKey=$adKey function=$function")
            onFinally.invoke()
            return
        }
        // One requestId and start time per load tie the later success or error report together and
        // give its duration.
        val requestId = AdRequestStatusTracker.generateRequestId()
        val loadStartMs = SystemClock.elapsedRealtime()
        // Placement "p1" with a null ext gives "p1|". Removing it before a new load lets this load
        // report success once again.
        val reportKey = "$placementId|${ext.orEmpty()}"
        reportedSuccessKeys.remove(reportKey)
        val engine = AdPlatformRouter.getRewardVideoAd(platform)
        engine.load(
            loadContext, placementId, userId, ext, true,
            object : UnifiedAdCallback {
                override fun onAdLoaded() {
                    // add returns false when this placement|ext was already reported, so repeated
                    // onAdLoaded calls report once until an error, onConsumed, clear or a new load
                    // removes the key.
                    if (reportedSuccessKeys.add(reportKey)) {
                        reportPreloadStatus(
                            context = reportContext,
                            adKey = adKey,
                            placementId = placementId,
                            requestId = requestId,
                            function = function,
                            status = AdRequestStatusTracker.AdStatus.SUCCESS,
                            loadStartMs = loadStartMs,
                            extraFields = extraFields
                        )
                    } else {
                        LogCatUtils.d(TAG, "跳过重复 preload success 上报: function=$function placementId=$placementId")
                    }
                    // finally makes onFinally release the in-flight key even if onLoaded throws.
                    try {
                        onLoaded.invoke()
                    } finally {
                        onFinally.invoke()
                    }
                }

                override fun onError(errorCode: String, errorMessage: String) {
                    // The guard sees the error code first so later isPreloadEnabled checks can
                    // reflect a daily limit; clearing the report key lets a later success be
                    // reported.
                    AdDailyLimitGuard.onAdLoadError(errorCode, errorMessage)
                    reportedSuccessKeys.remove(reportKey)
                    reportPreloadStatus(
                        context = reportContext,
                        adKey = adKey,
                        placementId = placementId,
                        requestId = requestId,
                        function = function,
                        status = AdRequestStatusTracker.mapSdkErrorToStatus(errorCode, errorMessage),
                        loadStartMs = loadStartMs,
                        errorCode = errorCode,
                        errorMessage = errorMessage,
                        extraFields = extraFields
                    )
                    try {
                        onError.invoke(errorCode, errorMessage)
                    } finally {
                        onFinally.invoke()
                    }
                }
            }
        )
    }

    /**
     * Warms one plain slot under the adKey itself as the in-flight key; missing config,
     * non-GroMore platform, blank placement or an existing cache entry each release the key and
     * stop.
     */
    private suspend fun warmSingle(context: Context, adKey: String) {
        if (!inFlightKeys.add(adKey)) return
        val slot = AdSlotConfigManager.getAdSlotConfig(adKey)
        if (slot == null) {
            LogCatUtils.d(TAG, "跳过预加载，配置未就绪: $adKey")
            inFlightKeys.remove(adKey)
            return
        }
        val platform = AdPlatformRouter.normalizePlatform(slot.platform())
        if (!AdPlatformRouter.isGroMore(platform)) {
            LogCatUtils.d(TAG, "跳过预加载，非 GroMore 位: $adKey platform=$platform")
            inFlightKeys.remove(adKey)
            return
        }
        val placementId = slot.placementId()
        if (placementId.isNullOrBlank()) {
            inFlightKeys.remove(adKey)
            return
        }
        // The cache check and the load both use this ext, built with index -1 and the slot's task
        // key, so the cache entry is keyed by it.
        val ext = RewardAdExtHelper.buildLaunchExt(slot.scene(), placementId, -1,
            slot.taskKey())
        val gropmore = AdPlatformRouter.getRewardVideoAd(platform)
        if (gropmore is GroMoreRewardVideoAdImpl) {
            if (gropmore.isCached(placementId, ext)) {
                LogCatUtils.d(TAG, "已缓存，跳过重复预加载: $adKey")
                inFlightKeys.remove(adKey)
                return
            }
            // The quota is applied per adKey before loading, so the engine knows how many ads to
            // keep for this slot.
            gropmore.setQuota(AdSlotCacheQuota.getQuota(adKey), adKey)
        }
        val userId = UserManager.getUserId().toString()
        LogCatUtils.d(TAG, "开始预加载 GroMore: adKey=$adKey placementId=$placementId quota=${AdSlotCacheQuota.getQuota(adKey)}")
        // onLoaded and onError are no-ops here; only reporting and the in-flight release in
        // onFinally take effect.
        executePreloadLoad(
            reportContext = context,
            loadContext = context,
            adKey = adKey,
            placementId = placementId,
            platform = platform,
            ext = ext,
            userId = userId,
            function = "RewardAdPreloader.warmSingle",
            onLoaded = { Unit },
            onError = { _, _ -> Unit },
            onFinally = { inFlightKeys.remove(adKey) }
        )
    }

    /**
     * Review preloading warms only the next coin tier with quota 1; a null or non-positive tier
     * means there is nothing to warm.
     */
    private suspend fun warmReviewNextInternal(context: Context) {
        val nextCoin = AdSlotConfigManager.peekNextCoin()
        if (nextCoin == null || nextCoin <= 0) {
            LogCatUtils.d(TAG, "跳过 review 预加载，下一档金币为空")
            return
        }
        LogCatUtils.d(TAG, "review 只预热下一档: coinMount=$nextCoin quota=1")
        warmReviewWithCoinInternal(context, nextCoin, 1)
    }

    private suspend fun warmReviewWithCoinInternal(context: Context, coinMount: Int, prefetchQuota: Int? = null) {
        val adKey = reviewAdKey
        val inFlightKey = "$adKey|review|$coinMount"
        // Keyed per tier: adKey "k" and coin 50 give "k|review|50", so different tiers may load at
        // once but the same tier only once; onConsumed(adKey) does not clear this composite key.
        if (!inFlightKeys.add(inFlightKey)) return
        val slot = AdSlotConfigManager.getAdSlotConfig(adKey)
        if (slot == null) {
            LogCatUtils.d(TAG, "跳过 review 预加载，配置未就绪")
            inFlightKeys.remove(inFlightKey)
            return
        }
        val platform = AdPlatformRouter.normalizePlatform(slot.platform())
        if (!AdPlatformRouter.isGroMore(platform)) {
            LogCatUtils.d(TAG, "跳过 review 预加载，非 GroMore")
            inFlightKeys.remove(inFlightKey)
            return
        }
        val placementId = slot.placementId()
        if (placementId.isNullOrBlank()) { inFlightKeys.remove(inFlightKey); return }
        // coinMount is part of the ext, so each tier is cached and checked separately.
        val ext = AdExtBuilder.build(adSlot = slot.scene(), adSlotId = placementId,
            coinMount = coinMount)
        val userId = UserManager.getUserId().toString()
        // An explicit quota wins over the slot quota; both callers in this object pass 1.
        val quota = prefetchQuota ?: AdSlotCacheQuota.getQuota(adKey)
        LogCatUtils.d(TAG, "开始预加载 review: coinMount=$coinMount quota=$quota")
        val engine = AdPlatformRouter.getRewardVideoAd(platform)
        if (engine is GroMoreRewardVideoAdImpl) {
            if (engine.isCached(placementId, ext)) {
                LogCatUtils.d(TAG, "review 已缓存，跳过: coinMount=$coinMount")
                inFlightKeys.remove(inFlightKey)
                return
            }
            engine.setQuota(quota, adKey)
        }
        executePreloadLoad(
            reportContext = context,
            loadContext = context,
            adKey = adKey,
            placementId = placementId,
            platform = platform,
            ext = ext,
            userId = userId,
            function = "RewardAdPreloader.warmReviewWithCoinInternal",
            extraFields = mapOf("coinMount" to coinMount),
            onLoaded = {
                showPreloadToastIfDebug(true, "预加载成功", adKey, placementId, null, null)
                LogCatUtils.d(TAG, "review 预加载成功: coinMount=$coinMount")
            },
            onError = { errorCode, errorMessage ->
                showPreloadToastIfDebug(false, "预加载失败", adKey, placementId, null, errorMessage)
                LogCatUtils.d(TAG, "review 预加载失败: coinMount=$coinMount error=$errorMessage")
            },
            onFinally = { inFlightKeys.remove(inFlightKey) }
        )
    }

    /**
     * Releases the plain adKey in-flight entry. With a non-blank placement it also drops that
     * placement's stored ext and reported keys: prefix "p1|" removes "p1|" and "p1|abc" but not
     * "p10|x".
     */
    fun onConsumed(adKey: String, placementId: String? = null) {
        inFlightKeys.remove(adKey)
        val placement = placementId?.takeIf { it.isNotBlank() } ?: return
        extByPlacementId.remove(placement)
        val prefix = "$placement|"
        reportedSuccessKeys.removeIf { key -> key.startsWith(prefix) }
    }

    /**
     * All keys are warmed one after another in a single coroutine. The review key takes the
     * next-tier path; other keys need a positive quota and must not be the withdrawal-speed slot.
     * The application context keeps the coroutine from holding an Activity.
     */
    fun warm(context: Context, adKeys: List<String> = defaultAdKeys) {
        if (!isPreloadEnabled()) return
        if (!UserManager.isLoggedIn()) return
        val appContext = context.applicationContext
        preloadScope.launch {
            for (adKey in adKeys) {
                if (adKey == reviewAdKey) warmReviewNextInternal(appContext)
                else if (AdSlotCacheQuota.getQuota(adKey) > 0 &&
                    adKey != AdSlotKey.GOLD_COIN_REVIEW_BUTTON.adKey &&
                    adKey != AdSlotKey.WITHDRAWAL_SPEED.adKey) warmSingle(appContext, adKey)
            }
        }
    }

    /**
     * Only the review slot is re-warmed after an ad closes; the login check happens inside
     * warmReviewAll, and other keys are only logged.
     */
    fun warmAfterClose(context: Context, adKey: String?, ext: String?) {
        if (!isPreloadEnabled()) return
        if (adKey.isNullOrBlank()) return
        if (adKey == reviewAdKey) warmReviewAll(context)
        else LogCatUtils.d(TAG, "关广告不补拉: $adKey")
    }

    fun warmBubble(context: Context, adKey: String, taskId: String, coinMount: Int) {
        if (!isPreloadEnabled()) return
        if (!UserManager.isLoggedIn()) return
        if (AdSlotCacheQuota.getQuota(adKey) <= 0) return
        // The in-flight key is added before launching, so a second call for the same taskId
        // returns at once even before the first coroutine runs.
        val inFlightKey = "$adKey|bubble|$taskId"
        if (!inFlightKeys.add(inFlightKey)) return
        val appContext = context.applicationContext
        preloadScope.launch {
            val slot = AdSlotConfigManager.getAdSlotConfig(adKey)
            if (slot == null) {
                LogCatUtils.d(TAG, "跳过气泡预加载，配置未就绪: $adKey")
                inFlightKeys.remove(inFlightKey)
                return@launch
            }
            val platform = AdPlatformRouter.normalizePlatform(slot.platform())
            if (!AdPlatformRouter.isGroMore(platform)) {
                LogCatUtils.d(TAG, "跳过气泡预加载，非 GroMore: $adKey")
                inFlightKeys.remove(inFlightKey)
                return@launch
            }
            val placementId = slot.placementId()
            if (placementId.isNullOrBlank()) { inFlightKeys.remove(inFlightKey); return@launch }
            val gropmore = AdPlatformRouter.getRewardVideoAd(platform)
            // taskId and coinMount are part of the ext, so each bubble task and amount is cached
            // separately.
            val ext = AdExtBuilder.build(adSlot = slot.scene(), adSlotId = placementId,
                taskId = taskId, coinMount = coinMount)
            if (gropmore is GroMoreRewardVideoAdImpl) {
                if (gropmore.isCached(placementId, ext)) {
                    LogCatUtils.d(TAG, "气泡已缓存，跳过: taskId=$taskId")
                    inFlightKeys.remove(inFlightKey)
                    return@launch
                }
                gropmore.setQuota(AdSlotCacheQuota.getQuota(adKey), adKey)
            }
            val userId = UserManager.getUserId().toString()
            LogCatUtils.d(TAG, "开始预加载气泡: adKey=$adKey taskId=$taskId coinMount=$coinMount")
            executePreloadLoad(
                reportContext = appContext,
                loadContext = appContext,
                adKey = adKey,
                placementId = placementId,
                platform = platform,
                ext = ext,
                userId = userId,
                function = "RewardAdPreloader.warmBubble",
                extraFields = mapOf("taskId" to taskId, "coinMount" to coinMount),
                onLoaded = {
                    showPreloadToastIfDebug(true, "预加载成功", adKey, placementId, null, null)
                    LogCatUtils.d(TAG, "气泡预加载成功: taskId=$taskId")
                },
                onError = { errorCode, errorMessage ->
                    showPreloadToastIfDebug(false, "预加载失败", adKey, placementId, null, errorMessage)
                    LogCatUtils.d(TAG, "气泡预加载失败: taskId=$taskId error=$errorMessage")
                },
                onFinally = { inFlightKeys.remove(inFlightKey) }
            )
        }
    }

    /**
     * Only the next coin tier is warmed, through warmReviewNextInternal.
     */
    fun warmReviewAll(context: Context) {
        if (!isPreloadEnabled()) return
        if (!UserManager.isLoggedIn()) return
        val appContext = context.applicationContext
        preloadScope.launch { warmReviewNextInternal(appContext) }
    }

    /** 预热指定金币档位的 review 广告。 */
    fun warmReviewWithCoin(context: Context, coinMount: Int) {
        if (!isPreloadEnabled()) return
        if (!UserManager.isLoggedIn()) return
        // Non-positive amounts are ignored; the requested tier is warmed with quota 1.
        if (coinMount <= 0) return
        val appContext = context.applicationContext
        preloadScope.launch { warmReviewWithCoinInternal(appContext, coinMount, 1) }
    }

    /**
     * Checks only the preload switch, not the daily limit. GroMore answers from its cache keyed by
     * placement and ext. Other engines must be ready for the placement, and when the ext needs a
     * task id or index it must match the stored ext; otherwise any ready ad is accepted.
     */
    fun canUseCachedAd(placementId: String, adPlatform: String?, ext: String?): Boolean {
        if (!AdPreloadSwitch.isEnabled()) return false
        if (placementId.isBlank()) return false
        if (AdPlatformRouter.isGroMore(adPlatform)) {
            val engine = AdPlatformRouter.getRewardVideoAd(adPlatform)
            return if (engine is GroMoreRewardVideoAdImpl) engine.isCached(placementId, ext)
            else false
        }
        val engine = AdPlatformRouter.getRewardVideoAd(adPlatform)
        if (!engine.isReady(placementId)) return false
        return if (RewardAdExtHelper.extRequiresTaskIdOrIndex(ext))
            RewardAdExtHelper.extMatches(extByPlacementId[placementId], ext)
        else true
    }

    /**
     * Empties all three local sets and the GroMore singleton's loaded, loading and pending
     * collections, after which any preload can start again.
     */
    fun clear() {
        inFlightKeys.clear()
        reportedSuccessKeys.clear()
        extByPlacementId.clear()
        val engine = GroMoreRewardVideoAdImpl.instance
        engine.loadedAds.clear()
        engine.loadingAds.clear()
        engine.pendingAds.clear()
        LogCatUtils.d("GroMoreRewardVideoAd", "GroMore 缓存池已清空")
    }
}
