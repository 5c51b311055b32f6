/*
 * Runs one rewarded-ad session at a time. launch finds the Activity, checks eligibility and the
 * slot config, then either plays a preloaded ad or loads one behind a loading dialog, guarded by a
 * timeout or retry task on handler. sessionScene and sessionRequestId mark the live session, and
 * every async step stops once its requestId no longer matches. handleResult numbers each outcome,
 * keeps the latest and emits it on rewardResultFlow; the mark…HandledIfNew sets let each consumer
 * act on an event id once.
 */
package cn.zalvatec.koudai.main.ui.ad

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.fragment.app.DialogFragment
import cn.veldelor.lib_ad.PangleAdManager
import cn.veldelor.lib_ad.TakuAdManager
import cn.veldelor.lib_ad.config.AdSlotConfigManager
import cn.veldelor.lib_ad.config.AdSlotKey
import cn.veldelor.lib_ad.unified.AdPlatformRouter
import cn.veldelor.lib_ad.unified.UnifiedAdCallback
import cn.veldelor.lib_base.utils.AppEnvironmentUtil
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.main.ui.ad.api.AdRequestStatusTracker
import cn.zalvatec.koudai.main.ui.cash.dialogs.WatchVideoEarnDialog
import cn.zalvatec.koudai.main.utils.InitSdkManager
import cn.zalvatec.koudai.main.utils.track.AdTracker
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * 激励广告入口：资格校验（模拟器 → 当日上限 → 服务端 canShow）→ 加载（15 秒超时，重试一次）→ 拉起
 * [RewardAdActivity] 播放；每次会话的结果经 [rewardResultFlow] 发给各页面。
 */
object RewardAdManager {
    private const val TAG = "RewardAdManager"
    private const val LOAD_TIMEOUT_MS = 15_000L

    enum class AdScene {
        OTHER, WITHDRAWAL_SPEED, EARNINGS_PAGE, BUBBLE_TASK, VIDEO_TASK, UNLOCK_WITHDRAW_VIDEO, WITHDRAW,
        OPEN_TREASURE_CHEST, NEW_COMER_VIDEO_REWARD, NEW_COMER_CHECK_IN, LISTEN_CASH_CLAIM,
        SIGN_PROGRESS_DOUBLE_REWARD, NEW_COMER_GOLD_COIN_LARGE, LISTEN_EXTRA, DRINK_WATER_TASK
    }

    /** 一次激励广告的结果；[eventId] 由 [handleResult] 分配，页面据此去重。 */
    data class RewardResult(
        val success: Boolean,
        val scene: AdScene,
        val rewardAmount: Int = 0,
        val rewardName: String? = null,
        val ext: String? = null,
        val adKey: String? = null,
        val rmbEcpm: Double? = null,
        val publisherRevenue: Double? = null,
        val requestId: String? = null,
        val errorMsg: String? = null,
        /** 广告未展示就结束（被拦截、加载失败） */
        val incompleteCancel: Boolean = false,
        /** 加载中被取消或超时 */
        val cancelled: Boolean = false,
        val eventId: Long = 0L,
    ) {
        /** 广告没有展示过，不会再有奖励到账 */
        val isLoadError: Boolean get() = !success && (incompleteCancel || cancelled)
    }

    fun interface ResultListener {
        fun onResult(result: RewardResult)
    }

    /**
     * Runs the 15 s timeout and retry tasks on the main thread.
     */
    val handler = Handler(Looper.getMainLooper())

    /** The task that fires when the current load attempt has not answered in time. */
    var pendingRetryTask: Runnable? = null

    val resultListener = ResultListener { handleResult(it) }

    /**
     * There is no replay. A result emitted while nothing collects is lost, and once 16 undelivered
     * events back up behind a slow collector, tryEmit drops the new one. lastResult and
     * withdrawalSpeedReplay cover the first case.
     */
    private val results = MutableSharedFlow<RewardResult>(extraBufferCapacity = 16)
    val rewardResultFlow: SharedFlow<RewardResult> = results.asSharedFlow()

    private val scope = MainScope()
    /**
     * The first published result gets id 1, so an eventId of 0 means the result was never
     * published.
     */
    private val eventIds = AtomicLong()
    /**
     * Three separate sets let a global handler, the earn dialog and the withdrawal-speed UI each
     * claim the same event once.
     */
    private val globalHandled = ConcurrentHashMap.newKeySet<Long>()
    private val earnDialogHandled = ConcurrentHashMap.newKeySet<Long>()
    private val withdrawalSpeedHandled = ConcurrentHashMap.newKeySet<Long>()

    @Volatile
    private var lastResult: RewardResult? = null

    @Volatile
    private var withdrawalSpeedReplay = false

    /**
     * Set by launch and cleared by endAdSession; while it is set, launch ignores new calls.
     */
    @Volatile
    private var sessionScene: AdScene? = null
    private var sessionRequestId: String? = null
    /**
     * Holds the retryCount of the newest load attempt; the current() check below compares
     * callbacks against it.
     */
    private var attempt = 0
    private var loadingDialog: AdLoadingDialog? = null

    /**
     * 看激励视频。[rewardAmount] 为 -1 时取配置金额；[ext] 为任务 id，[targetIndex] 为补签/补卡的序号。
     * 会话进行中的再次调用被忽略。
     */
    fun launch(
        context: Context,
        adKey: String,
        scene: AdScene,
        rewardAmount: Int = -1,
        ext: String? = null,
        targetIndex: Int? = null
    ) {
        if (sessionScene != null) {
            LogCatUtils.d(TAG, "广告会话进行中，忽略: adKey=$adKey scene=$scene")
            return
        }
        // Walks the ContextWrapper chain to the first Activity. If none is found, launch returns
        // before any session state is set.
        val activity = generateSequence(context) { (it as? ContextWrapper)?.baseContext }
            .filterIsInstance<Activity>().firstOrNull() ?: return
        val requestId = AdRequestStatusTracker.generateRequestId()
        // Claimed before the suspension below, so a call arriving during the eligibility check is
        // already ignored.
        sessionScene = scene
        sessionRequestId = requestId
        scope.launch {
            val eligibility = evaluateAdRequestEligibility()
            if (eligibility != AdRequestEligibility.ALLOW) {
                LogCatUtils.d(TAG, "广告请求被拦截: eligibility=$eligibility adKey=$adKey")
                when (eligibility) {
                    AdRequestEligibility.EMULATOR -> {
                        AdTracker.trackEmulatorAdBlock(scene.name.lowercase(), adKey)
                        ToastUtils.showShort("当前设备暂不支持观看广告")
                    }
                    AdRequestEligibility.ABORT -> Unit
                    else -> ToastUtils.showShort("今日广告次数已达上限，明天再来吧")
                }
                // Every blocked case, including ABORT with no toast, ends the session and
                // publishes a failed result.
                fail(scene, adKey, requestId, eligibility.name)
                return@launch
            }
            val slot = AdSlotConfigManager.getAdSlotConfig(adKey)
                ?: AdSlotConfigManager.refresh().let { AdSlotConfigManager.getAdSlotConfig(adKey) }
            // If endAdSession ran during the suspension, this request is stale and stops without
            // publishing anything.
            if (requestId != sessionRequestId) return@launch
            val placementId = slot?.placementId()
            if (slot == null || placementId.isNullOrBlank()) {
                ToastUtils.showShort("广告位未配置")
                fail(scene, adKey, requestId, "广告位未配置")
                return@launch
            }
            val platform = AdPlatformRouter.normalizePlatform(slot.platform()) ?: "TAKU"
            // Only review-slot keys asking for the configured amount (-1) consume a launch coin.
            // Any other amount, including -1 for other keys, passes through unchanged.
            val amount = if (ReviewAdCoinHelper.isReviewAdKey(adKey) && rewardAmount == -1) {
                ReviewAdCoinHelper.consumeLaunchCoin()
            } else {
                rewardAmount
            }
            val adExt = RewardAdExtHelper.buildLaunchExt(adKey, placementId, amount, slot.taskKey(), ext, targetIndex)
            // A cached ad matching the placement, platform and ext is played directly, with no
            // loading dialog and no 15 s guard.
            if (RewardAdPreloader.canUseCachedAd(placementId, platform, adExt)) {
                RewardAdPreloader.onConsumed(adKey, placementId)
                RewardAdActivity.start(activity, placementId, "金币", amount, UserManager.getUserIdString(), adExt,
                    scene.name, adKey, platform, requestId, preloaded = true)
                return@launch
            }
            val startTime = SystemClock.elapsedRealtime()
            if (!activity.isFinishing) {
                loadingDialog = AdLoadingDialog(activity).apply {
                    setOnCancelListener(AdCancelListener(activity, scene, adKey, placementId, requestId, startTime))
                    show()
                }
            }
            // retryCount 0 marks the first attempt, and only that attempt schedules the guard
            // task.
            loadAdInternal(activity, placementId, adExt, amount, "金币", adKey, scene, requestId, 0, platform, startTime)
        }
    }

    /** 按场景同名的广告位看激励视频（如开宝箱）。 */
    fun showRewardAd(activity: Activity, scene: AdScene, onLaunched: () -> Unit) {
        // Falls back to the review-button slot when no AdSlotKey shares the scene's name.
        // onLaunched runs even when launch ignored the call.
        val adKey = AdSlotKey.entries.firstOrNull { it.name == scene.name }?.adKey
            ?: AdSlotKey.GOLD_COIN_REVIEW_BUTTON.adKey
        launch(activity, adKey, scene)
        onLaunched()
    }

    /**
     * One load attempt. The first one is given 15 s: a plain timeout when the SDK was ready, else a
     * retry ([AdLoadRetryTask]) after the SDK has been started again. SDK errors that mean "not
     * ready" (3002, GroMore -1) take the same retry at once.
     */
    fun loadAdInternal(
        activity: Activity,
        adCodeId: String,
        adPosition: String,
        adType: Int,
        tag: String,
        adKey: String,
        scene: AdScene,
        requestId: String,
        retryCount: Int,
        adSource: String,
        startTime: Long
    ) {
        // An attempt reached after the session ended does nothing.
        if (requestId != sessionRequestId) return
        // Once a later attempt records a different retryCount, callbacks from earlier attempts
        // fail the current() check.
        attempt = retryCount
        if (retryCount == 0) {
            val sdkReady = if (AdPlatformRouter.isGroMore(adSource)) {
                PangleAdManager.getInstance(activity).getTTAdManager() != null
            } else {
                TakuAdManager.getInstance(activity).isTakuReady
            }
            if (!sdkReady) InitSdkManager.reinitAdSdk()
            // If the SDK was ready, the task ends the load as a timeout; if not, it runs the retry
            // after the reinit. Either way it fires 15 s later unless onAdLoaded or endAdSession
            // removes it first.
            pendingRetryTask = (if (sdkReady) AdTimeoutTask(adSource, adCodeId, scene, requestId, startTime, activity, adKey)
            else AdLoadRetryTask(activity, adCodeId, adPosition, adType, tag, adKey, scene, requestId, retryCount, adSource))
                .also { handler.postDelayed(it, LOAD_TIMEOUT_MS) }
        }
        AdTracker.trackAdRequest(adSource, adCodeId, scene.name.lowercase(), requestId = requestId, taskType = adKey)
        // Evaluated when each callback fires, so a callback counts only if its session and attempt
        // are still current at that moment.
        val current = { requestId == sessionRequestId && attempt == retryCount }
        AdPlatformRouter.getRewardVideoAd(adSource).load(
            activity, adCodeId, UserManager.getUserId().toString(), adPosition, false,
            object : UnifiedAdCallback {
                override fun onAdLoaded() {
                    if (!current()) return
                    // Removes the pending timeout or retry, so it cannot end a session whose ad
                    // has already loaded.
                    cancelPendingTask()
                    AdTracker.trackAdFill(adSource, adCodeId, scene.name.lowercase(), true, requestId = requestId,
                        durationMs = SystemClock.elapsedRealtime() - startTime, fillStatus = "succeed")
                    reportAdRequestStatus(activity, scene, adKey, adCodeId, requestId, AdRequestStatusTracker.AdStatus.SUCCESS, startTime)
                    // endAdSession is not called here, so the session stays active after the
                    // player activity is started.
                    ensureLoadingDismissed()
                    RewardAdActivity.start(activity, adCodeId, tag, adType, UserManager.getUserIdString(), adPosition,
                        scene.name, adKey, adSource, requestId, ready = true)
                }

                override fun onError(code: String, message: String) {
                    if (!current()) return
                    AdDailyLimitGuard.onAdLoadError(code, message)
                    // Only on the first attempt, and only for code 3002 or for -1 from GroMore, is
                    // a retry posted at once after reinit. Every other error is tracked, reported,
                    // shown as a toast and ends the session.
                    if (retryCount == 0 && (code == "3002" || AdPlatformRouter.isGroMore(adSource) && code == "-1")) {
                        InitSdkManager.reinitAdSdk()
                        handler.post(AdLoadRetryTask(activity, adCodeId, adPosition, adType, tag, adKey, scene, requestId, retryCount, adSource))
                        return
                    }
                    AdTracker.trackAdFill(adSource, adCodeId, scene.name.lowercase(), false, errorCode = code, errorMsg = message,
                        requestId = requestId, durationMs = SystemClock.elapsedRealtime() - startTime, fillStatus = "no_fill")
                    reportAdRequestStatus(activity, scene, adKey, adCodeId, requestId,
                        AdRequestStatusTracker.mapSdkErrorToStatus(code, message), startTime, code, message)
                    ToastUtils.showShort(formatAdLoadErrorToast(code, message, adKey, adCodeId))
                    fail(scene, adKey, requestId, "广告加载失败[$code]：$message")
                }
            }
        )
    }

    /**
     * The session ends before the result is published, so a listener reacting to the failure can
     * call launch again at once. incompleteCancel makes isLoadError true.
     */
    private fun fail(scene: AdScene, adKey: String, requestId: String, reason: String) {
        endAdSession()
        handleResult(RewardResult(false, scene, adKey = adKey, errorMsg = reason, incompleteCancel = true, requestId = requestId))
    }

    /**
     * Removing a task that already ran is harmless, and the field is cleared either way.
     */
    private fun cancelPendingTask() {
        pendingRetryTask?.let { handler.removeCallbacks(it) }
        pendingRetryTask = null
    }

    fun reportAdRequestStatus(
        activity: Activity,
        scene: AdScene,
        adKey: String,
        adCodeId: String,
        requestId: String,
        status: AdRequestStatusTracker.AdStatus,
        startTime: Long,
        errorCode: String? = null,
        errorMsg: String? = null,
        extra: Map<String, Any?>? = null
    ) {
        AdRequestStatusTracker.reportRewardAdLoad(
            context = activity, scene = scene, adKey = adKey, codeId = adCodeId, requestId = requestId,
            adStatus = status, durationMs = SystemClock.elapsedRealtime() - startTime,
            errorCode = errorCode, errorMessage = errorMsg, extra = extra
        )
    }

    /** 结束当前会话：之后到达的加载回调与超时任务都不再生效。 */
    fun endAdSession() {
        // Clearing sessionRequestId is what makes in-flight load callbacks and suspended launch
        // steps stop.
        sessionScene = null
        sessionRequestId = null
        cancelPendingTask()
        ensureLoadingDismissed()
    }

    fun isAdSessionActive(): Boolean = sessionScene != null

    fun isPending(scene: AdScene): Boolean = sessionScene == scene

    fun ensureLoadingDismissed() {
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
        loadingDialog = null
    }

    /**
     * 发布结果。[showIncompleteToast]：广告已展示但未看完就关闭时提示看完整视频。
     */
    fun handleResult(result: RewardResult, showIncompleteToast: Boolean = false) {
        // Every call numbers the result anew (1, 2, 3 …), replacing any eventId it carried.
        val event = result.copy(eventId = eventIds.incrementAndGet())
        // Stored before emitting, so peekLastRewardResult already returns it when a collector
        // reacts.
        lastResult = event
        // Only a successful WITHDRAWAL_SPEED result arms the replay; failures leave the flag
        // unchanged.
        if (event.scene == AdScene.WITHDRAWAL_SPEED && event.success) withdrawalSpeedReplay = true
        LogCatUtils.d(TAG, "激励广告结果: $event")
        if (showIncompleteToast) ToastUtils.showIncompleteVideoWatchToast()
        results.tryEmit(event)
    }

    fun peekLastRewardResult(): RewardResult? = lastResult

    /**
     * add returns true only the first time an id is seen, so the first caller wins; ids are never
     * removed.
     */
    fun markGlobalRewardHandledIfNew(eventId: Long): Boolean = globalHandled.add(eventId)

    fun markEarnDialogHandledIfNew(eventId: Long): Boolean = earnDialogHandled.add(eventId)

    fun markWithdrawalSpeedUiHandledIfNew(eventId: Long): Boolean = withdrawalSpeedHandled.add(eventId)

    fun isWithdrawalSpeedEventHandled(eventId: Long): Boolean = eventId in withdrawalSpeedHandled

    /** 提速广告成功后页面若未在前台收到结果，回到前台时补发一次（仅页面仍在等待时）。 */
    fun consumePendingWithdrawalSpeedReplay(awaiting: Boolean): Boolean {
        // Returns true once per armed flag, and only when the page is awaiting. For example, a
        // success arms it, the first awaiting call returns true and clears it, and a second call
        // returns false.
        if (!awaiting || !withdrawalSpeedReplay) return false
        withdrawalSpeedReplay = false
        return true
    }

    fun consumeWithdrawalSpeedReplayIfIdle(awaiting: Boolean) {
        // A page that is no longer waiting drops the pending replay, so it is not delivered later.
        if (!awaiting) withdrawalSpeedReplay = false
    }

    /** 看完激励视频后的领取弹窗：可再看一次审核位广告。 */
    fun showReceiveCoinDialog(scene: AdScene): DialogFragment {
        // The amount comes from the latest result of any scene; a null or negative amount gives 0.
        val amount = lastResult?.rewardAmount?.coerceAtLeast(0) ?: 0
        return WatchVideoEarnDialog.newInstance(amount.toLong()).apply {
            setOnWatchVideoClickListener {
                // activity is the dialog's host and is null once detached, in which case nothing
                // launches. The next ad uses the review-button slot with the same scene.
                activity?.let { launch(it, AdSlotKey.GOLD_COIN_REVIEW_BUTTON.adKey, scene) }
            }
        }
    }

    /**
     * Only the daily-limit code gets its own text; every other code gets the generic retry text.
     */
    fun formatAdLoadErrorHint(code: String, message: String): String =
        if (AdDailyLimitGuard.isLimitError(code)) "今日广告已看完，明天再来吧" else "广告加载失败，请稍后再试"

    /**
     * Debug builds show the raw code, message, adKey and placementId; other builds get the
     * user-facing hint.
     */
    fun formatAdLoadErrorToast(code: String, message: String, adKey: String?, placementId: String?): String =
        if (AppEnvironmentUtil.isDebug()) "广告加载失败[$code] $message\nadKey=$adKey placementId=$placementId"
        else formatAdLoadErrorHint(code, message)
}
