/*
 * Drives a floating reward ball that sits over an activity. It builds the floating view, works out
 * the ball's text from the listen-cash tiers and the accumulated playback seconds, and keeps the
 * ball's position in SharedPreferences. Call initFloatingView first, then observeLoginState and
 * observeTaskAndPlaybackTime. Changes to the tiers and to playback time go through requestRefresh,
 * which debounces into renderUi. renderUi writes through updateViews into the view references
 * cached at init. All coroutines run in the activity's lifecycleScope, so they start only when the
 * activity is a LifecycleOwner; release cancels them, removes the login observer and drops every
 * view reference.
 */
package cn.zalvatec.koudai.main.utils

import android.app.Activity
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.ScreenUtil
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.UserManager
import cn.veldelor.lib_base.utils.dp
import cn.veldelor.lib_base.utils.singleClick
import cn.veldelor.lib_base.views.shape.view.ShapeTextView
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.main.ui.MainActivity
import cn.zalvatec.koudai.main.ui.cash.api.CashRepository
import cn.zalvatec.koudai.main.ui.cash.config.ListenCashTaskStateHolder
import cn.zalvatec.koudai.main.ui.cash.model.ListenCashRewardDefaults
import cn.zalvatec.koudai.main.ui.cash.model.ListenCashRewardItem
import cn.zalvatec.koudai.main.ui.cash.section.RewardProgressHelper
import cn.zalvatec.koudai.main.ui.player.PlayerDetailActivity
import cn.zalvatec.koudai.main.utils.track.GlobalTracker
import cn.zalvatec.koudai.main.utils.track.TrackContext
import cn.zalvatec.tracker.Tracker
import com.petterp.floatingx.assist.helper.FxScopeHelper
import com.petterp.floatingx.imp.scope.FxScopeControl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs

/**
 * 听书可提现悬浮窗
 */
class ListenCashFloatingHelper(private val activity: Activity) {
    /**
     * Set by initFloatingView and cleared by release; while it or its view is null, renderUi draws
     * nothing.
     */
    var floatingControl: FxScopeControl? = null
    /**
     * These four references are looked up in initFloatingView, and updateViews reaches them
     * through safe calls, so an id missing from the layout just leaves that part unchanged.
     */
    private var centerLine1: TextView? = null
    private var centerLine2: TextView? = null
    private var pendingBadge: ShapeTextView? = null
    private var actionButton: ShapeTextView? = null
    var floatingViewHolder: FloatingViewHolder? = null
    private var taskJob: Job? = null
    private var refreshJob: Job? = null
    private var flashJob: Job? = null
    /**
     * Time of the latest requestRefresh call, in elapsedRealtime milliseconds. A delayed render
     * compares against it to drop itself when a newer request has come in.
     */
    private var lastRefreshTime: Long = 0L
    /**
     * Tier being flashed right now; while it is non-null, every render shows its amount instead of
     * the computed state.
     */
    private var flashTier: ListenCashRewardItem? = null
    private var loginObserver: Observer<Boolean>? = null
    var clickCallback: (() -> Unit)? = null
    private var positionJob: Job? = null
    private val cashRepository = CashRepository()
    /**
     * Playback seconds seen by the previous render. The value -1 means there is no baseline yet,
     * so the first render after clearFlash only records the time and never flashes.
     */
    private var lastTierSeconds: Long = -1L

    /**
     * Keys for the saved position; the stored Y is the ball Y, which is the container Y plus
     * ballOffsetDp.
     */
    private val keyX = "listen_cash_floating_x"
    private val keyY = "listen_cash_floating_y"
    /**
     * Last position written or seen; saveFloatingPosition skips any move smaller than 2 px against
     * it.
     */
    private var savedX: Float = -1f
    private var savedY: Float = -1f
    private var lastSaveTime: Long = 0L
    private val saveThrottleMs = 500L
    private val refreshDelayMs = 300L
    private val flashDurationMs = 1000L
    /**
     * initFloatingView subtracts this offset from the stored Y and saveFloatingPosition adds it
     * back, so a save followed by a restore returns the same container Y.
     */
    private val ballOffsetDp = 12

    /**
     * Maps the tiers and the total playback seconds to one display mode: INITIAL before any
     * listening, ALL_COMPLETED, COUNTDOWN to the next unreached tier, or ALL_LISTENED_PENDING. It
     * then either applies that mode or briefly flashes a tier that was just crossed.
     */
    private fun renderUi() {
        val tiers = ListenCashTaskStateHolder.tiers.value
        val control = floatingControl ?: run {
             return
        }
        val holder = control.view ?: run {
             return
        }

        // An empty tier list hides the ball before anything else is worked out.
        if (tiers.isEmpty()) {
            holder.visibility = View.GONE
            return
        }

        val totalSeconds = PlaybackTimeManager.instance.totalTimeFlow.value

        val uiState = when {
            tiers.isEmpty() -> {
                ListenCashFloatingUiState(ListenCashFloatingDisplayMode.HIDDEN, null, null, null, 0, "")
            }
            totalSeconds <= 0L -> {
                // 未开始听书
                ListenCashFloatingUiState(ListenCashFloatingDisplayMode.INITIAL, "听书可提现", null, null, 0, "微信打款")
            }
            else -> {
                // Unparseable amounts count as 0. Whole values lose the decimal part, so 5.0 is
                // shown as "5" and 0.3 stays "0.3".
                val allMaxAmount = tiers.maxOfOrNull { it.amountYuan.toDoubleOrNull() ?: 0.0 } ?: 0.0
                val allMaxAmountText = if (allMaxAmount % 1.0 == 0.0) allMaxAmount.toInt().toString() else allMaxAmount.toString()
                val displayMaxAmount = if (allMaxAmountText.isBlank()) ListenCashRewardDefaults.maxAmountYuan() else allMaxAmountText
                
                when {
                    // Every tier has to be both reached and claimed; a reached but unclaimed tier
                    // falls through to the branches below.
                    tiers.all { totalSeconds >= it.durationSeconds && it.isClaimed } -> {
                        // 全部完成
                        ListenCashFloatingUiState(
                            ListenCashFloatingDisplayMode.ALL_COMPLETED,
                            "最高${displayMaxAmount}元",
                            null,
                            null,
                            0,
                            "明日再来"
                        )
                    }
                    else -> {
                        // Example: tiers at 600 s and 1800 s, neither claimed, with total 900 s.
                        // pendingCount is 1, nextTier is the 1800 s tier, and the countdown shows
                        // 900 seconds.
                        val pendingCount = tiers.count { !it.isClaimed && totalSeconds >= it.durationSeconds }
                        val nextTier = tiers.firstOrNull { !it.isClaimed && totalSeconds < it.durationSeconds }
                        if (nextTier != null) {
                            val remainingSeconds = (nextTier.durationSeconds - totalSeconds).toInt().coerceAtLeast(0)
                            val countdownLines = RewardProgressHelper.formatListenFloatCountdownLines(remainingSeconds)
                            ListenCashFloatingUiState(
                                ListenCashFloatingDisplayMode.COUNTDOWN,
                                null,
                                countdownLines.prefix,
                                countdownLines.value,
                                pendingCount,
                                "微信打款"
                            )
                        } else {
                            // 所有未领取档位均已听满，展示待领取的最高金额
                            val pendingMaxAmount = tiers
                                .filter { !it.isClaimed && totalSeconds >= it.durationSeconds }
                                .maxOfOrNull { it.amountYuan.toDoubleOrNull() ?: 0.0 }
                            // The title can be null here when an unreached tier is already claimed
                            // and nothing is pending; updateViews then hides both center lines.
                            val pendingTitle = if (pendingCount > 0 && pendingMaxAmount != null) {
                                val pendingAmountText = if (pendingMaxAmount % 1.0 == 0.0) pendingMaxAmount.toInt().toString() else pendingMaxAmount.toString()
                                "最高获得${pendingAmountText}元"
                            } else {
                                null
                            }
                            ListenCashFloatingUiState(
                                ListenCashFloatingDisplayMode.ALL_LISTENED_PENDING,
                                pendingTitle,
                                null,
                                null,
                                pendingCount,
                                if (pendingCount > 0) "待领取" else "微信打款"
                            )
                        }
                    }
                }
            }
        }

        // While a flash is active, the pending amount of the flashed tier replaces the computed
        // text, but the current pending count is kept.
        if (uiState.mode != ListenCashFloatingDisplayMode.HIDDEN) {
            val flash = flashTier
            if (flash != null) {
                val pendingText = "最高获得${flash.amountYuan}元"
                updateViews(holder, pendingText, null, null, uiState.pendingCount, "待领取")
            } else {
                val currentSeconds = totalSeconds
                var flashTierCandidate: ListenCashRewardItem? = null
                // A flash needs a baseline from an earlier render, so the ball never flashes on
                // the first render after init or clearFlash.
                if (lastTierSeconds >= 0L) {
                    // Picks the first unclaimed tier crossed since the last render. Example:
                    // lastTierSeconds 590, current 605, tier at 600 gives a flash for the 600 s
                    // tier.
                    flashTierCandidate = tiers.firstOrNull { !it.isClaimed && currentSeconds >= it.durationSeconds && lastTierSeconds < it.durationSeconds }
                }
                if (flashTierCandidate != null && activity is LifecycleOwner) {
                    flashJob?.cancel()
                    flashTier = flashTierCandidate
                    // Moving the baseline forward stops the same crossing from flashing again when
                    // the flash ends.
                    lastTierSeconds = currentSeconds

                    val pendingCount = tiers.count { !it.isClaimed && currentSeconds >= it.durationSeconds }
                    val control = floatingControl ?: return
                    val holder = control.view ?: return
                    val pendingText = "最高获得${flashTierCandidate.amountYuan}元"
                    updateViews(holder, pendingText, null, null, pendingCount, "待领取")

                    // After flashDurationMs this clears the flash and renders again, which shows
                    // the normal computed state; starting a newer flash cancels this job.
                    flashJob = activity.lifecycleScope.launch {
                        delay(flashDurationMs)
                        flashTier = null
                        renderUi()
                    }
                    return
                }
                // The normal path still moves the baseline forward so that the next render can
                // spot a crossing.
                lastTierSeconds = currentSeconds
                updateViews(holder, uiState.title, uiState.prefix, uiState.value, uiState.pendingCount, uiState.buttonText)
            }
        } else {
            clearFlash()
            holder.visibility = View.GONE
        }
    }

    /**
     * Order of precedence: a non-blank prefix together with a non-blank value shows two lines.
     * Otherwise a non-blank title shows one line, and otherwise both lines are hidden. The badge
     * reads "N笔" only when pendingCount is above 0.
     */
    fun updateViews(
        holder: View,
        title: String?,
        prefix: String?,
        value: String?,
        pendingCount: Int,
        buttonText: String
    ) {
        holder.visibility = View.VISIBLE
        val hasPrefixValue = !prefix.isNullOrBlank() && !value.isNullOrBlank()
        if (hasPrefixValue) {
            centerLine1?.visibility = View.VISIBLE
            centerLine1?.text = prefix
            centerLine2?.visibility = View.VISIBLE
            centerLine2?.text = value
        } else if (!title.isNullOrBlank()) {
            // 只展示主标题，不占位
            centerLine1?.visibility = View.VISIBLE
            centerLine1?.text = title
            centerLine2?.visibility = View.GONE
            centerLine2?.text = ""
        } else {
            // 不展示任何中间文案（去掉主标题/副标题）
            centerLine1?.visibility = View.GONE
            centerLine1?.text = ""
            centerLine2?.visibility = View.GONE
            centerLine2?.text = ""
        }
        
        if (pendingCount > 0) {
            pendingBadge?.visibility = View.VISIBLE
            pendingBadge?.text = "${pendingCount}笔"
        } else {
            pendingBadge?.visibility = View.GONE
        }
        
        actionButton?.text = buttonText
    }

    /**
     * Builds the ball again from scratch. An earlier control is cancelled and its position polling
     * is stopped first; a failure while cancelling is logged and ignored.
     */
    fun initFloatingView() {
        try {
            floatingControl?.cancel()
        } catch (e: Exception) {
            LogCatUtils.e("ListenCashFloatingHelper", "init cancel failed", e)
        }
        floatingControl = null
        positionJob?.cancel()
        positionJob = null

        // By default the ball sits dp(90) from the right edge and dp(250) above the bottom. For
        // example, a 1080 px wide screen at 3x density gives x = 1080 - 270 = 810.
        val edge = ScreenUtil.screenWidth - dp(90)
        val x = SharedPreferencesUtil.getFloat(keyX, edge.toFloat())
        val offsetY = dp(ballOffsetDp)
        val defaultY = ScreenUtil.screenHeight - dp(250)
        val y = SharedPreferencesUtil.getFloat(keyY, defaultY.toFloat()) - offsetY

        // The builder takes the layout, the y and x worked out above and the shared touch listener
        // for the LISTEN ball. The control built from it is bound to this activity and shown at
        // once.
        val fxHelper = FxScopeHelper.builder()
            .apply {
                a = R.layout.layout_floating_listen_cash
                g = y
                f = x
                o = CashFloatingPositionCoordinator.touchListener(CashFloatingPositionCoordinator.Ball.LISTEN)
            }
            .build() as FxScopeHelper
        val control = fxHelper.c(activity).also { it.show() }
        floatingControl = control

        val holder = control.view
        holder?.let { rootView ->
            var parent = rootView.parent
            while (parent is ViewGroup) {
                parent.clipChildren = false
                parent.clipToPadding = false
                parent = parent.parent
            }
            if (rootView is ViewGroup) {
                rootView.clipChildren = false
                rootView.clipToPadding = false
            }
        }

        centerLine1 = holder?.findViewById(R.id.tvCenterLine1)
        centerLine2 = holder?.findViewById(R.id.tvCenterLine2)
        pendingBadge = holder?.findViewById(R.id.tvPendingBadge)
        actionButton = holder?.findViewById(R.id.btnLabel)

        // Clicks within 500 ms of each other are dropped. Each accepted click logs a tracking
        // event with the login status and host page, then calls clickCallback.
        holder?.singleClick(500L) {
            val status = if (UserManager.isUserLoggedIn()) "login" else "guest"
            val pid = getTrackHostPage()
            Tracker.trackClick(
                "global",
                "reward_ball",
                GlobalTracker.buildParams(
                    *arrayOf(
                        "status" to status,
                        "slot" to "right"
                    ),
                    hostPage = pid
                )
            )
            clickCallback?.invoke()
        }
        if (holder != null) {
            // The parent is measured when it is a View, because it is the parent that moves; the
            // same rule is used in saveFloatingPosition.
            val container = holder.parent as? View ?: holder
            // Starting from the real position means the first poll writes nothing unless the ball
            // has moved.
            savedX = container.x
            savedY = container.y
        }

        // positionJob was cleared above, so polling starts here whenever the activity has a
        // lifecycle. It saves every second until the view is gone, and the finally block clears
        // the job reference.
        if (positionJob == null) {
            if (activity is LifecycleOwner) {
                positionJob = activity.lifecycleScope.launch {
                    try {
                        while (floatingControl?.view != null) {
                            saveFloatingPosition(floatingControl?.view ?: break)
                            delay(1000L)
                        }
                    } finally {
                        positionJob = null
                    }
                }
            }
        }
        // The immediate request renders at once, without the debounce delay.
        requestRefresh(immediate = true)
    }

    /**
     * 保存浮标位置到 SharedPreferences
     */
    fun saveFloatingPosition(holder: View) {
        // The container X is snapped to whichever edge is nearer its center before it is stored,
        // while Y is kept as it is.
        val container = holder.parent as? View ?: holder
        val currentX = container.x
        val screenWidth = ScreenUtil.screenWidth
        val containerWidth = container.width
        var targetX = currentX
        
        if (screenWidth > 0 && containerWidth > 0) {
            // Example: screen width 1080, container x 700, width 200. The center is 800, which is
            // not below 540, so the stored X is 1080.
            val ballCenterX = currentX + containerWidth / 2f
            targetX = if (ballCenterX < screenWidth / 2f) {
                0f
            } else {
                screenWidth.toFloat()
            }
        }
        
        val currentY = container.y
        // A move under 2 px on both axes is skipped, and so is a write within 500 ms of the last
        // one. savedX and savedY change only when a write goes ahead.
        if (abs(targetX - savedX) < 2f && abs(currentY - savedY) < 2f) {
            return
        }
        val now = SystemClock.elapsedRealtime()
        if (now - lastSaveTime < saveThrottleMs) {
            return
        }
        lastSaveTime = now
        savedX = targetX
        savedY = currentY
        try {
            SharedPreferencesUtil.putFloat(keyX, targetX)
            // The ball offset is added back so the stored Y matches what initFloatingView expects.
            val ballY = currentY + dp(ballOffsetDp)
            SharedPreferencesUtil.putFloat(keyY, ballY)
        } catch (e: Exception) {
            LogCatUtils.e("ListenCashFloatingHelper", "保存听书可提现浮标位置失败", e)
        }
    }

    /**
     * 监听登录状态，登录/退出时显示/隐藏悬浮窗
     */
    fun observeLoginState() {
        // The observer is bound to the activity's lifecycle, so a non-lifecycle activity gets no
        // login handling.
        if (activity !is LifecycleOwner) {
            return
        }
        // 移除旧的 observer，避免重复添加
        loginObserver?.let { 
            // Removing the earlier observer stops repeated calls from delivering each login change
            // more than once.
            UserManager.isLoggedIn.removeObserver(it)
        }
        loginObserver = Observer<Boolean> { onLoginStateChanged(it) }
        UserManager.isLoggedIn.observe(activity, loginObserver!!)
    }

    /**
     * 监听任务状态和播放时间变化
     */
    fun observeTaskAndPlaybackTime() {
        if (activity !is LifecycleOwner) {
            return
        }
        taskJob?.cancel()
        taskJob = activity.lifecycleScope.launch {
            // combine emits after both flows have a value, and again each time either one changes.
            // Each emission only asks for a debounced refresh; the pair itself is not used.
            combine(
                ListenCashTaskStateHolder.tiers,
                PlaybackTimeManager.instance.totalTimeFlow
            ) { tiers, totalSeconds ->
                tiers to totalSeconds
            }.collect {
                requestRefresh(immediate = false)
            }
        }
    }

    /**
     * 听书可提现：仅登录时从服务端刷新任务状态
     */
    fun refreshTaskIfLoggedIn() {
        if (!UserManager.isUserLoggedIn()) return
        if (activity is LifecycleOwner) {
            activity.lifecycleScope.launch {
                try {
                    // The network call runs on the IO dispatcher, and the result is passed to
                    // ListenCashTaskStateHolder back in the lifecycle scope. A failure is logged
                    // and leaves the state as it was.
                    val status = withContext(Dispatchers.IO) {
                        cashRepository.getListenCashTaskStatus()
                    }
                    ListenCashTaskStateHolder.update(status.tiers)
                } catch (e: Exception) {
                    LogCatUtils.e("ListenCashFloatingHelper", "refreshTaskFromServer failed", e)
                }
            }
        }
    }

    /**
     * 释放相关资源
     */
    fun release() {
        // The position is saved before the control is cancelled, because saving needs the live
        // view.
        floatingControl?.view?.let { saveFloatingPosition(it) }
        positionJob?.cancel()
        positionJob = null
        taskJob?.cancel()
        taskJob = null
        refreshJob?.cancel()
        refreshJob = null
        clearFlash()
        loginObserver?.let {
            UserManager.isLoggedIn.removeObserver(it)
        }
        loginObserver = null
        floatingControl?.cancel()
        floatingControl = null
        centerLine1 = null
        centerLine2 = null
        pendingBadge = null
        actionButton = null
        floatingViewHolder = null
    }

    private fun requestRefresh(immediate: Boolean) {
        if (activity !is LifecycleOwner) return
        // When logged out, the position is saved, e() is called on the control and nothing is
        // rendered.
        if (!UserManager.isUserLoggedIn()) {
            floatingControl?.view?.let(::saveFloatingPosition)
            floatingControl?.e()
            return
        }
        // The timestamp is set before the previous job is cancelled, so any delayed render still
        // pending sees this newer request.
        lastRefreshTime = SystemClock.elapsedRealtime()
        refreshJob?.cancel()
        refreshJob = activity.lifecycleScope.launch {
            if (immediate) {
                renderUi()
                return@launch
            }
            delay(refreshDelayMs)
            // A delayed render runs only if no other request came in during the last
            // refreshDelayMs. Example: with requests at 0 and 100 ms, the first job is cancelled
            // and the second renders at 400 ms.
            if (SystemClock.elapsedRealtime() - lastRefreshTime < refreshDelayMs) return@launch
            renderUi()
        }
    }

    /**
     * Setting lastTierSeconds to -1 makes the next render record a fresh baseline instead of
     * flashing a tier.
     */
    private fun clearFlash() {
        lastTierSeconds = -1L
        flashJob?.cancel()
        flashJob = null
        flashTier = null
    }

    private fun getTrackHostPage(): String {
        // A non-blank pid from TrackContext wins; otherwise the host page comes from the activity
        // type, and an empty string is used for any other activity.
        TrackContext.getPid().takeIf { it.isNotBlank() }?.let { return it }
        return when (activity) {
            is MainActivity -> activity.currentTrackHostPage()
            is PlayerDetailActivity -> "player"
            else -> ""
        }
    }

    private fun onLoginStateChanged(isLogin: Boolean) {
        // Both the LiveData value and UserManager must report logged in. The ball is then shown,
        // an exposure is tracked, and a server refresh is posted 300 ms later on the view; if the
        // view is null, no refresh is posted.
        if (isLogin && UserManager.isUserLoggedIn()) {
            floatingControl?.show()
            val pid = getTrackHostPage()
            Tracker.trackExposure(
                "global",
                "reward_ball",
                GlobalTracker.buildParams(
                    *arrayOf(
                        "status" to "login",
                        "slot" to "right"
                    ),
                    hostPage = pid
                )
            )
            floatingControl?.view?.postDelayed({ refreshTaskIfLoggedIn() }, 300)
        } else {
            // When logged out, this does the same as requestRefresh: it saves the position and
            // then calls e() on the control.
            floatingControl?.view?.let(::saveFloatingPosition)
            floatingControl?.e()
        }
    }

    companion object {}
}
