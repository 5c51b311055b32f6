/*
 * Runs one rewarded-video session: it reads the launch extras, shows an ad the SDK already holds
 * or loads one in-page, hides its loading shell while the SDK's full-screen ad plays, and hands
 * the outcome to RewardAdManager. Ad events arrive through the UnifiedAdCallback built by
 * buildAdCallback, and most paths split on AdPlatformRouter.isGroMore: GroMore closes go through
 * scheduleDelayedClose, other platforms through processAdClose. onPause, onResume and
 * onWindowFocusChanged detect the return from the ad screen and post timeout tasks on the
 * main-thread handler. Shared flags such as sessionEnded, closing and adShown turn repeated or
 * late callbacks into no-ops.
 */
package cn.zalvatec.koudai.main.ui.ad

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.activity.addCallback
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import cn.veldelor.lib_ad.config.AdSlotConfigManager
import cn.veldelor.lib_ad.config.AdSlotKey
import cn.veldelor.lib_ad.unified.AdPlatformRouter
import cn.veldelor.lib_ad.unified.GroMoreRewardVideoAdImpl
import cn.veldelor.lib_ad.unified.IRewardVideoAd
import cn.veldelor.lib_ad.unified.UnifiedAdCallback
import cn.veldelor.lib_ad.unified.UnifiedAdInfo
import cn.veldelor.lib_base.AudioPlayerManager
import cn.veldelor.lib_base.PlayerState
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.AppEnvironmentUtil
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.UserManager
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ActivityRewardAdBinding
import cn.zalvatec.koudai.main.ui.ad.api.AdPlaybackTracker
import cn.zalvatec.koudai.main.ui.ad.api.AdRequestStatusTracker
import cn.zalvatec.koudai.main.utils.InitSdkManager
import cn.zalvatec.koudai.main.utils.track.AdTracker
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * 激励广告界面
 *
 * 播放激励广告，用户观看完成后给与奖励
 */
class RewardAdActivity : BaseActivity<ActivityRewardAdBinding, ViewModel>() {

    /**
     * Assigned in readIntentExtras, which initView runs before handleLaunch, and replaced during
     * the SDK retry in onError. Any access before readIntentExtras throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rewardVideoAd: IRewardVideoAd
    /**
     * When blank, loadRewardAd shows a toast and finishes instead of requesting, and
     * reportAdLoadStatus skips reporting.
     */
    private var placementId: String = ""
    private var rewardName: String = "奖励"
    /**
     * readIntentExtras overwrites this default, yielding -1 when the extra is absent. The value is
     * passed unchanged into the success result built by buildResult.
     */
    private var rewardAmount: Int = 1
    private var ext: String? = null
    private var scene: String? = null
    private var adKey: String? = null
    /**
     * Normalised through AdPlatformRouter before use. Its isGroMore check picks the show, listener
     * and close branches, and the onError retry can replace it.
     */
    private var platform: String? = null
    /**
     * Carried into every tracker call and every RewardResult so the reports of one request can be
     * matched.
     */
    private var requestId: String = ""

    /**
     * elapsedRealtime recorded in onAdShow. Zero means the ad never appeared; onPause, onResume,
     * fallbackToInPageLoad and finishWithResult all use showTime > 0 as the "ad was opened" test.
     */
    private var showTime: Long = 0L
    /**
     * Used as the network name for close, click and complete tracking when the callback's adInfo
     * has none.
     */
    private var showNetworkName: String? = null
    /** 广告是否已展示（onAdShow） */
    private var adShowing = false
    /** 当前会话是否已向上层返回过结果 */
    private var sessionEnded = false
    /** 是否已收到 onReward */
    private var rewarded = false
    /** 最近一次 onReward 的广告信息 */
    private var lastRewardInfo: UnifiedAdInfo? = null
    /**
     * Every task is posted to and removed from this main-looper handler, so the flags are read and
     * written only on the UI thread.
     */
    internal val handler = Handler(Looper.getMainLooper())

    // 埋点去重标记
    private var requestStarted = false
    /**
     * Each tracking flag is set once and never cleared in this class. requestStarted becomes true
     * only when loadRewardAd tracks a request, so a fill event is reported only after a tracked
     * request.
     */
    private var fillReported = false
    private var closeRecorded = false
    private var rewardRecorded = false

    // ====== 延迟关闭相关 ======
    /** 是否已由延迟关闭调度触发 finish */
    private var closeFromReward = false
    /** 延迟关闭是否已调度 */
    private var rewardHandled = false
    /**
     * Holds the RewardAdDelayedAction posted by scheduleDelayedClose. cancelDelayedClose removes
     * it from the handler together with delayedCloseTask.
     */
    private var delayedCloseRunnable: Runnable? = null
    /**
     * This class only clears it. It is otherwise reached through the focusWaitTask delegate.
     */
    private var delayedCloseTask: RewardAdDelayedAction? = null
    /** 非 GroMore 关闭时投递的收尾任务 */
    private var pendingCloseTask: RewardAdDelayedAction? = null
    /** 是否经由延迟关闭流程结束 */
    private var returnCompleted = false
    /** 是否已上报成功结果；null 表示尚未上报 */
    private var rewardResultReported: Boolean? = null
    /**
     * Regenerated on every readIntentExtras call. It ties together the enter, show, click,
     * complete and exit playback reports of one launch.
     */
    private var playSessionId: String = ""

    /** 是否以预加载标记启动 */
    private var preloaded = false

    /** 兜底超时任务 */
    private var fallbackTask: RewardAdTimeoutTask? = null
    /** 进入时音频是否在播放，退出后据此恢复 */
    private var resumeAudio = !true
    private var audioPlayerManager: AudioPlayerManager? = null

    /**
     * Counts SDK re-initialisation retries. shouldRetryAdLoad allows a retry only while this is 0,
     * so each instance retries at most once.
     */
    private var retries = 0
    /** 下次 onResume 时展示广告 */
    private var wantShow = !true
    /**
     * elapsedRealtime taken when a load starts. Zero makes requestElapsedMs and reportAdLoadStatus
     * report a null duration.
     */
    private var loadStartTime = 0L
    /** 广告展示后页面进入过后台 */
    private var awaitingReturn = !true
    /** 关闭流程已调度 */
    private var closing = !true
    /** SDK show 已发起 */
    private var adShown = false
    /** 返回前台后的延时检查任务 */
    private var watchdogTask: RewardAdTimeoutTask? = null

    // The names under which the posted tasks (RewardAdDelayedAction, RewardAdTimeoutTask) and the back
    // handler (UiCallbackDispatcher) reach this page's close state.
    internal var closeDispatchTask: Runnable? by ::delayedCloseRunnable
    /**
     * Delegating to ::field makes each read and write go straight to the private field, so a task
     * that clears focusWaitTask also clears delayedCloseTask.
     */
    internal var focusWaitTask: RewardAdDelayedAction? by ::delayedCloseTask
    internal var closeTask: RewardAdDelayedAction? by ::pendingCloseTask
    internal var isClosePending: Boolean by ::closing
    internal var forceExitTask: RewardAdTimeoutTask? by ::fallbackTask
    internal var resumeCloseTask: RewardAdTimeoutTask? by ::watchdogTask
    internal var isWaitingForResume: Boolean by ::awaitingReturn
    /**
     * Read-only views of the private state, so the tasks can check progress without changing it.
     */
    internal val isCloseFinished get() = sessionEnded
    internal val isWindowFocused get() = hasWindowFocus()
    internal val adShowTime get() = showTime
    internal val adInfo get() = lastRewardInfo
    internal val showCustomExt get() = ext
    internal val hasAdShown get() = adShowing
    internal val hasAdStarted get() = adShown
    /**
     * Both close entry points keep the guards of the private methods they forward to, so a late
     * task call after the session ended does nothing.
     */
    internal fun dispatchAdClose(adInfo: UnifiedAdInfo) = finishWithResult(adInfo)
    internal fun handleAdClose(adInfo: UnifiedAdInfo, isManualClose: Boolean) = processAdClose(adInfo, isManualClose)
    internal fun handleTimeout() = finishIfOrphaned()
    internal fun exitPage() = finishActivity()
    /**
     * Cancels only the resume watchdog and the fallback timer. Pending close tasks stay posted.
     */
    internal fun prepareClose() {
        cancelWatchdog()
        cancelFallback()
    }

    /**
     * This page keeps its state in fields, so it supplies an empty ViewModel.
     */
    override fun createViewModel() = object : ViewModel() {}
    override fun getViewBinding() = ActivityRewardAdBinding.inflate(layoutInflater)

    override fun initView() {
        super<BaseActivity>.initView()
        audioPlayerManager = AudioPlayerManager.getInstance(this)
        // Audio state is captured before anything else, and onDestroy resumes playback only when
        // it was PLAYING at entry.
        resumeAudio = audioPlayerManager?.playerState?.value == PlayerState.PLAYING
        if (resumeAudio) {
            audioPlayerManager?.pause()
        }
        readIntentExtras()
        RewardAdManager.ensureLoadingDismissed()
        // Suppresses the enter animation so the page does not visibly slide in ahead of the ad.
        overridePendingTransition(0, 0)

        // Registered with enabled = false, so it does not intercept back presses and the
        // dispatcher falls through to the default behaviour.
        onBackPressedDispatcher.addCallback(this, false) {
            // 回调默认禁用
        }
        // Must follow readIntentExtras, because handleLaunch reads platform, placementId and
        // rewardVideoAd.
        handleLaunch()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // readIntentExtras and handleLaunch read getIntent(), so without setIntent they would see
        // the first launch's extras.
        setIntent(intent)
        // A new launch is dropped once an ad has been shown, show has been called, or a close is
        // under way. Only a page still loading reloads with the new parameters.
        if (adShowing || sessionEnded || closing || adShown || awaitingReturn) {
            LogCatUtils.w("RewardAdActivity", "onNewIntent ignored: ad session in progress")
            return
        }
        LogCatUtils.d("RewardAdActivity", "onNewIntent: reuse instance with latest launch params")
        // Timers from the previous launch are removed before the new load, so they cannot finish
        // the reused page.
        cancelWatchdog()
        cancelFallback()
        readIntentExtras()
        handleLaunch()
    }

    override fun onPause() {
        super.onPause()
        // Pausing after onAdShow is treated as the ad's own screen taking over. onResume and
        // handleReturnFromAd act on the awaitingReturn flag.
        if (showTime > 0 && !sessionEnded) {
            awaitingReturn = true
        }
    }

    override fun onResume() {
        super.onResume()
        // Set only by the non-GroMore ready branch of handleLaunch, so the show happens in the
        // first onResume after initView and then the flag is cleared.
        if (wantShow) {
            wantShow = false
            showRewardAd()
        }
        // This runs after the deferred show, because that show sets adShown, which keeps this
        // check from closing the page.
        finishIfOrphaned()
        if (!adShowing && !adShown && !sessionEnded && !closing) {
            // Posted on every resume while nothing has been shown. It is not kept in a field, so
            // cancelWatchdog and cancelFallback do not remove it.
            handler.postDelayed(RewardAdTimeoutTask(this, 0), 600L)
        }
        if (awaitingReturn && showTime > 0 && !sessionEnded) {
            // The old fallback is removed first so that repeated resumes replace the 2500 ms task
            // instead of stacking copies.
            cancelFallback()
            val task = RewardAdTimeoutTask(this, 1)
            handler.postDelayed(task, 2500L)
            fallbackTask = task
        }
        // On GroMore the first call clears awaitingReturn, so the second call from
        // onWindowFocusChanged does nothing. Elsewhere the watchdog is cancelled and reposted,
        // leaving one pending task.
        handleReturnFromAd()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            finishIfOrphaned()
            handleReturnFromAd()
        }
    }

    override fun onDestroy() {
        // closeFromReward is set only by scheduleDelayedClose. In that case only the pending close
        // task is removed, and delayedCloseRunnable stays posted. On every other path
        // resetCloseState removes all close tasks.
        if (closeFromReward) {
            pendingCloseTask?.let { handler.removeCallbacks(it) }
            pendingCloseTask = null
            closing = false
        } else {
            resetCloseState()
        }
        if (sessionEnded) {
            pendingCloseTask?.let { handler.removeCallbacks(it) }
            pendingCloseTask = null
        }
        cancelWatchdog()
        cancelFallback()
        // The manager's session is ended before super.onDestroy. Audio is resumed afterwards, only
        // if it was playing on entry.
        RewardAdManager.endAdSession()
        super.onDestroy()
        if (resumeAudio) {
            audioPlayerManager?.play()
        }
        audioPlayerManager = null
    }

    /**
     * Called from initView and onNewIntent. Each call also creates a new playSessionId and sends a
     * fresh enter report.
     */
    private fun readIntentExtras() {
        placementId = intent.getStringExtra(EXTRA_AD_CODE_ID) ?: ""
        rewardName = intent.getStringExtra(EXTRA_REWARD_NAME) ?: "奖励"
        rewardAmount = intent.getIntExtra(EXTRA_REWARD_AMOUNT, -1)
        ext = intent.getStringExtra(EXTRA_EXT)
        scene = intent.getStringExtra(EXTRA_SCENE)
        adKey = intent.getStringExtra(EXTRA_AD_KEY)
        // Normalised before getRewardVideoAd so that the router and every later isGroMore check
        // see the same value.
        platform = AdPlatformRouter.normalizePlatform(intent.getStringExtra(EXTRA_AD_PLATFORM))
        requestId = intent.getStringExtra(EXTRA_REQUEST_ID) ?: ""
        AdSceneSource.fromScene(parseScene(scene))
        rewardVideoAd = AdPlatformRouter.getRewardVideoAd(platform)
        playSessionId = AdPlaybackTracker.generatePlaySessionId()
        // isCache in every playback report comes from this flag, and handleLaunch or
        // fallbackToInPageLoad may later clear it.
        preloaded = intent.getBooleanExtra(EXTRA_AD_PRELOADED, false)
        AdPlaybackTracker.reportEnter(
            context = this,
            playSessionId = playSessionId,
            slotId = placementId,
            adPlatform = platform,
            extra = ext,
            isCache = if (preloaded) 1 else 0
        )
        setStatusBarTextColor(true)
    }

    /**
     * 素材已就绪时直接展示，否则在页内加载。
     */
    private fun handleLaunch() {
        // Direct show needs a launch flag and a real isAdReady check. For example, preloaded =
        // true but not ready logs a warning, clears preloaded so later reports send isCache = 0,
        // then loads in-page.
        preloaded = intent.getBooleanExtra(EXTRA_AD_PRELOADED, false)
        val managerReady = intent.getBooleanExtra(EXTRA_AD_READY, false)
        if ((preloaded || managerReady) && isAdReady()) {
            binding.progressBar.visibility = View.GONE
            binding.tvLoading.visibility = View.GONE
            // GroMore shows immediately. Other platforms get the listener now, and the show itself
            // waits for onResume through wantShow.
            if (AdPlatformRouter.isGroMore(platform)) {
                showRewardAd()
            } else {
                setAdListener()
                wantShow = true
            }
            return
        }
        if (preloaded) {
            LogCatUtils.w("RewardAdActivity", "预加载标记但素材未就绪，降级为页内加载")
            preloaded = false
        } else if (managerReady) {
            LogCatUtils.w("RewardAdActivity", "Manager 标记素材已就绪但实际未就绪，降级为页内加载")
        }
        showLoadingUi()
        loadRewardAd()
    }

    /**
     * valueOf needs an exact, case-sensitive enum name. Blank input, or a name like "abc" that
     * throws IllegalArgumentException, maps to OTHER.
     */
    private fun parseScene(value: String?): RewardAdManager.AdScene {
        return try {
            if (value.isNullOrBlank()) {
                RewardAdManager.AdScene.OTHER
            } else {
                RewardAdManager.AdScene.valueOf(value)
            }
        } catch (e: IllegalArgumentException) {
            LogCatUtils.e("RewardAdActivity", "未知的场景类型: $value", e)
            RewardAdManager.AdScene.OTHER
        }
    }

    /**
     * Null until onAdShow. For example, showTime 10_000 and a current time of 13_500 give 3_500
     * ms.
     */
    private fun playElapsedMs(): Long? =
        showTime.takeIf { it > 0 }?.let { SystemClock.elapsedRealtime() - it }

    private fun requestElapsedMs(): Long? =
        loadStartTime.takeIf { it > 0 }?.let { SystemClock.elapsedRealtime() - it }

    private fun debugToastAdInfo(event: String, adInfo: UnifiedAdInfo) {
        // Shows nothing outside debug builds.
        if (!AppEnvironmentUtil.isDebug()) return
        val sb = StringBuilder()
        sb.append("$event adKey=$adKey placementId=$placementId scene=$scene\n")
        ext?.takeIf { it.isNotBlank() }?.let { sb.append("ext(load)=$it\n") }
        sb.append(AdInfoEcpmUtil.formatDebugSummary(adInfo))
        ToastUtils.showLong(sb.toString())
    }

    /** 会话已按失败结束后才收到奖励时，补发成功结果 */
    private fun emitLateRewardIfNeeded(adInfo: UnifiedAdInfo) {
        // This passes only after the session has ended without a success report: null (never
        // reported) and false both pass. Setting true before handleResult stops a repeated
        // onReward from sending again.
        if (!sessionEnded || rewardResultReported == true) return
        LogCatUtils.d("RewardAdActivity", "晚到奖励，补发成功结果 scene=$scene platform=$platform")
        rewardResultReported = true
        RewardAdManager.handleResult(buildResult(parseScene(scene), adInfo))
    }

    private fun shouldRetryAdLoad(code: String, message: String, platform: String?, attempt: Int): Boolean {
        // Only the first attempt may retry. Code "3002" retries on any platform, and "-1" retries
        // only on GroMore with one of the listed messages. For example, retries = 0 with GroMore
        // "-1" and "广告对象为空" gives true, and the same error with retries = 1 gives false.
        if (attempt >= 1) return false
        if (code == "3002") return true
        return AdPlatformRouter.isGroMore(platform) && code == "-1" &&
            (message.contains("未初始化") || message.contains("AdManager") || message.contains("广告对象为空"))
    }

    // 当前无挂起任务需要取消
    private fun cancelGroMoreCloseFallback() {}

    // 当前无挂起任务需要取消
    private fun cancelPreloadedShowWatchdog() {}

    private fun showLoadingUi() {
        val closeView = binding.btnClose
        // Every tap records its time, including taps that are ignored. Taps 300 ms apart therefore
        // never reach the 500 ms gap, so none of them finishes the page.
        closeView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            val currentClickTime = currentTimeMillis - closeView.getLastClickTime()
            LogCatUtils.d(
                StringBuilder()
                    .append("--singleClick- currentClickTime - lastClickTime = ")
                    .append(currentClickTime).append(" delayTime = ").append(500L)
                    .toString()
            )
            if (currentTimeMillis - closeView.getLastClickTime() >= 500L) {
                finish()
            }
            closeView.setLastClickTime(currentTimeMillis)
        }
        // Each call replaces the click listener rather than adding another.
        binding.tvLoading.text = "正在加载广告..."
        binding.progressBar.visibility =
            View.VISIBLE
    }

    private fun setAdShellHidden() {
        // The window and shell are hidden while the ad plays, so the loading UI does not show
        // behind it.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        binding.rootAdShell.visibility = View.INVISIBLE
    }

    private fun showAdShell() {
        // Makes the shell visible but without the spinner and text, so the closing frame shows no
        // loading state.
        binding.rootAdShell.visibility = View.VISIBLE
        binding.progressBar.visibility = View.GONE
        binding.tvLoading.visibility = View.GONE
    }

    /** 广告会话已结束但本页仍停留在加载态时直接关闭 */
    private fun finishIfOrphaned() {
        // Closes only a page that has shown nothing, is not closing, and whose RewardAdManager
        // session is no longer active. onResume, onWindowFocusChanged and handleTimeout all use
        // it.
        if (!adShowing && !adShown && !sessionEnded && !closing && !isFinishing &&
            !RewardAdManager.isAdSessionActive()
        ) {
            LogCatUtils.w("RewardAdActivity", "orphan loading shell after session ended, finish")
            finishActivity()
        }
    }

    /** 从全屏广告返回本页后的收尾 */
    private fun handleReturnFromAd() {
        // Acts only when an ad was shown and the page was paused after it. GroMore finishes at
        // once; other platforms get a 450 ms watchdog.
        if (sessionEnded) return
        if (showTime > 0 && awaitingReturn) {
            cancelWatchdog()
            if (AdPlatformRouter.isGroMore(platform)) {
                LogCatUtils.d("RewardAdActivity", "GroMore 全屏返回 onResume：立即退出")
                awaitingReturn = false
                // Without an earlier onReward, a placeholder UnifiedAdInfo carrying only ext is
                // passed on.
                scheduleDelayedClose(lastRewardInfo ?: UnifiedAdInfo(showCustomExt = ext))
                return
            }
            val task = RewardAdTimeoutTask(this, 2)
            handler.postDelayed(task, 450L)
            watchdogTask = task
        }
    }

    private fun isAdReady(): Boolean {
        // GroMore readiness is keyed by placement and ext, and other platforms by placement alone.
        // The cast needs getRewardVideoAd to have returned a GroMoreRewardVideoAdImpl for GroMore,
        // otherwise it throws ClassCastException.
        return if (AdPlatformRouter.isGroMore(platform)) {
            (rewardVideoAd as GroMoreRewardVideoAdImpl).isReadyWithExt(placementId, ext)
        } else {
            rewardVideoAd.isReady(placementId)
        }
    }

    private fun loadRewardAd() {
        if (placementId.isBlank()) {
            ToastUtils.showShort("广告位ID为空")
            finish()
            return
        }
        // This guard also stops the onError retry coroutine from starting a new load after the ad
        // opened or the page began closing.
        if (adShowing || sessionEnded || closing || isFinishing || awaitingReturn) {
            LogCatUtils.d("RewardAdActivity", "loadRewardAd ignored: ad already shown/closing/paused")
            return
        }
        // 当天播放次数上限检查
        if (AdDailyLimitGuard.isLimited()) {
            LogCatUtils.d(
                "RewardAdActivity",
                "当天已触发广告播放上限，拦截加载: $placementId"
            )
            // The daily limit goes through the ordinary failure path, so tracking, the result and
            // the delayed finish all happen as for an SDK error.
            onAdLoadFailed(
                "840041",
                "当天广告播放次数已达上限"
            )
            return
        }
        // Set before tracking so that the fill and status durations cover the whole SDK load.
        loadStartTime = SystemClock.elapsedRealtime()
        requestStarted = true
        AdTracker.trackAdRequest(
            adSource = platform ?: "unknown",
            adUnitId = placementId,
            adScene = scene?.lowercase() ?: "unknown",
            requestId = requestId,
            taskType = adKey
        )

        // A fresh callback is passed on each load, and it shares this Activity's state with the
        // callbacks set through setAdListener.
        rewardVideoAd.load(
            context = this,
            placementId = placementId,
            userId = UserManager.getUserId().toString(),
            extraData = ext,
            callback = buildAdCallback()
        )
    }

    private fun showRewardAd() {
        // isFinishing and isDestroyed are checked because onResume and onAdLoaded can call this
        // while the page is going away.
        if (adShowing || sessionEnded || isFinishing || isDestroyed) {
            LogCatUtils.d("RewardAdActivity", "showRewardAd ignored: already shown/closing")
            return
        }
        if (!isAdReady()) {
            LogCatUtils.w("RewardAdActivity", "showRewardAd: 素材未就绪，降级为页内加载")
            fallbackToInPageLoad("素材未就绪")
            return
        }

        // The listener is attached before show, so onAdShow and the later callbacks reach this
        // page even on the preloaded path.
        setAdListener()

        val shown: Boolean
        if (AdPlatformRouter.isGroMore(platform)) {
            shown = (rewardVideoAd as GroMoreRewardVideoAdImpl).show(
                activity = this,
                placementId = placementId,
                ext = ext, extra = null
            )
        } else {
            // For other platforms, readiness is checked again here and the value returned by show
            // is not used.
            shown = rewardVideoAd.isReady(placementId)
            if (shown) {
                rewardVideoAd.show(
                    activity = this,
                    placementId = placementId,
                    scenarioId = ext
                )
            }
        }

        if (!shown) {
            LogCatUtils.w("RewardAdActivity", "showRewardAd: SDK show 失败，降级为页内加载")
            fallbackToInPageLoad("SDK show 失败")
            return
        }

        // Set only after a successful show. The onResume and orphan checks then treat the ad as
        // started even before onAdShow arrives.
        adShown = true

        // 广告展示期间隐藏外壳
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        binding.rootAdShell.visibility = View.INVISIBLE
        overridePendingTransition(0, 0)
    }

    /**
     * 素材无法展示时，改为在本页内请求并展示广告。
     */
    private fun fallbackToInPageLoad(reason: String) {
        // Once an ad has opened or a close is pending, reloading is refused, so a late failure
        // cannot restart the page.
        if (awaitingReturn || showTime > 0 || sessionEnded || closing) {
            LogCatUtils.d("RewardAdActivity", "fallbackToInPageLoad blocked($reason): ad already opened/closing")
            return
        }
        LogCatUtils.w("RewardAdActivity", "fallbackToInPageLoad: $reason")
        // GroMore's shown state for this placement and ext is revoked so that the coming load can
        // show again.
        if (AdPlatformRouter.isGroMore(platform)) {
            (rewardVideoAd as GroMoreRewardVideoAdImpl).revokeShownState(
                placementId,
                ext
            )
        }
        adShowing = false
        preloaded = false
        binding.rootAdShell.visibility = View.VISIBLE
        binding.progressBar.visibility = View.VISIBLE
        binding.tvLoading.visibility = View.VISIBLE
        // Restores the opaque background that setAdShellHidden had made transparent.
        window.setBackgroundDrawable(ColorDrawable(getColor(R.color.color_333333)))
        showLoadingUi()
        loadRewardAd()
    }

    private fun setAdListener() {
        // Each call registers a new callback object on the current rewardVideoAd.
        val callback = buildAdCallback()
        if (AdPlatformRouter.isGroMore(platform)) {
            (rewardVideoAd as GroMoreRewardVideoAdImpl).setListener(placementId, ext, callback)
        } else {
            rewardVideoAd.setListener(callback)
        }
    }

    private fun onAdLoadFailed(code: String, message: String) {
        // The limit guard is told of the error first, presumably so the next loadRewardAd can
        // refuse early.
        AdDailyLimitGuard.onAdLoadError(code, message)
        // Fill and close are each tracked at most once. The close uses play duration 0 and the
        // reason load_error.
        if (requestStarted && !fillReported) {
            fillReported = true
            AdTracker.trackAdFill(
                adSource = platform ?: "unknown",
                adUnitId = placementId,
                adScene = scene?.lowercase() ?: "unknown",
                success = false,
                errorCode = code,
                errorMsg = message,
                requestId = requestId,
                durationMs = requestElapsedMs(),
                fillStatus = "no_fill"
            )
        }
        if (!closeRecorded) {
            closeRecorded = true
            AdTracker.sendRewardAdClose(
                adSource = platform ?: "unknown",
                adUnitId = placementId,
                adScene = scene?.lowercase() ?: "unknown",
                networkName = showNetworkName,
                requestId = requestId,
                playDurationMs = 0L,
                completed = false,
                closeReason = "load_error"
            )
        }
        reportAdLoadStatus(
            status = AdRequestStatusTracker.mapSdkErrorToStatus(code, message),
            errorCode = code,
            errorMsg = message
        )
        binding.progressBar.visibility = View.GONE
        binding.tvLoading.text = RewardAdManager.formatAdLoadErrorHint(code, message)
        ToastUtils.showLong(RewardAdManager.formatAdLoadErrorToast(code, message, adKey, placementId))
        // Failures are always reported with incompleteCancel = true, and sessionEnded is not set
        // on this path.
        RewardAdManager.handleResult(
            RewardAdManager.RewardResult(
                success = false,
                scene = parseScene(scene),
                errorMsg = "广告加载失败[$code]：$message",
                adKey = adKey,
                incompleteCancel = true,
                requestId = requestId
            )
        )
        // The page waits 2 s so the hint and toast stay readable. lifecycleScope cancels the delay
        // if the page is destroyed first.
        lifecycleScope.launch {
            delay(2000L)
            finish()
        }
    }

    private fun reportAdLoadStatus(
        status: AdRequestStatusTracker.AdStatus,
        errorCode: String? = null,
        errorMsg: String? = null,
        extra: Map<String, Any>? = null
    ) {
        if (placementId.isBlank()) return
        // Clamped to at least 0. It is null when no load ever started.
        val loadDuration = if (loadStartTime > 0) {
            (SystemClock.elapsedRealtime() - loadStartTime).coerceAtLeast(0L)
        } else {
            null
        }
        AdRequestStatusTracker.reportRewardAdLoad(
            context = this,
            scene = parseScene(scene),
            adKey = adKey ?: "",
            codeId = placementId,
            requestId = requestId,
            adStatus = status,
            functionName = "RewardAdActivity.loadRewardAd",
            durationMs = loadDuration,
            errorCode = errorCode,
            errorMessage = errorMsg,
            extra = extra
        )
    }

    private fun buildResult(scene: RewardAdManager.AdScene, adInfo: UnifiedAdInfo): RewardAdManager.RewardResult {
        // Ecpm and revenue come from the rewarded adInfo, and the rest from the launch extras.
        return RewardAdManager.RewardResult(
            success = true,
            scene = scene,
            rewardAmount = rewardAmount,
            rewardName = rewardName,
            ext = ext,
            adKey = adKey,
            rmbEcpm = AdInfoEcpmUtil.getRmbEcpm(adInfo),
            publisherRevenue = AdInfoEcpmUtil.getPublisherRevenue(adInfo),
            requestId = requestId
        )
    }

    private fun finishWithResult(adInfo: UnifiedAdInfo) {
        // sessionEnded makes this run once. Later calls, including those from tasks, return at
        // once.
        if (sessionEnded) return
        sessionEnded = true
        cancelDelayedClose()
        rewardHandled = false
        // Read before the reset below: true only when scheduleDelayedClose took the unrewarded
        // path.
        val complete = returnCompleted
        closeFromReward = false
        returnCompleted = false

        cancelFallback()

        // A caller that used startForResult learns of the reward from the result code.
        if (rewarded && lastRewardInfo != null) setResult(RESULT_REWARD_VERIFIED)
        finishActivity()

        val scene = parseScene(scene)
        val rewardInfo = lastRewardInfo
        if (rewarded && rewardInfo != null) {
            rewardResultReported = true
            RewardAdManager.handleResult(buildResult(scene, rewardInfo))
        } else {
            rewardResultReported = false
            // showTime <= 0 means the ad never appeared. The second argument is true only when the
            // ad was shown and the close did not come through scheduleDelayedClose; for example,
            // showTime > 0 with complete = false gives true.
            val incomplete = showTime <= 0
            RewardAdManager.handleResult(
                RewardAdManager.RewardResult(
                    success = false,
                    errorMsg = if (incomplete) "广告未展示" else "广告未完成",
                    scene = scene,
                    ext = ext,
                    adKey = adKey,
                    incompleteCancel = incomplete,
                    requestId = requestId
                ),
                !(incomplete || complete)
            )

            // The exit report is sent only on the failure branch.
            AdPlaybackTracker.reportExit(
                context = this,
                playSessionId = playSessionId,
                slotId = placementId,
                adInfo = adInfo,
                adPlatform = platform,
                extra = ext,
                isCache = if (preloaded) 1 else 0
            )
        }
        // Runs on both branches, after the result has been handed over.
        RewardAdPreloader.warmAfterClose(applicationContext, adKey, ext)
    }

    /**
     * 恢复外壳并无动画关闭页面。
     */
    private fun finishActivity() {
        // The shell is shown first so the last frame has no loading state. The finish guard makes
        // repeated calls harmless.
        showAdShell()
        if (!isFinishing && !isDestroyed) {
            finish()
            overridePendingTransition(0, 0)
        }
    }

    private fun processAdClose(adInfo: UnifiedAdInfo, isManualClose: Boolean = false) {
        // Once sessionEnded is set, a close from any source is ignored.
        if (sessionEnded) {
            LogCatUtils.d("RewardAdActivity", "onAdClose ignored: already handled")
            return
        }
        if (AdPlatformRouter.isGroMore(platform)) {
            scheduleDelayedClose(adInfo)
            return
        }
        // While a close is pending, automatic calls wait. A manual close from onAdClose resets the
        // state and posts a fresh task.
        if (closing) {
            if (!isManualClose) {
                LogCatUtils.d("RewardAdActivity", "close already scheduled, waiting")
                return
            }
            resetCloseState()
        }
        closing = true
        cancelWatchdog()
        showAdShell()
        // Posted with no delay, so it runs after the current callback returns. It is stored so
        // that onDestroy and resetCloseState can remove it.
        val task = RewardAdDelayedAction(this, adInfo, 2)
        pendingCloseTask = task
        handler.post(task)
    }

    private fun scheduleDelayedClose(adInfo: UnifiedAdInfo) {
        // rewardHandled lets this run once until resetCloseState clears it, which onReward does
        // before calling again.
        if (sessionEnded || rewardHandled) return
        rewardHandled = true
        closing = true

        cancelWatchdog()
        cancelFallback()
        pendingCloseTask?.let { handler.removeCallbacks(it) }
        pendingCloseTask = null

        // With a reward already received, the result is reported at once and no delayed task is
        // posted.
        if (rewarded) {
            finishWithResult(adInfo)
            return
        }

        showAdShell()
        // The page finishes now, and the posted RewardAdDelayedAction finishes the rest of the
        // close after the page has begun to close.
        closeFromReward = true
        returnCompleted = true
        finishActivity()
        cancelDelayedClose()
        // The play time picks the delay. For example, showTime = 0 gives 0 and an 8 s play gives
        // 8_000, so the first posts after 200 ms and the second after 400 ms.
        val playDuration = if (showTime > 0) SystemClock.elapsedRealtime() - showTime else 0L
        if (playDuration in 0..<5000L) {
            delayedCloseRunnable = RewardAdDelayedAction(this, adInfo, 0)
            handler.postDelayed(delayedCloseRunnable!!, 200L)
        } else {
            // 播放时长较长时延迟更久再收尾
            delayedCloseRunnable = RewardAdDelayedAction(this, adInfo, 1)
            handler.postDelayed(delayedCloseRunnable!!, 400L)
        }
    }

    internal fun resetCloseState() {
        // Clears all close scheduling, so the next processAdClose or scheduleDelayedClose can
        // start over.
        pendingCloseTask?.let { handler.removeCallbacks(it) }
        pendingCloseTask = null
        closing = false
        cancelDelayedClose()
        rewardHandled = false
        closeFromReward = false
    }

    private fun cancelDelayedClose() {
        // Both tasks are removed before the fields are cleared, so no reference is lost while a
        // task is still posted.
        delayedCloseRunnable?.let { handler.removeCallbacks(it) }
        delayedCloseTask?.let { handler.removeCallbacks(it) }
        delayedCloseRunnable = null
        delayedCloseTask = null
    }

    private fun cancelFallback() {
        fallbackTask?.let { handler.removeCallbacks(it) }
        fallbackTask = null
    }

    private fun cancelWatchdog() {
        watchdogTask?.let { handler.removeCallbacks(it) }
        watchdogTask = null
    }

    /**
     * Every call returns a new object, but each one reads and writes this Activity's fields, so
     * all registered callbacks act on one shared state.
     */
    private fun buildAdCallback(): UnifiedAdCallback = object : UnifiedAdCallback {
        override fun onAdLoaded() {
            super.onAdLoaded()
            // After show or close, a late load success is ignored so it cannot start a second
            // show.
            if (adShowing || sessionEnded || isFinishing || isDestroyed) {
                LogCatUtils.d("RewardAdActivity", "onAdLoaded ignored: already shown/closing")
                return
            }
            if (requestStarted && !fillReported) {
                fillReported = true
                AdTracker.trackAdFill(
                    adSource = platform ?: "unknown",
                    adUnitId = placementId,
                    adScene = scene?.lowercase() ?: "unknown",
                    success = true,
                    requestId = requestId,
                    durationMs = requestElapsedMs(),
                    fillStatus = "succeed"
                )
            }
            reportAdLoadStatus(AdRequestStatusTracker.AdStatus.SUCCESS)
            // 在页内加载模式下，加载完成后自动展示广告
            binding.progressBar.visibility =
                View.GONE
            binding.tvLoading.text = "广告加载成功"
            // In the in-page mode the ad is shown as soon as it loads. A show failure here falls
            // back to loading again.
            showRewardAd()
        }

        override fun onAdShow(adInfo: UnifiedAdInfo) {
            super.onAdShow(adInfo)
            cancelPreloadedShowWatchdog()
            cancelGroMoreCloseFallback()
            // Called on every show, including GroMore ones that showRewardAd did not hide
            // beforehand.
            setAdShellHidden()
            debugToastAdInfo("onAdShow", adInfo)
            binding.tvLoading.visibility =
                View.GONE
            binding.progressBar.visibility =
                View.GONE

            adShowing = true
            showNetworkName = adInfo.networkName
            // From here on, showTime > 0 drives onPause, onResume and finishWithResult.
            showTime = SystemClock.elapsedRealtime()
            AdPlaybackTracker.reportShow(
                context = this@RewardAdActivity,
                playSessionId = playSessionId,
                slotId = placementId,
                adInfo = adInfo,
                adPlatform = platform,
                extra = ext,
                isCache = if (preloaded) 1 else 0
            )
        }

        override fun onAdClose(adInfo: UnifiedAdInfo) {
            super.onAdClose(adInfo)
            // The reason depends on rewarded at this moment. If onReward arrives after onAdClose,
            // the close is tracked as user_close.
            if (!closeRecorded) {
                closeRecorded = true
                AdTracker.sendRewardAdClose(
                    adSource = platform ?: "unknown",
                    adUnitId = placementId,
                    adScene = scene?.lowercase() ?: "unknown",
                    networkName = adInfo.networkName ?: showNetworkName,
                    requestId = requestId,
                    playDurationMs = playElapsedMs(),
                    completed = rewarded,
                    closeReason = if (rewarded) "complete" else "user_close"
                )
            }
            cancelWatchdog()
            cancelGroMoreCloseFallback()
            cancelPreloadedShowWatchdog()
            // Cleared so that the resume and focus handlers do not schedule a second close for the
            // same ad.
            awaitingReturn = false
            if (AdPlatformRouter.isGroMore(platform)) {
                scheduleDelayedClose(adInfo)
            } else {
                // isManualClose = true lets this close replace one that is already pending.
                processAdClose(adInfo, isManualClose = true)
            }
        }

        override fun onAdClick(adInfo: UnifiedAdInfo) {
            super.onAdClick(adInfo)
            AdTracker.trackRewardAdClick(
                adSource = platform ?: "unknown",
                adUnitId = placementId,
                adScene = scene?.lowercase() ?: "unknown",
                networkName = adInfo.networkName ?: showNetworkName,
                requestId = requestId,
                playDurationMs = playElapsedMs()
            )
            AdPlaybackTracker.reportClick(
                context = this@RewardAdActivity,
                playSessionId = playSessionId,
                slotId = placementId,
                adInfo = adInfo,
                adPlatform = platform,
                extra = ext,
                isCache = if (preloaded) 1 else 0
            )
        }

        override fun onReward(adInfo: UnifiedAdInfo) {
            super.onReward(adInfo)
            debugToastAdInfo("onReward", adInfo)
            // Set before any close logic so that finishWithResult and scheduleDelayedClose see the
            // reward.
            rewarded = true
            lastRewardInfo = adInfo
            if (!rewardRecorded) {
                rewardRecorded = true
                // A missing ecpm or revenue is tracked as 0.0.
                val rmb = AdInfoEcpmUtil.getRmbEcpmUnified(adInfo) ?: 0.0
                val publisher = AdInfoEcpmUtil.getPublisherRevenue(adInfo) ?: 0.0
                AdTracker.trackAdComplete(
                    adSource = platform ?: "unknown",
                    adUnitId = placementId,
                    adScene = scene?.lowercase() ?: "unknown",
                    ecpm = rmb,
                    revenue = publisher,
                    networkName = adInfo.networkName ?: showNetworkName,
                    requestId = requestId,
                    durationMs = playElapsedMs()
                )
            }
            AdPlaybackTracker.reportComplete(
                context = this@RewardAdActivity,
                playSessionId = playSessionId,
                slotId = placementId,
                adInfo = adInfo,
                adPlatform = platform,
                extra = ext,
                isCache = if (preloaded) 1 else 0
            )
            // After the session has ended, only the late success report and the finish remain.
            if (sessionEnded) {
                emitLateRewardIfNeeded(adInfo)
                finishActivity()
                return
            }
            // Undoes an unrewarded close already scheduled. For example, GroMore onAdClose before
            // onReward sets rewardHandled and posts a 200 ms task; this reset removes the task so
            // scheduleDelayedClose runs again and takes the rewarded branch.
            resetCloseState()
            val info = lastRewardInfo ?: adInfo
            if (!sessionEnded) {
                if (AdPlatformRouter.isGroMore(platform)) {
                    scheduleDelayedClose(info)
                } else {
                    finishWithResult(info)
                }
            }
        }

        override fun onError(code: String, message: String) {
            // A retry also needs the page to be alive, because the coroutine updates binding and
            // starts a new load.
            if (shouldRetryAdLoad(code, message, platform, retries) && !isFinishing && !isDestroyed) {
                reportAdLoadStatus(
                    status = AdRequestStatusTracker.mapSdkErrorToStatus(code, message),
                    errorCode = code,
                    errorMsg = message,
                    extra = mapOf("willRetry" to true)
                )
                // Incremented before the coroutine starts, so a second error during the retry goes
                // straight to onAdLoadFailed.
                retries += 1
                LogCatUtils.w(
                    "RewardAdActivity",
                    "广告 SDK 异常(code=$code, platform=$platform)，重新初始化并重试 (第${retries}次)"
                )
                lifecycleScope.launch {
                    try {
                        InitSdkManager.reinitAdSdk()
                        // withTimeout throws TimeoutCancellationException after 5 s. The catch
                        // below takes it as an Exception, so the code falls through to
                        // onAdLoadFailed.
                        withTimeout(5000L) {
                            AdSlotConfigManager.refresh()
                        }
                        val slot = AdSlotConfigManager.getAdSlotConfig(
                            adKey ?: AdSlotKey.GOLD_COIN_REVIEW_BUTTON.adKey
                        )
                        val newAdId = slot?.placementId()
                        if (slot != null && newAdId != null) {
                            // Placement, platform and ad object are all replaced, so later
                            // isGroMore checks follow the new slot.
                            placementId = newAdId
                            platform = AdPlatformRouter.normalizePlatform(slot.platform())
                            rewardVideoAd = AdPlatformRouter.getRewardVideoAd(platform)
                            binding.tvLoading.text = "正在加载广告..."
                            binding.progressBar.visibility =
                                View.VISIBLE
                            loadRewardAd()
                            return@launch
                        }
                        LogCatUtils.e("RewardAdActivity", "重试失败：广告位配置仍为空")
                    } catch (e: Exception) {
                        LogCatUtils.e("RewardAdActivity", "重试初始化异常", e)
                    }
                    // Reached after an exception or when the slot has no placement, and reports
                    // the original error.
                    onAdLoadFailed(code, message)
                }
                return
            }
            onAdLoadFailed(code, message)
        }

        override fun onVideoComplete(adInfo: UnifiedAdInfo) {
            super.onVideoComplete(adInfo)
        }

        override fun onVideoError(code: String, message: String, adInfo: UnifiedAdInfo) {
            super.onVideoError(code, message, adInfo)
            // Only a toast is shown. The session continues until onAdClose.
            ToastUtils.showShort("视频播放错误")
        }
    }

    companion object {
        const val EXTRA_AD_CODE_ID = "extra_ad_code_id"
        const val EXTRA_REWARD_NAME = "extra_reward_name"
        const val EXTRA_REWARD_AMOUNT = "extra_reward_amount"
        const val EXTRA_USER_ID = "extra_user_id"
        const val EXTRA_EXT = "extra_ext"
        const val EXTRA_SCENE = "extra_scene"
        const val EXTRA_AD_KEY = "extra_adKey"
        const val EXTRA_AD_PLATFORM = "extra_ad_platform"
        const val EXTRA_REQUEST_ID = "extra_request_id"

        /** 预加载标记 */
        const val EXTRA_AD_PRELOADED = "extra_ad_preloaded"

        /** 素材已就绪标记 */
        const val EXTRA_AD_READY = "extra_ad_ready"

        /**
         * Set by finishWithResult only when a reward and its adInfo were received.
         */
        const val RESULT_REWARD_VERIFIED = 1001

        /**
         * 启动激励广告界面
         *
         * @param context 上下文
         * @param adCodeId 广告位代码
         * @param rewardName 奖励名称
         * @param rewardAmount 奖励数量
         * @param userId 用户ID
         * @param ext 扩展参数
         */
        fun start(
            context: Context,
            adCodeId: String,
            rewardName: String = "奖励",
            rewardAmount: Int = 1,
            userId: String? = null,
            ext: String? = null,
            scene: String? = null,
            adKey: String? = null,
            adPlatform: String? = null,
            requestId: String? = null,
            preloaded: Boolean = false,
            ready: Boolean = false
        ) {
            // ext is put only when non-null, and the other extras even when null. readIntentExtras
            // then falls back to its defaults for the missing ones.
            context.startActivity(
                Intent(context, RewardAdActivity::class.java).apply {
                    putExtra(EXTRA_AD_CODE_ID, adCodeId)
                    putExtra(EXTRA_REWARD_NAME, rewardName)
                    putExtra(EXTRA_REWARD_AMOUNT, rewardAmount)
                    putExtra(EXTRA_USER_ID, userId)
                    ext?.let { putExtra(EXTRA_EXT, it) }
                    putExtra(EXTRA_SCENE, scene)
                    putExtra(EXTRA_AD_KEY, adKey)
                    putExtra(EXTRA_AD_PLATFORM, adPlatform)
                    putExtra(EXTRA_REQUEST_ID, requestId)
                    // These two flags decide in handleLaunch whether to try a direct show before
                    // loading in-page.
                    putExtra(EXTRA_AD_PRELOADED, preloaded)
                    putExtra(EXTRA_AD_READY, ready)
                }
            )
        }

        /**
         * 启动激励广告界面并获取结果
         *
         * @param activity 当前Activity
         * @param requestCode 请求码
         * @param adCodeId 广告位代码
         * @param rewardName 奖励名称
         * @param rewardAmount 奖励数量
         * @param userId 用户ID
         * @param ext 扩展参数
         */
        fun startForResult(
            activity: Activity,
            requestCode: Int,
            adCodeId: String,
            rewardName: String = "奖励",
            rewardAmount: Int = 1,
            userId: String? = null,
            ext: String? = null
        ) {
            // Only the code id, reward, user id and ext are sent. Scene, adKey, platform and
            // requestId are null or empty, and without the preload flags the page always loads
            // in-page.
            val intent = Intent(activity, RewardAdActivity::class.java).apply {
                putExtra(EXTRA_AD_CODE_ID, adCodeId)
                putExtra(EXTRA_REWARD_NAME, rewardName)
                putExtra(EXTRA_REWARD_AMOUNT, rewardAmount)
                putExtra(EXTRA_USER_ID, userId)
                ext?.let { putExtra(EXTRA_EXT, it) }
            }
            // The caller receives RESULT_REWARD_VERIFIED only when finishWithResult saw a reward.
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
