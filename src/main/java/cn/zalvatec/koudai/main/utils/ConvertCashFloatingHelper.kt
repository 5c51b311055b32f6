/*
 * Manages a draggable floating ball attached to one Activity that shows the state of
 * listening-reward coins: a wobbling red envelope when logged out, an earn prompt when idle, and a
 * GIF with a progress ring and a rising coin count while audio plays. Polling coroutines on the
 * Activity's lifecycleScope watch player state, playback seconds and the ball's position, and a
 * LiveData observer watches login. Each change goes through requestRefresh, which picks a
 * FloatingState right away and then runs checkLoggedInState off the main thread to recompute coins
 * from RewardConfigManager and RewardClaimManager. initFloatingView must run before the
 * view-dependent methods, and the observe methods start their loops separately. release cancels
 * all of this and drops the view references.
 */
package cn.zalvatec.koudai.main.utils

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Animatable
import android.media.SoundPool
import android.os.SystemClock
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import cn.veldelor.lib_base.AudioPlayerManager
import cn.veldelor.lib_base.PlayerState
import cn.veldelor.lib_base.utils.AppEnvironmentUtil
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.ScreenUtil
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.UserManager
import cn.veldelor.lib_base.utils.dp
import cn.veldelor.lib_base.views.CircularRingProgressView
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.main.ui.MainActivity
import cn.zalvatec.koudai.main.ui.cash.config.RewardClaimManager
import cn.zalvatec.koudai.main.ui.cash.config.RewardConfigManager
import cn.zalvatec.koudai.main.ui.cash.model.CurrentClaimStatus
import cn.zalvatec.koudai.main.ui.cash.section.RewardProgressHelper
import cn.zalvatec.koudai.main.ui.login.activity.LoginActivity
import cn.zalvatec.koudai.main.ui.player.PlayerDetailActivity
import cn.zalvatec.koudai.main.utils.track.GlobalTracker
import cn.zalvatec.koudai.main.utils.track.TrackContext
import cn.zalvatec.tracker.Tracker
import com.bumptech.glide.Glide
import com.petterp.floatingx.assist.helper.FxScopeHelper
import com.petterp.floatingx.imp.scope.FxScopeControl
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * 金币/换现金悬浮球管理类。
 *
 * 基于 FloatingX（FxScopeHelper）实现，挂载在传入的 Activity 上。
 *
 * 三种状态：
 * 1. 未登录：红包图标 + "登录领取"
 * 2. 空状态：红包图标 + "去赚钱"（有待领取时显示"换现金"）
 * 3. 金币已到账：GIF + 进度条 + 金额
 *
 * 使用方式：
 * ```kotlin
 * helper = ConvertCashFloatingHelper(activity)
 * helper.init()
 * // ...
 * helper.release()
 * ```
 */
class ConvertCashFloatingHelper(private val activity: Activity) {

    /**
     * Invoked first on every accepted click, before handleFloatingClick routes by state; null
     * means no extra action.
     */
    var clickCallback: (() -> Unit)? = null

    /** 悬浮球位置持久化 key */
    private val POSITION_X_KEY = "convert_cash_floating_x"
    private val POSITION_Y_KEY = "convert_cash_floating_y"

    /**
     * Last persisted position, which each save attempt compares against; -1 means nothing saved
     * yet, and initFloatingView seeds both values from the view's current coordinates.
     */
    private var lastSavedX = -1f
    private var lastSavedY = -1f
    /**
     * Elapsed-realtime stamp of the last write; together with SAVE_POSITION_INTERVAL_MS it limits
     * writes to one per 500 ms, even while the ball is being dragged.
     */
    private var lastSavePositionTime = 0L
    private val SAVE_POSITION_INTERVAL_MS = 500L

    // FloatingX 控制器
    var convertCashFloatingControl: FxScopeControl? = null
    /**
     * Read-only alias for convertCashFloatingControl, which is null before initFloatingView and
     * after release.
     */
    val floatingControl: FxScopeControl? get() = convertCashFloatingControl

    // 视图引用
    private var ringProgressView: CircularRingProgressView? = null
    private var gifImageView: ImageView? = null
    private var buttonLabel: TextView? = null
    private var redEnvelopeImage: ImageView? = null
    private var redEnvelopeNoPlayImage: ImageView? = null
    var coinAmountView: TextView? = null

    var floatingViewHolder: FloatingViewHolder? = null

    /**
     * Shared player instance; its playerState value is polled to derive isPlaying.
     */
    val audioPlayerManager = AudioPlayerManager.getInstance(activity)

    // 当前状态
    private var floatingState: FloatingState = FloatingState.EMPTY
    /**
     * Coin count currently shown. updateCoinAmount animates it toward a target, while
     * checkLoggedInState and the baseline sync set it directly when nothing needs animating.
     */
    var displayedCoinAmount = 0
    /**
     * Last positive obtained value. It is reused when a later snapshot reports zero while time is
     * still counted, so the display does not drop to +0. It resets to 0 when today's total time
     * goes backwards or reaches zero.
     */
    private var lastObtainedCoins = 0
    /**
     * Previous timeTotal; -1 means no snapshot yet. A smaller new value, for example after the day
     * rolls over, resets the coin counters.
     */
    private var lastTimeTotal = -1
    /**
     * Unclaimed coins from reached thresholds; any value above zero makes updateViewForState show
     * the cash-out label.
     */
    private var pendingCoinAmount = 0

    // 上一次的待领取金币数（用于检测金币到账事件，播放提示音）
    private var lastPendingCoins: Int? = null

    // 是否正在播放音频
    var isPlaying = false

    // 金额增长动画
    private var coinAmountAnimator: ValueAnimator? = null
    // 进度条动画
    var progressAnimator: ValueAnimator? = null
    /**
     * Last value handed to the ring, always within 0..1; syncRingProgress falls back to it when
     * the progress calculation throws.
     */
    private var ringProgress = 0f

    /**
     * Kept so that observeLoginState and release can remove it from UserManager.isLoggedIn before
     * a new one is added, so observers do not stack.
     */
    private var loginStateObserver: Observer<Boolean>? = null
    /**
     * Last login value acted on. The observer refreshes only when a delivered value differs, so
     * the initial replay of an unchanged value does nothing.
     */
    private var lastLoggedIn: Boolean? = null

    /**
     * Each loop or refresh job is kept so that restarting it cancels the previous instance first;
     * release cancels all of them.
     */
    private var playbackStateJob: Job? = null
    private var playbackTimeJob: Job? = null
    private var refreshJob: Job? = null
    var lastRefreshTime = 0L

    /** 悬浮球位置监听 Job */
    var positionWatcherJob: Job? = null

    // 调试日志节流
    private var lastDebugLogTime = 0L
    /**
     * Debug-log throttle state for buildClaimStatusFromConfig: a line is written when its summary
     * key changes or more than 3 s have passed.
     */
    private var lastDebugLog: String? = null

    // ===== 红包图标旋转动画 =====
    var redEnvelopeRotating = false
    /**
     * Wobble loop; redEnvelopeRotating keeps a second loop from starting while one runs.
     */
    private var rotationJob: Job? = null

    // SoundPool — 播放金币到账提示音
    private var soundPool: SoundPool? = null
    /**
     * Id returned by SoundPool.load; 0 means not loaded, and playCoinSound plays nothing in that
     * case.
     */
    private var soundId: Int = 0

    /** 轮询间隔 */
    val tickIntervalMs = 300L

    /**
     * 保存当前悬浮球位置到 MMKV（x 吸附到左右边缘）。
     * 只在位置变化不小于 2px 且距上次保存超过阈值时写入。
     */
    fun maybeSaveFloatingPosition(view: View) {
        // Reads the parent's coordinates when the view has a parent View, and falls back to the
        // view itself otherwise.
        val target = (view.parent as? View) ?: view
        var x = target.x
        val y = target.y

        val screenWidth = ScreenUtil.screenWidth
        val viewWidth = target.width
        // Snaps x to an edge: a centre left of half the screen saves 0, otherwise the full width.
        // Example: width 1080, view 150, x 300 gives centre 375 < 540, so 0 is saved; x 600 gives
        // centre 675, so 1080 is saved. The snap is skipped while either size is still 0.
        if (screenWidth > 0 && viewWidth > 0) {
            val viewCenterX = x + viewWidth / 2f
            val screenCenterX = screenWidth.toFloat()
            x = if (viewCenterX < screenCenterX / 2f) 0f else screenWidth.toFloat()
        }

        // Both axes within 2 px of the last save count as no move, so nothing is written.
        if (abs(x - lastSavedX) < 2f && abs(y - lastSavedY) < 2f) return

        val now = SystemClock.elapsedRealtime()
        // A real move within 500 ms of the last write is dropped without updating lastSaved. A
        // later call, from the 300 ms watcher or from hide or release, still sees the difference
        // and writes it.
        if (now - lastSavePositionTime < SAVE_POSITION_INTERVAL_MS) return
        lastSavePositionTime = now

        lastSavedX = x
        lastSavedY = y

        // Write failures are logged and swallowed. lastSaved already holds the new values, so the
        // same position is not retried until it changes by 2 px.
        try {
            LogCatUtils.d(TAG, "maybeSaveFloatingPosition() save to MMKV: x=$x, y=$y")
            SharedPreferencesUtil.putFloat(POSITION_X_KEY, x)
            SharedPreferencesUtil.putFloat(POSITION_Y_KEY, y)
        } catch (e: Exception) {
            LogCatUtils.e(TAG, "保存浮标位置失败: x=$x, y=$y", e)
        }
    }


    fun observeLoginState() {
        // Needs a LifecycleOwner Activity; otherwise login changes are never observed.
        val lifecycleOwner = activity as? LifecycleOwner ?: return

        // Removing the old observer first keeps repeated calls from stacking observers.
        loginStateObserver?.let { UserManager.isLoggedIn.removeObserver(it) }
        // The baseline is taken only once, so a value seen before a re-registration is not
        // mistaken for a change.
        if (lastLoggedIn == null) {
            lastLoggedIn = UserManager.isLoggedIn.value
        }

        loginStateObserver = Observer<Boolean> { loggedIn ->
            if (loggedIn != lastLoggedIn) {
                lastLoggedIn = loggedIn
                requestRefresh()
            }
        }.also {
            UserManager.isLoggedIn.observe(lifecycleOwner, it)
        }
    }

    /**
     * Polls the player every tickIntervalMs (300 ms). When PLAYING differs from the cached
     * isPlaying, it calls requestRefresh, which re-reads the state and updates isPlaying, so one
     * transition triggers one refresh. Runs until the lifecycleScope ends or release cancels it.
     */
    fun observePlaybackState() {
        val lifecycleOwner = activity as? LifecycleOwner ?: return
        playbackStateJob?.cancel()
        playbackStateJob = lifecycleOwner.lifecycleScope.launch {
            while (isActive) {
                val playing = audioPlayerManager.playerState.value == PlayerState.PLAYING
                if (playing != isPlaying) {
                    requestRefresh()
                }
                delay(tickIntervalMs)
            }
        }
    }

    /**
     * Once per PROGRESS_SYNC_ANIMATION_MS (1 s), and only while isPlaying, steps the ring when the
     * whole playback second has changed. lastSeconds is local, so each restart re-syncs on its
     * first tick. The one-second period matches the 1000 ms step in animateRingProgress.
     */
    fun observePlaybackTime() {
        val lifecycleOwner = activity as? LifecycleOwner ?: return
        playbackTimeJob?.cancel()

        val playbackTimeManager = PlaybackTimeManager.getInstance()
        playbackTimeJob = lifecycleOwner.lifecycleScope.launch {
            var lastSeconds = -1
            while (isActive) {
                val seconds = playbackTimeManager.getCurrentPlaybackSeconds().toInt()
                if (isPlaying && seconds != lastSeconds) {
                    lastSeconds = seconds
                    syncProgressToCurrentPlaybackTime()
                }
                delay(PROGRESS_SYNC_ANIMATION_MS)
            }
        }
    }

    /**
     * 初始化悬浮球。
     */
    fun initFloatingView() {
        LogCatUtils.d(TAG, "init() in activity=${activity.javaClass.simpleName}")

        try {
            // Any ball from an earlier init is torn down first so re-initialising does not leave
            // two on screen; cancel failures are only logged.
            convertCashFloatingControl?.cancel()
        } catch (e: Exception) {
            LogCatUtils.e(TAG, "init() cancel previous floating control failed", e)
        }
        convertCashFloatingControl = null
        positionWatcherJob?.cancel()
        positionWatcherJob = null

        // Stops a wobble loop tied to the old view before the red-envelope reference is replaced.
        stopRedEnvelopeRotation()

        // Defaults when nothing is saved: the right edge, and 150 dp above the bottom of the
        // screen.
        val xFromMmkv = SharedPreferencesUtil.getFloat(POSITION_X_KEY, ScreenUtil.screenWidth.toFloat())
        val yFromMmkv = SharedPreferencesUtil.getFloat(POSITION_Y_KEY, (ScreenUtil.screenHeight - dp(150)).toFloat())
        LogCatUtils.d(TAG, "init() load position from MMKV: x=$xFromMmkv, y=$yFromMmkv")
        val helper = FxScopeHelper.builder().apply {
            setLayout(R.layout.layout_floating_convert_cash)
            setY(yFromMmkv)
            setX(xFromMmkv)
            // Drag handling comes from CashFloatingPositionCoordinator, using the CONVERT ball id.
            setTouchListener(CashFloatingPositionCoordinator.touchListener(CashFloatingPositionCoordinator.Ball.CONVERT))
        }.build() as FxScopeHelper

        val control = helper.c(activity)
        control.show()
        convertCashFloatingControl = control

        // All view lookups below are null-aware, so a missing view leaves its reference null and
        // later updates skip it.
        val view = control.view

        ringProgressView = view?.findViewById(R.id.crpvConvert)
        gifImageView = view?.findViewById(R.id.ivCashFloatGif)
        buttonLabel = view?.findViewById(R.id.btnLabel)
        redEnvelopeImage = view?.findViewById(R.id.ivRedEnvelope)
        redEnvelopeNoPlayImage = view?.findViewById(R.id.ivRedEnvelopeNoPlay)
        coinAmountView = view?.findViewById(R.id.tvCoinAmount)

        gifImageView?.let {
            Glide.with(activity)
                .asGif()
                .load(R.drawable.icon_cash_float_gif)
                .into(it)
        }

        // The initial face is chosen here directly, with login checked first, then playing, then
        // idle.
        isPlaying = audioPlayerManager.playerState.value == PlayerState.PLAYING
        if (!UserManager.isUserLoggedIn()) {
            buttonLabel?.text = "登录领取"
            buttonLabel?.visibility = View.VISIBLE
            redEnvelopeImage?.visibility = View.VISIBLE
            redEnvelopeNoPlayImage?.visibility = View.GONE
            gifImageView?.visibility = View.GONE
            coinAmountView?.visibility = View.GONE
            startRedEnvelopeRotation()
        } else if (isPlaying) {
            buttonLabel?.visibility = View.GONE
            coinAmountView?.visibility = View.VISIBLE
            coinAmountView?.text = "+$displayedCoinAmount"
            gifImageView?.visibility = View.VISIBLE
            redEnvelopeImage?.visibility = View.GONE
            redEnvelopeNoPlayImage?.visibility = View.GONE
            ringProgressView?.visibility = View.VISIBLE
        } else {
            buttonLabel?.visibility = View.GONE
            coinAmountView?.visibility = View.VISIBLE
            coinAmountView?.text = "去赚钱"
            gifImageView?.visibility = View.GONE
            redEnvelopeImage?.visibility = View.GONE
            redEnvelopeNoPlayImage?.visibility = View.VISIBLE
            ringProgressView?.visibility = View.GONE
        }

        // The relayout is posted so it runs on a later main-thread pass rather than during this
        // setup.
        view?.let { targetView ->
            view.post {
                targetView.requestLayout()
            }
            // 500ms 内的重复点击忽略
            view.setOnClickListener(object : View.OnClickListener {
                private var lastClickTime = 0L

                override fun onClick(v: View) {
                    val now = SystemClock.elapsedRealtime()
                    if (now - lastClickTime < 500L) return
                    lastClickTime = now
                    handleFloatingClick()
                }
            })

            val parent = view.parent as? View
            val effectiveView = parent ?: view
            // Seeds the save baseline from the raw position. The watcher compares the snapped x,
            // so a ball not at an edge is still written on the first tick that passes the time
            // check.
            lastSavedX = effectiveView.x
            lastSavedY = effectiveView.y
            LogCatUtils.d(TAG, "init() set lastSavedPos from view: x=$lastSavedX, y=$lastSavedY")
        }

        // The first full refresh and ring sync run 100 ms after showing; both are skipped if the
        // view is null.
        view?.postDelayed({
            refreshIfShowing()
            syncRingProgress()
        }, 100)

        // Saves the position every 300 ms while the Activity's scope is alive; the null check on
        // the job keeps a single watcher.
        if (positionWatcherJob == null && activity is LifecycleOwner) {
            positionWatcherJob = (activity as LifecycleOwner).lifecycleScope.launch {
                while (isActive) {
                    delay(tickIntervalMs)
                    convertCashFloatingControl?.view?.let { maybeSaveFloatingPosition(it) }
                }
            }
        }


        try {
            // One stream is enough for the single chime. SoundPool loads asynchronously, so a play
            // request that arrives before loading finishes may be silent.
            soundPool = SoundPool.Builder()
                .setMaxStreams(1)
                .build()
            soundId = soundPool!!.load(activity, R.raw.receive_coin_music, 1)
        } catch (e: Exception) {
            LogCatUtils.e(TAG, "初始化 SoundPool 失败", e)
        }

        // Shows the coins already earned once, without animation, so a logged-in user does not see
        // the count climb from 0 on each init.
        if (activity is LifecycleOwner && UserManager.isUserLoggedIn()) {
            (activity as LifecycleOwner).lifecycleScope.launch {
                syncEarnedCoinsBaselineIfNeeded(force = false, animate = false)
            }
        }
    }

    /**
     * 触发悬浮球状态刷新。playSound 仅用于音效判定，UI 始终取最新状态。
     */
    fun requestRefresh(shouldRefreshVisibility: Boolean = false) {
        isPlaying = audioPlayerManager.playerState.value == PlayerState.PLAYING
        if (!UserManager.isUserLoggedIn()) {
            if (floatingState != FloatingState.LOGIN_REQUIRED) {
                floatingState = FloatingState.LOGIN_REQUIRED
                updateViewForState(floatingState)
            }
            return
        }

        // 快速本地计算 pendingCoinAmount，确保状态判定准确
        if (!isPlaying) {
            try {
                val rewardConfigManager = RewardConfigManager
                val currentSeconds = rewardConfigManager.getTodayTotalTime().toInt()
                val claimedIds = RewardClaimManager.getTodayClaimedIds()
                // Pending coins are the sum of coinAmount over thresholds reached today whose
                // reward_<durationSeconds> id is not claimed. Example: configs 300 s/10 and 600
                // s/20, 650 s listened, claimed {reward_300}; 300 is claimed and 600 is reached
                // but unclaimed, giving 20. This runs only when not playing; while playing, the
                // previous value stays until the background check updates it.
                pendingCoinAmount = rewardConfigManager.getRewardConfigs().sumOf { config ->
                    val rewardId = "reward_${config.durationSeconds}"
                    if (currentSeconds >= config.durationSeconds && !claimedIds.contains(rewardId)) {
                        config.coinAmount
                    } else {
                        0
                    }
                }
            } catch (e: Exception) {
                LogCatUtils.e(TAG, "快速计算 pendingCoinAmount 失败", e)
            }
        }

        val newState = if (isPlaying) {
            FloatingState.COINS_CREDITED
        } else {
            FloatingState.EMPTY
        }
        if (floatingState != newState) {
            floatingState = newState
            updateViewForState(floatingState)
        } else {
            updateViewForState(floatingState)
        }

        val lifecycleOwner = activity as? LifecycleOwner ?: return
        lastRefreshTime = SystemClock.elapsedRealtime()
        refreshJob?.cancel()
        refreshJob = lifecycleOwner.lifecycleScope.launch {
            if (!shouldRefreshVisibility) {
                lastPendingCoins = null
            }
            checkLoggedInState()
        }
    }

    /**
     * 在后台计算金币快照，并据此更新金额、提示音与悬浮球状态。
     */
    suspend fun checkLoggedInState() {
        try {
            val snapshot = withContext(Dispatchers.Default) {
                val status = buildClaimStatusFromConfig()
                val currentSeconds = status.timeTotal
                val claimedIds = RewardClaimManager.getTodayClaimedIds()
                val pendingCoins = RewardConfigManager.getRewardConfigs().sumOf { config ->
                    if (currentSeconds >= config.durationSeconds && !claimedIds.contains("reward_${config.durationSeconds}")) {
                        config.coinAmount
                    } else {
                        0
                    }
                }
                Triple(status.timeTotal, status.obtained, pendingCoins)
            }
            val timeTotal = snapshot.first
            var obtained = snapshot.second
            val pendingCoins = snapshot.third

            // 时长回退（如跨天）时重置金额
            if (lastTimeTotal >= 0 && timeTotal < lastTimeTotal) {
                lastObtainedCoins = 0
                displayedCoinAmount = 0
            }
            lastTimeTotal = timeTotal

            // A snapshot of 0 obtained while time is counted keeps the last positive value: after
            // 130 was shown, a 0 at 500 s still shows 130. A real 0 only comes through when
            // timeTotal is 0.
            if (timeTotal > 0 && obtained <= 0 && lastObtainedCoins > 0) {
                obtained = lastObtainedCoins
            } else if (obtained > 0) {
                lastObtainedCoins = obtained
            } else if (timeTotal <= 0) {
                lastObtainedCoins = 0
            }
            pendingCoinAmount = pendingCoins

            val playing = isPlaying
            val newState = if (playing) FloatingState.COINS_CREDITED else FloatingState.EMPTY

            // While playing, the count animates on the UI thread. When idle it is set without
            // animation, because the empty state shows the earn prompt instead of the amount. A
            // non-positive obtained value while time is counted leaves the display unchanged.
            if (obtained != displayedCoinAmount) {
                if (obtained <= 0) {
                    if (timeTotal <= 0) {
                        displayedCoinAmount = 0
                    }
                } else if (playing) {
                    activity.runOnUiThread { updateCoinAmount(obtained) }
                } else {
                    displayedCoinAmount = obtained
                }
            }

            val previousPending = lastPendingCoins
            // The chime plays only when a baseline exists and pending coins grew, for example from
            // 0 to 20. The first snapshot after a cleared baseline stays silent, and so does a
            // drop after claiming.
            if (previousPending != null && pendingCoins > previousPending && pendingCoins > 0) {
                playCoinSound()
            }
            lastPendingCoins = pendingCoins

            floatingState = newState
            activity.runOnUiThread { updateViewForState(newState) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            LogCatUtils.e(TAG, "检查状态失败", e)
            // On any other failure the ball falls back to EMPTY, and is redrawn only if it was not
            // already in that state.
            if (floatingState != FloatingState.EMPTY) {
                floatingState = FloatingState.EMPTY
                activity.runOnUiThread { updateViewForState(FloatingState.EMPTY) }
            }
        }
    }

    /**
     * 同步已获得金币的基线；force 为 false 时仅在尚未显示金额时同步。
     */
    suspend fun syncEarnedCoinsBaselineIfNeeded(force: Boolean, animate: Boolean) {
        if (!UserManager.isUserLoggedIn()) return

        val status = withContext(Dispatchers.Default) {
            // A failing calculation is swallowed and the sync is skipped.
            runCatching { buildClaimStatusFromConfig() }.getOrNull()
        } ?: return

        val timeTotal = status.timeTotal
        val obtained = status.obtained
        // Applies the same day-rollover reset and lastObtainedCoins update as checkLoggedInState,
        // so both paths keep one baseline.
        if (lastTimeTotal >= 0 && timeTotal < lastTimeTotal) {
            lastObtainedCoins = 0
            displayedCoinAmount = 0
        }
        lastTimeTotal = timeTotal
        if (obtained > 0) {
            lastObtainedCoins = obtained
        }
        // Unforced calls leave a non-zero display alone and never show 0; forced calls apply even
        // an obtained value of 0.
        if (!force && (displayedCoinAmount > 0 || obtained <= 0)) return

        // View work moves to the main thread, and immediate runs it in place when already there.
        // Without animation the text is written only in COINS_CREDITED, since the other states
        // show different text.
        withContext(Dispatchers.Main.immediate) {
            if (animate) {
                updateCoinAmount(obtained)
            } else {
                displayedCoinAmount = obtained
                if (floatingState == FloatingState.COINS_CREDITED) {
                    coinAmountView?.text = "+$obtained"
                }
            }
        }
    }

    /**
     * Converts the current playback second into a ring fraction through RewardProgressHelper and
     * animates to it; observePlaybackTime calls this each second.
     */
    fun syncProgressToCurrentPlaybackTime() {
        val playbackSeconds = PlaybackTimeManager.getInstance().getCurrentPlaybackSeconds().toInt()
        animateRingProgress(
            RewardProgressHelper.calculateCurrentRotationProgress(
                RewardConfigManager.getRewardConfigs(), playbackSeconds
            )
        )
    }

    /**
     * 播放金币到账提示音。
     */
    private fun playCoinSound() {
        try {
            val pool = soundPool
            // Plays at full volume on both channels, priority 1, no loop, normal rate.
            if (pool != null && soundId > 0) {
                pool.play(soundId, 1f, 1f, 1, 0, 1f)
                LogCatUtils.d(TAG, "播放提示音：金币已到账, 快来领取吧")
                return
            }
            LogCatUtils.w(TAG, "SoundPool 未初始化或音频未加载")
        } catch (e: Exception) {
            LogCatUtils.e(TAG, "播放提示音失败", e)
        }
    }

    /**
     * Wobbles the red envelope to -12°, then +12°, then back to 0°, 120 ms each. The 1500 ms delay
     * starts alongside the wobble, so a cycle begins about every 1.5 s. The flag is set before
     * posting, so repeated calls start only one loop. The loop ends when stopRedEnvelopeRotation
     * clears the flag or cancels the job.
     */
    private fun startRedEnvelopeRotation() {
        val view = redEnvelopeImage ?: return
        if (redEnvelopeRotating) return
        redEnvelopeRotating = true
        view.post {
            val lifecycleOwner = activity as? LifecycleOwner ?: return@post
            rotationJob?.cancel()
            rotationJob = lifecycleOwner.lifecycleScope.launch {
                while (isActive && redEnvelopeRotating) {
                    view.animate().rotation(-12f).setDuration(120).withEndAction {
                        view.animate().rotation(12f).setDuration(120).withEndAction {
                            view.animate().rotation(0f).setDuration(120).start()
                        }.start()
                    }.start()
                    delay(1500)
                }
            }
        }
    }

    /**
     * Clears the flag and job and snaps the rotation to 0, so the icon is left upright.
     */
    private fun stopRedEnvelopeRotation() {
        redEnvelopeRotating = false
        rotationJob?.cancel()
        rotationJob = null
        redEnvelopeImage?.clearAnimation()
        redEnvelopeImage?.rotation = 0f
    }

    /**
     * Page name for tracking: a non-blank TrackContext pid wins, then the MainActivity host page,
     * then "player" on the detail screen, and otherwise an empty string.
     */
    fun getTrackPage(): String {
        TrackContext.getPid().takeIf { it.isNotBlank() }?.let { return it }
        return when (activity) {
            is MainActivity -> activity.currentTrackHostPage()
            is PlayerDetailActivity -> "player"
            else -> ""
        }
    }

    /** 显示/隐藏悬浮球；显示时上报曝光埋点。 */
    fun onVisibilityChanged(isVisible: Boolean) {
        if (isVisible) {
            convertCashFloatingControl?.show()
            // 埋点：悬浮球曝光
            run {
                val isLogin = UserManager.isUserLoggedIn()
                val page = getTrackPage()
                Tracker.trackExposure(
                    "global",
                    "cash_ball",
                    GlobalTracker.buildParams(
                        *arrayOf(
                            "is_login" to isLogin,
                            "slot" to "left"
                        ),
                        hostPage = page
                    )
                )
            }
            // A state refresh follows 500 ms after showing.
            convertCashFloatingControl?.view?.postDelayed({
                refreshIfShowing()
            }, 500)
        } else {
            // The position is saved before hiding, while the view still reports its on-screen
            // coordinates.
            convertCashFloatingControl?.view?.let { maybeSaveFloatingPosition(it) }
            convertCashFloatingControl?.e()
        }
    }

    /**
     * 释放资源。
     */
    fun release() {
        // Saved first, while the control and view still exist; after the cancel below there is
        // nothing left to read.
        convertCashFloatingControl?.view?.let { maybeSaveFloatingPosition(it) }

        positionWatcherJob?.cancel()
        positionWatcherJob = null

        playbackStateJob?.cancel()
        playbackStateJob = null
        playbackTimeJob?.cancel()
        playbackTimeJob = null
        refreshJob?.cancel()
        refreshJob = null
        // Removing the login observer stops LiveData from calling requestRefresh on a released
        // helper.
        loginStateObserver?.let { UserManager.isLoggedIn.removeObserver(it) }
        loginStateObserver = null
        coinAmountAnimator?.cancel()
        coinAmountAnimator = null
        progressAnimator?.cancel()
        progressAnimator = null

        stopRedEnvelopeRotation()

        // The loaded chime is freed and soundId reset, so playCoinSound does nothing until
        // initFloatingView builds a new pool.
        soundPool?.release()
        soundPool = null
        soundId = 0

        convertCashFloatingControl?.cancel()
        convertCashFloatingControl = null
        ringProgressView = null
        gifImageView = null
        buttonLabel = null
        coinAmountView = null
        floatingViewHolder = null
    }

    // ==================== 状态管理 ====================

    enum class FloatingState {
        /**
         * Chosen from login first, then isPlaying. handleFloatingClick sends LOGIN_REQUIRED to
         * login and both other states to the same page.
         */
        LOGIN_REQUIRED,
        EMPTY,
        COINS_CREDITED,
    }

    // ==================== 工具方法 ====================

    fun setGifPlaying(playing: Boolean) {
        // Only an Animatable drawable, such as a loaded GIF, can be started or stopped; before the
        // image loads this does nothing. The isRunning checks avoid restarting a running
        // animation.
        val drawable = gifImageView?.drawable
        if (drawable is Animatable) {
            if (playing) {
                if (!drawable.isRunning) drawable.start()
            } else {
                if (drawable.isRunning) drawable.stop()
            }
        }
    }

    /**
     * Clamps to 0..1 and draws. When logged out it returns without touching the ring, and
     * ringProgress stays unchanged.
     */
    fun updateRingProgress(progress: Float) {
        if (!UserManager.isUserLoggedIn()) return
        ringProgress = progress.coerceIn(0f, 1f)
        ringProgressView?.setProgress(ringProgress)
    }

    /**
     * Jumps the ring to the target, then, while playing, moves it forward over 1000 ms by
     * 1/rotationSpeedSeconds of the next config, using 6 when that value is missing or
     * non-positive. Example: speed 6 starting from 0.5 animates to about 0.667, capped at 1. The
     * previous animator is cancelled first so two animators never write the ring at once.
     */
    fun animateRingProgress(targetProgress: Float) {
        progressAnimator?.cancel()

        val clampedProgress = targetProgress.coerceIn(0f, 1f)
        updateRingProgress(clampedProgress)

        if (!isPlaying) return

        val rewardConfigs = RewardConfigManager.getRewardConfigs()
        val playbackSeconds = PlaybackTimeManager.getInstance().getCurrentPlaybackSeconds().toInt()
        val nextConfigInfo = RewardProgressHelper.findNextConfigInfo(rewardConfigs, playbackSeconds)
        val durationSeconds = nextConfigInfo?.config?.rotationSpeedSeconds?.takeIf { it > 0 } ?: 6

        val animationDuration = 1000L
        val progressIncrement = 1f / durationSeconds
        val endProgress = (clampedProgress + progressIncrement).coerceAtMost(1f)

        val animator = ValueAnimator.ofFloat(clampedProgress, endProgress).apply {
            duration = animationDuration
            interpolator = LinearInterpolator()
            addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                updateRingProgress(value)
            }
        }
        animator.start()
        progressAnimator = animator
    }

    /**
     * Sets the ring without animation from the current playback second; on a calculation error it
     * redraws the last value.
     */
    fun syncRingProgress() {
        val progress = try {
            val playbackSeconds = PlaybackTimeManager.getInstance().getCurrentPlaybackSeconds().toInt()
            RewardProgressHelper.calculateCurrentRotationProgress(
                RewardConfigManager.getRewardConfigs(), playbackSeconds
            )
        } catch (e: Exception) {
            LogCatUtils.w(TAG, "同步听书金币进度失败", e)
            ringProgress
        }
        updateRingProgress(progress)
    }

    /**
     * Counts the shown +N from the displayed value to the target over 500 ms, updating
     * displayedCoinAmount on every frame so an interrupted count resumes from what is on screen.
     * from is read before the old animator is cancelled; cancelling runs that animator's end
     * listener, but the new animator's frames then overwrite the value. The end listener pins the
     * exact target, and equal values return without touching the text.
     */
    fun updateCoinAmount(to: Int) {
        val from = displayedCoinAmount
        if (from == to) return
        coinAmountAnimator?.cancel()

        val animator = ValueAnimator.ofInt(from, to).apply {
            duration = 500
            addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                coinAmountView?.text = "+$value"
                displayedCoinAmount = value
            }
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    displayedCoinAmount = to
                    coinAmountView?.text = "+$to"
                }
            })
        }
        animator.start()
        coinAmountAnimator = animator
    }

    /**
     * 如果悬浮球正在显示，则刷新状态。
     */
    fun refreshIfShowing() {
        // Checks only that a control exists (init has run and release has not), not whether the
        // ball is currently visible.
        if (convertCashFloatingControl == null) return

        requestRefresh()
    }

    /**
     * Applies one state to the views. Login is re-checked first, so a stale state cannot show coin
     * UI to a logged-out user. EMPTY shows the earn prompt, plus the cash-out label when
     * pendingCoinAmount > 0. COINS_CREDITED shows the GIF, the ring and +displayedCoinAmount, or
     * only the red envelope once the last threshold is reached.
     */
    private fun updateViewForState(state: FloatingState) {
        if (!UserManager.isUserLoggedIn()) {
            buttonLabel?.text = "登录领取"
            buttonLabel?.visibility = View.VISIBLE
            redEnvelopeImage?.visibility = View.VISIBLE
            startRedEnvelopeRotation()
            redEnvelopeNoPlayImage?.visibility = View.GONE
            gifImageView?.visibility = View.GONE
            coinAmountView?.visibility = View.GONE
            return
        }

        when (state) {
            FloatingState.LOGIN_REQUIRED -> {
                buttonLabel?.text = "登录领取"
                buttonLabel?.visibility = View.VISIBLE
                redEnvelopeImage?.visibility = View.VISIBLE
                startRedEnvelopeRotation()
                redEnvelopeNoPlayImage?.visibility = View.GONE
                gifImageView?.visibility = View.GONE
                setGifPlaying(false)
                coinAmountView?.visibility = View.GONE
            }
            FloatingState.EMPTY -> {
                stopRedEnvelopeRotation()

                if (pendingCoinAmount > 0) {
                    buttonLabel?.text = "换现金"
                    buttonLabel?.visibility = View.VISIBLE
                } else {
                    buttonLabel?.visibility = View.GONE
                }

                coinAmountView?.visibility = View.VISIBLE
                coinAmountView?.text = "去赚钱"

                gifImageView?.visibility = View.GONE
                setGifPlaying(false)
                redEnvelopeImage?.visibility = View.GONE
                redEnvelopeNoPlayImage?.visibility = View.VISIBLE
                ringProgressView?.visibility = View.GONE
            }
            FloatingState.COINS_CREDITED -> {
                stopRedEnvelopeRotation()
                val allTasksFinished = isAllTasksFinished()
                if (pendingCoinAmount > 0) {
                    buttonLabel?.text = "换现金"
                    buttonLabel?.visibility = View.VISIBLE
                } else {
                    buttonLabel?.visibility = View.GONE
                }

                // Once the last threshold is reached there is nothing left to fill, so the ring
                // and count give way to the red envelope.
                if (allTasksFinished) {
                    gifImageView?.visibility = View.GONE
                    setGifPlaying(false)
                    ringProgressView?.visibility = View.GONE
                    redEnvelopeImage?.visibility = View.VISIBLE
                    redEnvelopeNoPlayImage?.visibility = View.GONE
                    coinAmountView?.visibility = View.GONE
                } else {
                    gifImageView?.visibility = View.VISIBLE
                    setGifPlaying(true)
                    ringProgressView?.visibility = View.VISIBLE
                    redEnvelopeImage?.visibility = View.GONE
                    redEnvelopeNoPlayImage?.visibility = View.GONE
                    coinAmountView?.visibility = View.VISIBLE
                    coinAmountView?.text = "+$displayedCoinAmount"
                }
            }
        }
    }

    /**
     * 检查所有任务是否已达到。
     * @return true 表示所有任务已达到，false 表示还有任务未达到
     */
    private fun isAllTasksFinished(): Boolean {
        // Empty configs or any error count as not finished.
        return try {
            val rewardConfigManager = RewardConfigManager
            val rewardConfigs = rewardConfigManager.getRewardConfigs()
            if (rewardConfigs.isEmpty()) {
                return false
            }

            // 检查今日累计时长是否达到最后一个奖励配置（即所有任务都已达到）
            val currentSeconds = rewardConfigManager.getTodayTotalTime().toInt()
            // Only the last config is compared, which means all thresholds are reached when the
            // configs are ordered by ascending duration. Example: a last threshold of 1800 s with
            // 1800 s listened returns true.
            val lastConfig = rewardConfigs.lastOrNull()
            if (lastConfig != null) {
                val allTasksFinished = currentSeconds >= lastConfig.durationSeconds
                return allTasksFinished
            }
            false
        } catch (e: Exception) {
            LogCatUtils.e(TAG, "检查所有任务是否达到失败", e)
            false
        }
    }

    /**
     * Routes by the stored floatingState, which changes only on refresh. LOGIN_REQUIRED opens
     * LoginActivity, and both other states switch MainActivity to page index 2. From any other
     * Activity only a warning is logged. clickCallback runs first in every case.
     */
    fun handleFloatingClick() {
        clickCallback?.invoke()
        when (floatingState) {
            FloatingState.LOGIN_REQUIRED -> {
                val intent = Intent(activity, LoginActivity::class.java)
                activity.startActivity(intent)
            }
            FloatingState.EMPTY, FloatingState.COINS_CREDITED -> {
                (activity as? MainActivity)?.let {
                    it.switchToPage(2)
                } ?: run {
                    LogCatUtils.w(TAG, "Activity is not MainActivity, cannot navigate to CashFragment")
                }
            }
        }
    }

    /**
     * Derives today's claim status from RewardConfigManager and RewardClaimManager. It walks the
     * configs in list order, so they need ascending durationSeconds. It also updates the debug-log
     * throttle fields.
     */
    fun buildClaimStatusFromConfig(): CurrentClaimStatus {
        val rewardConfigManager = RewardConfigManager
        val currentSeconds = rewardConfigManager.getTodayTotalTime().toInt()
        val rewardConfigs = rewardConfigManager.getRewardConfigs()

        // currentTaskIndex is the first threshold not yet reached. Once all are reached it is the
        // last index, and with no configs it stays -1.
        val currentTaskIndex = rewardConfigs.indexOfFirst { config ->
            currentSeconds < config.durationSeconds
        }.let { index ->
            if (index == -1 && rewardConfigs.isNotEmpty()) rewardConfigs.size - 1 else index
        }

        val claimedIds = RewardClaimManager.getTodayClaimedIds()

        // 从头连续已领取的最后一个任务下标
        var obtainedTaskIndex = -1
        // Only the unbroken run of claimed configs from the start counts: with the 1st and 3rd
        // claimed but not the 2nd, obtainedTaskIndex is 0.
        for (index in rewardConfigs.indices) {
            if (!claimedIds.contains("reward_${rewardConfigs[index].durationSeconds}")) break
            obtainedTaskIndex = index
        }

        var obtained = 0
        var previousDurationSeconds = 0
        var configElapsedSeconds = 0
        var rotationCount = 0
        var currentConfigCoins = 0

        // 计算 obtained：已达到的配置累加全额，当前配置按旋转次数累加
        for (config in rewardConfigs) {
            if (currentSeconds >= config.durationSeconds) {
                obtained += config.coinAmount
                previousDurationSeconds = config.durationSeconds
                continue
            }
            // Only the first unreached config earns partial coins, and only once time has passed
            // the previous threshold. Example: 300 s/100 coins, then 900 s/200 coins with
            // rotationSpeedSeconds 60 and coinsPerRotation 10. At 500 s the first adds 100, and
            // the second has 200 s elapsed, 3 full rotations and 30 coins, so obtained is 130.
            // Partial coins are capped at coinAmount when that is positive.
            if (currentSeconds > previousDurationSeconds) {
                configElapsedSeconds = (currentSeconds - previousDurationSeconds).coerceAtLeast(0)

                // 计算旋转次数（配置内的局部计算）
                val rotationSpeed = config.rotationSpeedSeconds
                rotationCount = if (rotationSpeed > 0) {
                    configElapsedSeconds / rotationSpeed
                } else {
                    0
                }

                // 计算当前任务的未完成金币（配置内的局部计算）
                val coinsPerRotation = config.coinsPerRotation
                currentConfigCoins = rotationCount * coinsPerRotation

                // 不超过当前配置的金币总额
                if (config.coinAmount > 0) {
                    currentConfigCoins = currentConfigCoins.coerceAtMost(config.coinAmount)
                }

                obtained += currentConfigCoins
            }
            // The loop stops after the first unreached config, so later configs never add coins.
            break
        }

        // 计算 extraCoin（累加已领取配置的 extraStoredCoins）
        val extraCoin = if (obtainedTaskIndex >= 0) {
            rewardConfigs.mapIndexed { index, config ->
                if (index <= obtainedTaskIndex) {
                    config.extraStoredCoins
                } else {
                    0
                }
            }.sum()
        } else {
            0
        }.coerceAtMost(3000)  // 限制 extraStoredCoins 最大为 3000

        // Debug builds only: logs the calculation when its short key changes or more than 3 s have
        // passed, so frequent refreshes do not flood the log.
        if (AppEnvironmentUtil.isDebug) {
            val logThrottleMs = 3000L
            val logKey = buildString {
                append("t=")
                append(currentSeconds)
                append(" ct=")
                append(currentTaskIndex)
                append(" ot=")
                append(obtainedTaskIndex)
                append(" ob=")
                append(obtained)
                append(" ex=")
                append(extraCoin)
                append(" rc=")
                append(rotationCount)
                append(" cc=")
                append(currentConfigCoins)
            }
            val now = SystemClock.elapsedRealtime()
            if (now - lastDebugLogTime > logThrottleMs || lastDebugLog != logKey) {
                lastDebugLogTime = now
                lastDebugLog = logKey
                val currentConfig = rewardConfigs.getOrNull(currentTaskIndex)
                LogCatUtils.d(
                    TAG,
                    "buildClaimStatusFromConfig: currentSeconds=$currentSeconds, configs=${rewardConfigs.size}, claimedIds=${claimedIds.size}, " +
                        "currentTaskIndex=$currentTaskIndex, obtainedTaskIndex=$obtainedTaskIndex, obtained=$obtained, extraCoin=$extraCoin, " +
                        "previousDurationSeconds=$previousDurationSeconds, configElapsedSeconds=$configElapsedSeconds, rotationCount=$rotationCount, " +
                        "currentConfigCoins=$currentConfigCoins, currentConfig(durationSeconds=${currentConfig?.durationSeconds}, coinAmount=${currentConfig?.coinAmount}, " +
                        "rotationSpeedSeconds=${currentConfig?.rotationSpeedSeconds}, coinsPerRotation=${currentConfig?.coinsPerRotation}, extraStoredCoins=${currentConfig?.extraStoredCoins})"
                )
            }
        }

        // lastUploadTime is always null from this calculation.
        return CurrentClaimStatus(
            timeTotal = currentSeconds,
            obtained = obtained,
            extraCoin = extraCoin,
            lastUploadTime = null,
            currentTaskIndex = currentTaskIndex,
            obtainedTaskIndex = obtainedTaskIndex
        )
    }

    companion object {
        private const val TAG = "ConvertCashFloatingHelper"
        private const val NO_VALUE = 0
        /**
         * Poll period of the playback-time loop in observePlaybackTime.
         */
        private const val PROGRESS_SYNC_ANIMATION_MS = 1000L
    }
}
