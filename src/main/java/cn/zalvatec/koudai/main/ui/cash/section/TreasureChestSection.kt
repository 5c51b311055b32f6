/*
 * Drives a floating treasure-chest button laid over the fragment's view and the chest dialog it
 * opens. showFloatingWindow must run once the fragment has a view: it builds the floating control,
 * binds the button and animation views, sets a debounced click, starts collectors for reward-ad
 * results and login changes, then loads the chest status. Status flows from
 * cashViewModel.getLuckyBagStatus into currentLuckyBagStatus, and updateState then either starts a
 * cooldown countdown or sets the button text. Clicks claim a chest or open the progress dialog
 * depending on isCountingDown. All coroutines run in the view lifecycle scope, and onDestroyView
 * tears down the countdown, the floating control and the observer flags.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.TimeUtils
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.UserManager
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime
import cn.veldelor.lib_base.views.shape.view.ShapeTextView
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager
import cn.zalvatec.koudai.main.ui.cash.CashFragment
import cn.zalvatec.koudai.main.ui.cash.dialogs.TreasureChestRewardDialog
import cn.zalvatec.koudai.main.ui.cash.model.LuckyBagStatus
import cn.zalvatec.koudai.main.ui.cash.vm.CashViewModel
import cn.zalvatec.koudai.main.utils.track.WithdrawTracker
import cn.zalvatec.tracker.Tracker
import com.airbnb.lottie.LottieAnimationView
import com.petterp.floatingx.assist.FxGravity
import com.petterp.floatingx.assist.helper.FxScopeHelper
import com.petterp.floatingx.imp.scope.FxScopeControl
import com.petterp.floatingx.imp.scope.FxScopePlatFromProvider
import java.lang.ref.WeakReference
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 宝箱（浮动窗口）模块
 *
 * 作为"模块"挂载到 CashFragment：
 * - 通过 FxScopeControl 将浮窗附加到 fragment.view（FxScopePlatFromProvider）
 * - 生命周期通过 CashFragment 的 Fragment 生命周期回调（showFloatingWindow/onDestroyView）
 */
class TreasureChestSection(
    internal val fragment: Fragment,
    private val cashViewModel: CashViewModel
) : CashSection {

    companion object {
        private const val TAG = "TreasureChestSection"
        /**
         * updateState parses lastClaimTime with this pattern. A string that does not match throws
         * ParseException, which is caught, and the cooldown then counts as over. The formatter
         * lives in the companion, so every instance shares it.
         */
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    }

    private var floatingControl: FxScopeControl? = null
    private var convertButton: ShapeTextView? = null
    private var redEnvelopeView: LottieAnimationView? = null
    /**
     * Holds the one running countdown coroutine; startCountdown cancels it before launching the
     * next.
     */
    internal var countdownJob: Job? = null
    /**
     * Set by startCountdown and cleared only by updateButtonText. It stays true after a countdown
     * ends until the status reload reaches updateButtonText, and it decides whether a click claims
     * or only shows progress.
     */
    internal var isCountingDown = false
    /**
     * Remaining milliseconds, refreshed on every tick; showTreasureChestDialog divides it by 1000
     * to get the seconds shown in the dialog.
     */
    internal var countdownDuration = 0L

    /** 当前宝箱状态，用于在重新打开弹窗时恢复展示 */
    private var currentLuckyBagStatus: LuckyBagStatus? = null

    /**
     * 根据当前宝箱状态生成弹窗所需的宝箱列表
     *
     * @param status             最新宝箱状态
     * @param countdownRemaining 仅在“当前可开但倒计时中”时传入的剩余秒数；若为 null 或 0，则不展示倒计时
     */
    private fun buildChestItems(
        status: LuckyBagStatus,
        countdownRemaining: Int?
    ): List<TreasureChestRewardDialog.TreasureChestItem> {
        // Builds at most four items around next = currentIndex + 1. The list holds the current
        // index, next, and up to two later indices not past total. When fewer than four result and
        // next > 2, current - 1 is put in front. E.g. currentIndex 4 with total 5 gives [4, 5] and
        // then [3, 4, 5]. currentIndex 0 with total 10 gives [0, 1, 2, 3].
        val chests = mutableListOf<TreasureChestRewardDialog.TreasureChestItem>()
        val current = status.currentIndex
        val next = current + 1
        val total = status.total

        // 优先展示"已开/当前/后续"形成的窗口
        val startIndexCandidates = mutableListOf<Int>()
        // next >= 1 holds whenever currentIndex >= 0, so the current index is then always in the
        // window.
        if (next >= 1) startIndexCandidates.add(current)
        startIndexCandidates.add(next)
        if (next + 1 <= total) startIndexCandidates.add(next + 1)
        if (next + 2 <= total) startIndexCandidates.add(next + 2)

        // 不够 4 个且当前第 n>2 个，则向前一位补齐
        if (startIndexCandidates.size < 4 && next > 2) {
            // Only one earlier index is added, so a window near the end can hold three items, as
            // in the [3, 4, 5] case.
            val prev2 = current - 1
            startIndexCandidates.add(0, prev2)
        }

        // The list can already hold no more than four entries here, because the prepend only
        // happens when it has fewer than four.
        val visibleIndices = startIndexCandidates.take(4)

        for (index in visibleIndices) {
            // Indices below next are OPENED and indices above it are LOCKED. next itself is
            // COUNTDOWN only while countdownRemaining > 0; otherwise it is shown as OPENED.
            val chestStatus = when {
                index < next -> TreasureChestRewardDialog.ChestStatus.OPENED
                index == next -> {
                    if (countdownRemaining != null && countdownRemaining > 0) {
                        TreasureChestRewardDialog.ChestStatus.COUNTDOWN
                    } else {
                        TreasureChestRewardDialog.ChestStatus.OPENED
                    }
                }

                else -> TreasureChestRewardDialog.ChestStatus.LOCKED
            }

            // 该宝箱对应的金币数量：
            // - 已开：使用 lastCoinAmount
            // - 当前：currentCoinAmount 作为“大宝箱”金币
            val coinAmount = when {
                index < next -> status.lastCoinAmount
                index == next -> status.currentCoinAmount
                else -> null
            }

            // Seconds are non-null only for the next chest in COUNTDOWN, which means only when
            // countdownRemaining > 0.
            val countdownSeconds =
                if (index == next && chestStatus != TreasureChestRewardDialog.ChestStatus.OPENED && countdownRemaining != null) {
                    countdownRemaining
                } else {
                    null
                }

            chests.add(
                TreasureChestRewardDialog.TreasureChestItem(
                    index = index,
                    coinAmount = coinAmount,
                    status = chestStatus,
                    countdownSeconds = countdownSeconds
                )
            )
        }

        return chests
    }

    /**
     * 处理宝箱点击：领取宝箱或开始倒计时
     */
    private fun handleLuckyBagClick() {
        if (isCountingDown) {
            // 倒计时中，打开进度弹窗（无奖励）
            SectionAction.treasure(this).invoke()
        } else {
            // 未开始倒计时，领取宝箱
            fragment.viewLifecycleOwner.lifecycleScope.launch {
                // The cooldown starts right after a successful claim and before the status is
                // fetched again. isCountingDown is therefore already true when the dialog opens,
                // and further clicks take the progress path.
                val success = cashViewModel.claimLuckyBag()
                if (success) {
                    // 领取成功，开始3分钟倒计时
                    startCountdown(3 * 60 * 1000)
                    // 领取成功后获取最新宝箱状态，并弹出奖励面板
                    val newStatus = cashViewModel.getLuckyBagStatus()
                    if (newStatus != null) {
                        currentLuckyBagStatus = newStatus
                        // The reward shown is lastCoinAmount, the same value buildChestItems puts
                        // on opened chests.
                        val totalInRewardDialog = newStatus.lastCoinAmount
                        showTreasureChestDialog(
                            showReward = true,
                            rewardAmount = totalInRewardDialog
                        )
                    } else {
                        // 拉取后端宝箱状态失败时，退而使用本地缓存的上一轮或当前总金币数
                        val fallbackAmount = currentLuckyBagStatus?.lastCoinAmount
                            ?: currentLuckyBagStatus?.currentCoinAmount
                        // With neither a fresh nor a cached status no dialog opens, but the
                        // countdown and the asset refresh below still run.
                        if (fallbackAmount != null) {
                            showTreasureChestDialog(
                                showReward = true,
                                rewardAmount = fallbackAmount
                            )
                        }
                    }
                    // 刷新资产信息
                    (fragment as? CashFragment)?.refreshAssetInfo()
                } else {
                    // 领取失败，显示错误提示
                    ToastUtils.showShort("领取失败，请稍后重试")
                }
            }
        }
    }

    /** 冷却中点击：拉取最新宝箱状态后打开进度弹窗（SectionAction.treasure） */
    internal suspend fun showTreasureChestDialogCoroutine() {
        // A failed fetch keeps the cached status, so the dialog opens with the older data. With no
        // cache at all, nothing opens.
        val status = cashViewModel.getLuckyBagStatus()
        if (status != null) {
            currentLuckyBagStatus = status
        }
        currentLuckyBagStatus?.let { cachedStatus ->
            showTreasureChestDialog(
                showReward = false,
                rewardAmount = cachedStatus.currentCoinAmount
            )
        }
    }

    /** 弹窗内点"领取"：领宝箱、刷新弹窗并重新开始冷却（TreasureClaimAction 经 treasureChestRewardFlow 调用） */
    internal suspend fun claimFromDialog(dialog: TreasureChestRewardDialog) {
        // The open dialog is updated in place instead of a new one being shown. If the dialog is
        // no longer added, the update is skipped, but the cooldown and the asset refresh still
        // run.
        val success = cashViewModel.claimLuckyBag()
        if (!success) {
            ToastUtils.showShort("领取失败，请稍后重试")
            return
        }
        val latestStatus = cashViewModel.getLuckyBagStatus()
        if (latestStatus != null) {
            currentLuckyBagStatus = latestStatus
        }
        val cachedStatus = currentLuckyBagStatus ?: return

        if (dialog.isAdded) {
            // 3 * 60 = 180 seconds, the same span as the 180000 ms passed to startCountdown below.
            val updatedChests = buildChestItems(cachedStatus, 3 * 60)
            dialog.updateStatus(
                status = cachedStatus,
                shouldReward = true,
                countdownSeconds = 3 * 60,
                chests = updatedChests,
                rewardAmount = cachedStatus.lastCoinAmount
            )
        }
        // 开始倒计时并刷新资产信息
        startCountdown(3 * 60 * 1000)
        (fragment as? CashFragment)?.refreshAssetInfo()
    }

    /**
     * 播放开宝箱动画
     */
    private fun playOpenAnimation() {
        // 更新按钮文本
        convertButton?.text = "打开中..."
        // 播放开箱动画
        redEnvelopeView?.playAnimation()
    }

    /**
     * 显示宝箱弹窗
     *
     * @param showReward 是否展示奖励区域（领取成功后为 true，纯查看进度时为 false）
     * @param rewardAmount 奖励金币数量（仅在 showReward=true 时生效）
     */
    private fun showTreasureChestDialog(showReward: Boolean, rewardAmount: Int) {
        // Every caller stores a status in currentLuckyBagStatus before calling this, so the early
        // return only hits when no status was ever loaded.
        val status = currentLuckyBagStatus ?: return

        val childFragmentManager = this.fragment.childFragmentManager
        // The value is clamped to 0 or more for the dialog header and the tracking call, while
        // buildChestItems still receives the raw status.
        val currentIndex = status.currentIndex.coerceAtLeast(0)
        val totalCount = status.total

        // Seconds for the dialog: 180 right after a claim, or the live remainder while counting
        // down (e.g. 95400 ms gives 95). Otherwise it is null, so no chest shows COUNTDOWN.
        val countdownRemaining = when {
            showReward -> 3 * 60 // 领取后倒计时重置
            isCountingDown -> (countdownDuration / 1000).toInt().coerceAtLeast(0)
            else -> null
        }

        val chests = buildChestItems(status, countdownRemaining)

        val dialog = TreasureChestRewardDialog.newInstance(
            rewardCoins = rewardAmount,
            currentIndex = currentIndex,
            totalCount = totalCount,
            chests = chests,
            showReward = showReward,
            countdownSeconds = countdownRemaining
        )

        // rewardDialog is the dialog the ad-result collector updates. The destroy listener clears
        // it only if it still points to this same dialog, compared by identity, so a newer dialog
        // is not unset.
        rewardDialog = dialog

        dialog.setOnDestroyedListener {
            if (rewardDialog === dialog) {
                rewardDialog = null
            }
        }

        // 观看视频激活领取，并启动激励视频广告
        dialog.setOnWatchVideoClickListener {
            // The flag is set before the ad is shown so the rewardResultFlow collector accepts the
            // next OPEN_TREASURE_CHEST result; the collector clears it when it handles that
            // result.
            awaitingAdReward = true
            val activity =
                this@TreasureChestSection.fragment.activity ?: dialog.activity
            if (activity != null) {
                RewardAdManager.showRewardAd(
                    activity,
                    RewardAdManager.AdScene.OPEN_TREASURE_CHEST
                ) {
                    // no-op：奖励结果在 rewardResultFlow 中统一处理
                }
            }
        }

        dialog.setOnCloseClickListener {
            val trackTag = if (showReward) "reward" else "countdown_end"
            // 关闭按钮点击
            WithdrawTracker.trackTreasureChestDialogClose(trackTag)
        }

        dialog.setOnClaimClickListener {
            // 点击"领取"后统计埋点，并领取宝箱奖励
            WithdrawTracker.trackTreasureChestDialogClaim(rewardAmount)
            // The claim runs in the fragment's view lifecycle scope through
            // treasureChestRewardFlow, which calls claimFromDialog with this dialog.
            fragment.viewLifecycleOwner.lifecycleScope.launch { treasureChestRewardFlow(this@TreasureChestSection, dialog) }
        }

        // 领取后的倒计时结束回调（仅在领取成功展示倒计时时设置）
        if (showReward && countdownRemaining != null) {
            // The listener only refreshes the cached status; the floating button's text is still
            // driven by the section's own countdown.
            dialog.setOnCountdownFinishedListener {
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    val latestStatus = cashViewModel.getLuckyBagStatus()
                    if (latestStatus != null) {
                        currentLuckyBagStatus = latestStatus
                    }
                }
            }
        }

        dialog.show(childFragmentManager, "TreasureChestRewardDialog")
        // 打开面板曝光埋点
        val openTag = if (showReward) "reward" else "countdown_end"
        // The tracking call gets the clamped currentIndex, the same value the dialog was created
        // with.
        WithdrawTracker.trackTreasureChestDialogShow(openTag, currentIndex, totalCount, rewardAmount)
    }

    /**
     * 根据宝箱状态更新按钮（倒计时或按钮文案）
     */
    private fun updateState(status: LuckyBagStatus) {
        // 根据最近一次领取时间计算剩余冷却时间
        val lastClaimTime = status.lastClaimTime
        // The cooldown is three minutes from lastClaimTime; a claim 70 s ago leaves 180000 - 70000
        // = 110000 ms. A missing or unparseable time counts as no cooldown.
        val remainingMs = if (lastClaimTime != null) {
            try {
                val claimedTime = dateFormat.parse(lastClaimTime)?.time
                if (claimedTime != null) {
                    val cooldownMs = 3 * 60 * 1000L
                    (cooldownMs - (System.currentTimeMillis() - claimedTime)).coerceAtLeast(0L)
                } else 0L
            } catch (e: ParseException) {
                0L
            }
        } else 0L

        if (remainingMs > 0) {
            // 仍在冷却期内，直接展示倒计时
            startCountdown(remainingMs)
        } else {
            // 冷却期结束，根据当前可领数量展示“开宝箱”或“领取 XX 金币”
            updateButtonText(status)
        }
    }

    /**
     * 开始倒计时（剩余毫秒）
     */
    private fun startCountdown(initialMs: Long) {
        // Cancelling first keeps only one countdown alive when claims, ad rewards and status loads
        // call this in close succession.
        countdownJob?.cancel()
        isCountingDown = true
        countdownDuration = initialMs

        countdownJob = fragment.viewLifecycleOwner.lifecycleScope.launch {
            var remaining = initialMs
            while (remaining > 0) {
                // Whole seconds are shown with a floor of 1: 110000 ms shows 1:50, and a final 400
                // ms shows 0:01 rather than 0:00.
                val seconds = (remaining / 1000).coerceAtLeast(1)
                countdownDuration = remaining

                val minutes = seconds / 60
                val remainingSeconds = seconds % 60
                convertButton?.text = "${minutes}:${String.format("%02d", remainingSeconds)}"

                // Each tick subtracts a fixed 1000 ms after the delay, so the remaining time is
                // counted in loop passes rather than read from the clock.
                delay(1000)
                remaining -= 1000
            }

            countdownDuration = 0

            // 倒计时结束：播放开宝箱动画，然后重新加载状态
            playOpenAnimation()
            // 动画播放完成后，重新加载状态
            delay(2000) // 等待动画播放
            // The reload goes through updateState, which either restarts a countdown or calls
            // updateButtonText; that call is what clears isCountingDown.
            loadLuckyBagStatus()
        }
    }

    /**
     * 根据可领取的金币数量更新按钮文案。
     *
     * - 若 currentIndex != 0，则按钮显示"开宝箱"；
     * - 若 currentIndex == 0：
     *   * 有可领取金币 => 显示"领 XX 金币"；
     *   * 无可领取金币 => 显示"开宝箱"。
     */
    internal fun updateButtonText(status: LuckyBagStatus?) {
        // Any running countdown is also ended here, so this is how the button leaves countdown
        // mode.
        countdownJob?.cancel()
        isCountingDown = false
        val remaining = status?.currentCoinAmount ?: 0
        val currentIndex = status?.currentIndex ?: 0

        // E.g. currentIndex 0 with currentCoinAmount 50 shows 领50金币, while currentIndex 2, or an
        // amount of 0, shows 开宝箱.
        convertButton?.text = if (currentIndex == 0 && remaining > 0) {
            "领${remaining}金币"
        } else {
            "开宝箱"
        }
    }

    internal var rewardDialog: TreasureChestRewardDialog? = null

    /**
     * 是否正在等待看完广告返回激励结果，
     * 用于区分一次观看广告的领取是“普通领取”还是“提前开宝箱”的激励逻辑。
     */
    private var awaitingAdReward: Boolean = false

    fun checkDateAndReloadStatus() {
        // 未登录不展示宝箱状态
        if (!UserManager.isUserLoggedIn()) {
            return
        }
        // The stored date is written before loading, so this path triggers at most one reload per
        // calendar day, even if that load fails.
        val currentDate = TimeUtils.getCurrentDateTime("yyyy-MM-dd")
        val lastSyncDate =
            SharedPreferencesUtil.getString("treasure_chest_last_sync_date", "")
        LogCatUtils.d(TAG, "checkDateAndReloadStatus: currentDate=$currentDate, lastSyncDate=$lastSyncDate")
        if (lastSyncDate != currentDate) {
            // 日期已变化，重新加载宝箱状态
            LogCatUtils.d(TAG, "日期已变化，重新加载宝箱状态")
            SharedPreferencesUtil.putString("treasure_chest_last_sync_date", currentDate)
            loadLuckyBagStatus()
        }
    }

    /**
     * 是否正在加载宝箱状态，避免多路径同时触发导致重复请求。
     */
    private var isLoadingLuckyBagStatus = false

    fun loadLuckyBagStatus() {
        // 未登录时直接复位为“开宝箱”，不请求后台
        if (!UserManager.isUserLoggedIn()) {
            updateButtonText(null)
            return
        }
        // 避免多路触发导致的重复并发请求
        if (isLoadingLuckyBagStatus) {
            LogCatUtils.d(TAG, "loadLuckyBagStatus 正在加载中，跳过重复调用")
            return
        }
        // The flag is cleared in finally, so a request that throws does not block later loads.
        isLoadingLuckyBagStatus = true

        fragment.viewLifecycleOwner.lifecycleScope.launch {
            try {
                val status = cashViewModel.getLuckyBagStatus()
                // A null status resets the button to its default text and leaves the cached status
                // untouched.
                if (status == null) {
                    updateButtonText(null)
                    return@launch
                }

                currentLuckyBagStatus = status
                updateState(status)
            } finally {
                isLoadingLuckyBagStatus = false
            }
        }
    }

    /**
     * This flag is not reset in onDestroyView, so the exposure is tracked once per section
     * instance rather than once per view.
     */
    var hasTracked = false
    private var adResultObserving = false
    private var loginObserving = false
    /**
     * The observer flags are reset here, so a new view after this one registers the collectors
     * again.
     */
    override fun onDestroyView() {
        countdownJob?.cancel()
        countdownJob = null
        // Resetting these lets the next showFloatingWindow register its collectors again; the old
        // ones are bound to the destroyed view lifecycle and stop with it.
        adResultObserving = false
        loginObserving = false
        floatingControl?.cancel()
        floatingControl = null
    }

    fun showFloatingWindow() {
        // 用 FxScopeHelper 配置"要挂载到哪里、用什么布局、初始位置"等
        val helper = FxScopeHelper.builder()
            .setLayout(R.layout.layout_floating_box_reward)
            .setGravity(FxGravity.RIGHT_OR_CENTER)
            .build()

        helper.initLog("fragment")

        // error() throws IllegalStateException when this is called before the fragment has a view.
        val root = fragment.view as? ViewGroup
            ?: error("your root view is null, init call timing is after onCreateView()!")

        // 1) 创建控制器
        val ctrl = FxScopeControl(helper)

        // 2) 生效 helper 配置
        ctrl.f()

        // 3) 指定 provider 宿主为 root
        (ctrl.d() as FxScopePlatFromProvider).d = WeakReference(root)

        // 4) 显示浮窗
        ctrl.show()

        // The control is kept so onDestroyView can cancel it.
        this.floatingControl = ctrl

        // ===== 绑定浮窗内部视图与点击事件 =====
        val floatingView = ctrl.view ?: return
        // The views are stored in fields so the countdown and button-text updates can write to
        // them after this method returns.
        this@TreasureChestSection.convertButton =
            floatingView.findViewById(R.id.btnConvertCash)
        this@TreasureChestSection.redEnvelopeView =
            floatingView.findViewById(R.id.ivRedEnvelope)

        // 给浮窗增加点击事件
        val clRoot = floatingView.findViewById<ConstraintLayout>(R.id.clRoot)
        clRoot?.setOnClickListener {
            // A click counts only if at least 500 ms have passed since the previous tap. The time
            // is recorded on every tap, ignored ones included, so continuous rapid tapping stays
            // ignored.
            val currentTime = System.currentTimeMillis()
            LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTime - clRoot.getLastClickTime()} delayTime = 500")
            // 检查是否在防抖时间内
            if (currentTime - clRoot.getLastClickTime() >= 500) {
                Tracker.trackClick("withdraw", "treasure_ball")
                handleLuckyBagClick()
            }
            // 更新最后点击时间
            clRoot.setLastClickTime(currentTime)
        }

        // The exposure is sent only on the first call for this instance.
        if(!hasTracked) {
            hasTracked = true
            Tracker.trackExposure("withdraw", "treasure_ball")
        }

        // 监听开宝箱激励视频广告结果，用于看广告后提前开宝箱
        if (!adResultObserving) {
            adResultObserving = true
            fragment.viewLifecycleOwner.lifecycleScope.launch {
                // Collection pauses while the view is below STARTED and resumes when it returns.
                fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    RewardAdManager.rewardResultFlow.collect { result ->
                        // 仅处理来自开宝箱入口的激励结果
                        if (result.scene != RewardAdManager.AdScene.OPEN_TREASURE_CHEST) return@collect

                        // 仅在当前确实通过事件点触发了广告播放流程时才处理
                        if (!awaitingAdReward) return@collect
                        // The flag is cleared before the result is handled, so one ad start
                        // handles at most one result.
                        awaitingAdReward = false

                        // 仅在广告完全展示成功时激活领取状态
                        if (result.success) {
                            // Fetch exceptions are turned into null so the collector keeps running
                            // and falls back to the cached status.
                            var latestStatus: LuckyBagStatus? = try {
                                cashViewModel.getLuckyBagStatus()
                            } catch (e: Exception) {
                                null
                            }

                            if (latestStatus != null) {
                                currentLuckyBagStatus = latestStatus
                            }

                            val cachedStatus = currentLuckyBagStatus ?: return@collect
                            val countdownRemaining = 3 * 60

                            // 使用当前 / 最新宝箱状态生成宝箱列表，当前宝箱带倒计时
                            val chests =
                                buildChestItems(
                                    status = cachedStatus,
                                    countdownRemaining = countdownRemaining
                                )

                            // Only a dialog that is still added gets updated. Its reward amount
                            // comes from the ad result rather than from the chest status.
                            rewardDialog?.let { dialog ->
                                if (dialog.isAdded) {
                                    dialog.updateStatus(
                                        status = cachedStatus,
                                        shouldReward = true,
                                        countdownSeconds = countdownRemaining,
                                        chests = chests,
                                        rewardAmount = result.rewardAmount
                                    )
                                }
                            }

                            // 刷新资产信息
                            (fragment as? CashFragment)?.refreshAssetInfo()

                            // 开始倒计时
                            startCountdown(3 * 60 * 1000)
                        } else {
                            // 加载失败类错误不弹 Toast
                            if (result.isLoadError) return@collect
                            // The ad's error message is shown when present, otherwise the fallback
                            // text.
                            ToastUtils.showShort(
                                result.errorMsg
                                    ?: "未完成观看，无法提前开宝箱"
                            )
                        }
                    }
                }
            }
        }

        // 登录状态变化时刷新宝箱状态
        if (!loginObserving) {
            loginObserving = true
            // When isLoggedIn holds a value, LiveData delivers it once the owner is active, which
            // triggers a load. Overlapping loads are dropped by isLoadingLuckyBagStatus.
            UserManager.isLoggedIn
                .observe(fragment.viewLifecycleOwner, Observer { _ ->
                    loadLuckyBagStatus()
                })
        }

        // 刷新/加载宝箱状态
        loadLuckyBagStatus()
    }
}

/**
 * Top-level bridge used by the dialog's claim listener; it only delegates to claimFromDialog.
 */
internal suspend fun treasureChestRewardFlow(section: TreasureChestSection, dialog: TreasureChestRewardDialog) =
    section.claimFromDialog(dialog)
