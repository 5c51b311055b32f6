/*
 * Runs an earnings screen where the user picks a withdrawal tier, or the separate listen-cash
 * card, and withdraws it. Check-in, newcomer, tomorrow and unlimited tiers each take their own
 * path. Tier definitions come from ConfigRepository and are rebuilt into option views that stay
 * index-aligned with withdrawalOptions; asset and check-in LiveData from MyEarningsViewModel then
 * restyle the tiers, the progress bar and the balances. Each withdrawal sets currentWithdrawType
 * and arms a one-shot result cycle, then either calls the view model in page (authorized accounts)
 * or opens WithdrawalProgressActivity, whose stashed result handleWithdrawalResult consumes once
 * to pick a dialog. The isWithdrawing lock serialises these flows, and a rewarded speed ad is
 * reconciled with RewardAdManager through flags, timed retries and a late-success window.
 * EarningsWithdrawDecider resolves tier amounts and dims locked tiers.
 */
package cn.zalvatec.koudai.main.ui.earnings

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.SystemClock
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import cn.veldelor.lib_ad.config.AdSlotKey
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.AppEnvironmentUtil
import cn.veldelor.lib_base.utils.CoinPlayUtils
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.MoneyUtils
import cn.veldelor.lib_base.utils.PendingDialogScheduler
import cn.veldelor.lib_base.utils.ProgressViewUtil
import cn.veldelor.lib_base.utils.SystemUtil
import cn.veldelor.lib_base.utils.TextColorUtil
import cn.veldelor.lib_base.utils.TextSpanUtils
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.dp
import cn.veldelor.lib_base.views.shape.drawable.ShapeDrawable
import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.WeChatPayCallback
import cn.zalvatec.koudai.WeChatPayCallbackManager
import cn.zalvatec.koudai.WeChatPayError
import cn.zalvatec.koudai.WeChatPayManager
import cn.zalvatec.koudai.databinding.ActivityMyEarningsBinding
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager
import cn.zalvatec.koudai.main.ui.ad.RewardAdPreloader
import cn.zalvatec.koudai.main.ui.ad.RoundedProgressDrawable
import cn.zalvatec.koudai.main.ui.cash.dialogs.ConvertCashResultDialog
import cn.zalvatec.koudai.main.ui.cash.dialogs.ExchangeRestrictionDialog
import cn.zalvatec.koudai.main.ui.cash.dialogs.NewComerDialog
import cn.zalvatec.koudai.main.ui.cash.dialogs.WatchAnotherVideoEarnDialog
import cn.zalvatec.koudai.main.ui.cash.model.AssetInfo
import cn.zalvatec.koudai.main.ui.cash.model.CheckInTask
import cn.zalvatec.koudai.main.ui.cash.model.NewComerItem
import cn.zalvatec.koudai.main.ui.config.api.ConfigRepository
import cn.zalvatec.koudai.main.ui.config.model.WithdrawConfigItem
import cn.zalvatec.koudai.main.ui.dialogs.CustomDialog
import cn.zalvatec.koudai.main.ui.dialogs.SignInRewardDialog
import cn.zalvatec.koudai.main.ui.dialogs.WechatRewardDialog
import cn.zalvatec.koudai.main.ui.TaskActivity
import cn.zalvatec.koudai.main.ui.earnings.dialogs.AuthorizationWithdrawDialog
import cn.zalvatec.koudai.main.ui.earnings.dialogs.WithdrawalResultDialog
import cn.zalvatec.koudai.main.ui.earnings.vm.MyEarningsViewModel
import cn.zalvatec.koudai.main.ui.me.model.WithdrawResponse
import cn.zalvatec.koudai.main.utils.PublicUtils
import cn.zalvatec.koudai.main.utils.track.GlobalTracker
import cn.zalvatec.koudai.main.utils.track.WithdrawTracker
import cn.zalvatec.tracker.Tracker
import com.google.android.flexbox.FlexboxLayout
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlinx.coroutines.launch

/**
 * Most state lives in mutable fields touched from the main thread, click listeners and
 * lifecycleScope coroutines. The speed-ad fields (pendingWithdrawalSpeedAd,
 * pendingWithdrawalSpeedUiComplete, the deadline and the retry Runnables) are cleared together by
 * handleWithdrawalSpeedAdFailure and by the close handler of the authorized success dialog.
 */
class MyEarningsActivity : BaseActivity<ActivityMyEarningsBinding, MyEarningsViewModel>() {

    /**
     * One repository per activity; loadWithdrawConfig chooses between its getWithdrawConfig and
     * getWithdrawConfigV1_0_12 calls according to isNewFlow.
     */
    private val configRepository = ConfigRepository()
    /**
     * Latest check-in record. markCheckInWithdrawnLocally replaces it with a copy whose
     * isWithdrawn is true, so the isWithdrawn checks in handleCheckInWithdraw,
     * launchCheckInWithdraw and isWithdrawalOptionLocked block a repeat without waiting for new
     * data.
     */
    internal var checkInData: NewComerItem? = null
    /**
     * Stays false until the coroutine in loadWithdrawConfig stores
     * viewModel.isNewWithdrawFlowEnabled(). Most branches that build labels, pick dialogs or
     * choose tiers read it, so any code that runs before that coroutine finishes sees the old
     * flow.
     */
    internal var isNewFlow: Boolean = false
    /**
     * Recomputed by setupWithdrawalOptions from the tier list and forced to false by
     * markNewUserWithdrawCompleted. It feeds the isUnlimited checks and the old-flow newcomer
     * shortcut in handleFirstOption.
     */
    private var isNewcomer: Boolean = false
    /**
     * Kept index-aligned with withdrawalOptionViews. setupWithdrawalOptions clears and refills
     * both lists in one pass, and every lookup by selectedWithdrawalIndex assumes the same
     * position in each list.
     */
    internal val withdrawalOptions = mutableListOf<WithdrawConfigItem>()
    internal val withdrawalOptionViews = mutableListOf<ShapeConstraintLayout>()
    /**
     * Tags the running withdrawal for handleWithdrawalResult as "new_user", "check_in",
     * "listen_cash" or "tomorrow". Ordinary tiers get null, which isUnlimitedWithdrawResult treats
     * as the unlimited result. The tag is cleared after a result has been shown.
     */
    private var currentWithdrawType: String? = null
    /**
     * updateAssetInfoUI sets this to true only when the asset percent equals 100, and
     * setCurrentItemViewStyle resets it. It gates the index-0 lock, the first-tier dialog, the
     * unlock type, the progress caption and result consumption in the second asset observer.
     */
    private var isWithdraw: Boolean = false // 标记是否正在提现流程
    // 在类中定义一个线程安全的标志
    private val isWithdrawing = AtomicBoolean(false)
    /**
     * -1 means no tier is selected. It is also forced to -1 whenever the listen-cash card is
     * selected, so the two kinds of selection never coexist.
     */
    internal var selectedWithdrawalIndex: Int = -1
    /**
     * When true, handleWithdraw takes the listen-cash branch before it looks at
     * selectedWithdrawalIndex.
     */
    private var isListenCashWithdrawSelected = false
    private var assetInfo: AssetInfo? = null
    internal var checkInTaskList: List<CheckInTask>? = null
    /**
     * Filled from the newcomer dialog's getUncheckedTaskIndices. Only its "index" entry, and only
     * when that entry is an Int, is passed to the patch check-in ad as targetIndex.
     */
    internal var checkInPatchIndices: Map<String, Any>? = null
    /**
     * Copied from the "extra_newcomer_item" Intent extra in initData. The binding.z click handler
     * treats "立即提现" and "兑换余额" specially; any other value, including the empty default, starts a
     * plain withdraw.
     */
    internal var checkIn : String = ""
    /**
     * Set by withdrawPayCallback.onCancel when a pending bill exists. While set,
     * handleWithdrawalResult shows the failure dialog whatever the stashed success flag says.
     * onResume clears it.
     */
    private var isCancel : Boolean = false
    /**
     * Once true, isNewUserWithdrawBlocked refuses every further newcomer-tier withdrawal for the
     * life of this activity instance.
     */
    private var hasCompletedNewUserWithdraw: Boolean = false // 接口一(新手流程)是否已完成提现
    /**
     * Limits the cashout page-view report to one per activity instance, however often onResume
     * runs.
     */
    private var hasReportedCashoutPv: Boolean = false
    /**
     * Snapshot of authorizationStatus taken at each launch. It lets isWithdrawAuthorized still
     * pick the authorized success dialog when a refreshed asset info no longer reports
     * authorization.
     */
    private var wasAuthorizedBeforeWithdraw: Boolean = false
    /**
     * The open authorized success dialog. It is cleared by the dialog's dismiss callback and by
     * dismissAuthorizationWithdrawDialog, which also looks the dialog up by its tag.
     */
    private var activeAuthorizationDialog: AuthorizationWithdrawDialog? = null
    /**
     * In the old flow, updateAssetInfoUI pushes new percent values into this dialog and drops the
     * reference once the dialog is no longer added.
     */
    internal var activeUnlimitedDialog: WatchAnotherVideoEarnDialog? = null
    /**
     * True from launchWithdrawalSpeedAd until the speed ad succeeds or fails. Together with the
     * next flag it forms isAwaitingWithdrawalSpeedAdResult.
     */
    private var pendingWithdrawalSpeedAd: Boolean = false
    /**
     * Set by handleWithdrawalSpeedAdSuccess when the success is known but the UI step still has to
     * run. flushWithdrawalSpeedUiComplete clears it once the activity can show dialogs.
     */
    private var pendingWithdrawalSpeedUiComplete: Boolean = false
    /**
     * Elapsed-realtime deadline for accepting a late speed-ad success. A value of 0 means no
     * window is open, so isWithdrawalSpeedLateSuccessExpired returns false and
     * retryPendingWithdrawalSpeedOnResume queues no retry.
     */
    private var withdrawalSpeedLateSuccessDeadlineMs: Long = 0L
    /**
     * Bumped on every schedule and on every cancel. A queued retry compares the value it captured
     * with this one and returns when they differ, so a retry posted before a cancel does nothing
     * when it runs.
     */
    private var withdrawalSpeedRetryGeneration: Int = 0
    /**
     * Handle of the queued speed-success retry. It is kept so cancelWithdrawalSpeedSuccessRetry
     * can remove the retry and retryPendingWithdrawalSpeedOnResume can avoid queueing a second
     * one.
     */
    private var withdrawalSpeedRetryRunnable: Runnable? = null
    /**
     * Handle of the queued 50 ms retry of flushWithdrawalSpeedUiComplete. Only one is kept,
     * because each flush cancels the previous retry before it posts a new one.
     */
    private var withdrawalSpeedUiCompleteRunnable: Runnable? = null
    /**
     * Listen-cash balances below this are refused with a toast before any withdrawal starts; e.g.
     * listenCashFen 9 stops and 10 proceeds.
     */
    private val listenCashMinWithdrawFen: Long = 10L
    /**
     * Makes one withdrawal result show one dialog. beginWithdrawResultCycle resets it to false,
     * and handleWithdrawalResult or markWithdrawResultUiShown sets it to true.
     */
    private val withdrawResultUiConsumed = AtomicBoolean(false)
    /**
     * Set on each non-null asset update. tryShowWithdrawTiersDebugToast consumes it once tiers
     * exist, and the observer in initWithDrawInfoObserve consumes it to reset the tier selection.
     */
    private var pendingAssetTierToast: Boolean = false
    /**
     * Shared by setupAssetInfoObserver and initWithDrawInfoObserve, so only the first of the two
     * to run attaches an observer to viewModel.assetInfo.
     */
    private var assetInfoObserverRegistered: Boolean = false
    /**
     * Registered in a field initializer, which meets the Activity Result API rule that
     * registration happen before the activity starts. The result code is ignored; any stashed
     * withdrawal result is consumed when the page returns.
     */
    private val withdrawalResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
            consumePendingWithdrawResultIfPending()
        }
    /**
     * Registered with WeChatPayManager between onResume and onPause, and with
     * WeChatPayCallbackManager at each launch. Every outcome ends by consuming any stashed
     * withdrawal result, so the dialog and the button state settle.
     */
    private val withdrawPayCallback = object : WeChatPayCallback {
        override fun onCancel() {
            // A non-empty bill number means a transfer had been created, so the transfer is
            // cancelled and the cancel flag set. With no bill number, only the balance is
            // reloaded.
            val outBillNo = WithdrawalProgressActivity.getAndClearPendingOutBillNo() ?: ""
            if (outBillNo.isNotEmpty()) {
                isCancel = true
                lifecycleScope.launch {
                    cancelWithdrawTransfer(this@MyEarningsActivity, outBillNo)
                }
                // binding.z's text and enabled state are restored at once here, without waiting
                // for the cancel coroutine to finish.
                binding.z.text = "立即提现"
                binding.z.isEnabled = true
            } else {
                loadAssetInfo()
            }
            ToastUtils.showShort("已取消")
            consumePendingWithdrawResultIfPending()
        }

        override fun onError(error: WeChatPayError, message: String) {
            ToastUtils.showShort(message)
            consumePendingWithdrawResultIfPending()
        }

        // A success reloads assets; the stashed result is then consumed, which picks the dialog.
        override fun onSuccess() {
            loadAssetInfo()
            consumePendingWithdrawResultIfPending()
        }
    }
    /**
     * Generated once per activity and given to every unlimited amount view. The "最高" subtitle's
     * topToBottom constraint resolves against it within its own ConstraintLayout.
     */
    private var subtitleAmountViewId: Int = View.generateViewId()
    /** 上次生成提现选项时使用的档位 id */
    private var lastTierIdsForWithdrawUi: List<String>? = null
    /** 提现加速广告视频是否已关闭 */
    internal var pendingWithdrawalSpeedVideoClosed: Boolean = false
    /** 提现加速成功补发重试任务 */
    internal var withdrawalSpeedSuccessRetryRunnable: Runnable? = null
    /** 提现加速迟到成功的等待窗口任务 */
    internal var withdrawalSpeedLateSuccessGraceRunnable: Runnable? = null
    internal var isWithdrawalSpeedLoading: Boolean = false
    internal var isActivityFinishing: Boolean = false

    override fun createViewModel(): MyEarningsViewModel {
        return MyEarningsViewModel()
    }

    /**
     * A positive amount from convertCashResult shows the success dialog; null or zero shows the
     * failure dialog with amount 0. Non-null error messages become toasts.
     */
    private fun observeConvertCashResult() {
        viewModel.convertCashResult.observe(this) { cashAmount ->
            val success = cashAmount != null && cashAmount > 0
            showConvertCashResultDialog(success, cashAmount ?: 0L)
        }
        viewModel.errorMessage.observe(this) { message ->
            message?.let { ToastUtils.showShort(it) }
        }
    }

    /**
     * Stores the launch extra and requests check-in data. The data arrives through the checkInData
     * observer that initView registers.
     */
    override fun initData() {
        super.initData()
        // 从 Intent 获取 newcomerItem 参数
        checkIn = intent.getStringExtra("extra_newcomer_item") ?: ""
        LogCatUtils.d("MyEarningsActivity", "checkIn: $checkIn")
        // 通过 ViewModel 加载签到数据
        viewModel.loadCheckInData()
    }

    private fun initNetworkData() {
        lifecycleScope.launch {
            configRepository.getWithdrawConfig()
        }
    }

    /**
     * Wires views, listeners and observers, then loads data. The observers are attached before
     * loadAssetInfo is requested, so the first asset emission reaches them.
     */
    override fun initView() {
        super.initView()
        setStatusBarTextColor(false)

        setupSystemBarPadding()
        setupTopBar()
        setupWithdrawTicker()
        setupEarningsCard()
        binding.m.progress = 50 // 初始进度为 50
        binding.f.visibility = View.GONE
        // Returns at once while binding.l has no width yet. setupWithdrawalOptions repeats the
        // call from a post after the tiers have been added.
        applyWithdrawOptionItemWidths()
        setupListeners()
        setupButtons()
        setupListenCashWithdrawOption()
        observeConvertCashResult()
        // 初始化子视图订阅
        setupAssetInfoObserver()
        setupCheckInDataObserver()

        setupAdRewardFlow()

        setupProgressViewDrawable()
        applyWithdrawOptionItemWidths()
        setWithdrawProgress()
        initJumpTitle()

        // 初始化提现选项和vip收益
        if (isNewFlow){
            // The new flow only reloads config. The old flow also fetches config, tries to attach
            // the second asset observer, paints from the cached asset info (null on a fresh start,
            // which zeroes the balance texts) and requests fresh assets.
            loadWithdrawConfig()
        }else{
            initNetworkData()
            initWithDrawInfoObserve()
            updateAssetInfoUI(assetInfo)
            loadAssetInfo()
        }
    }

    /**
     * Splits binding.l's width into three equal columns with two 10-unit gaps, and gives binding.d
     * the same width so it lines up with the tiers.
     */
    private fun applyWithdrawOptionItemWidths() {
        val width = binding.l.width
        if (width <= 0) {
            return
        }
        // 三列平分，列间距 10dp
        val itemWidth = (width - 10.dp() * 2) / 3
        // E.g. a width of 960 with gaps of 30 gives (960 - 60) / 3 = 300 per item; integer
        // division drops any remainder.
        withdrawalOptionViews.forEach { it.layoutParams.width = itemWidth }
        val listenCashCard = binding.d
        val layoutParams = binding.d.layoutParams
        layoutParams.width = itemWidth
        listenCashCard.layoutParams = layoutParams
        binding.l.requestLayout()
        binding.d.requestLayout()
    }

    /**
     * Acts only when the selected tier, or tier 0 when nothing is selected, is unlimited;
     * otherwise the dialog keeps its default content.
     */
    internal fun attachUnlimitedSubtitleIfNeeded(dialog: WatchAnotherVideoEarnDialog) {
        val idx = if (selectedWithdrawalIndex >= 0) selectedWithdrawalIndex else 0
        val item = withdrawalOptions.getOrNull(idx) ?: return
        if (!item.isUnlimited(idx, isNewcomer)) return

        val percent = assetInfo?.percent?.toInt()?.coerceIn(0, 100) ?: 0
        // The percent is truncated and clamped, e.g. 87.9 gives 87 and 130.0 gives 100. With no
        // asset info, progress is 0 and the cash value is null.
        dialog.setUnlimitedProgress(percent, assetInfo?.withdrawableCash)
    }

    /**
     * Must run before every withdrawal launch. It re-arms the one-shot result guard and calls
     * clearPendingWithdrawUiState, so an earlier result is not shown for this one.
     */
    private fun beginWithdrawResultCycle() {
        withdrawResultUiConsumed.set(false)
        WithdrawalProgressActivity.clearPendingWithdrawUiState()
    }

    /**
     * Removes the queued retry and forgets its handle. It is called before scheduling a new retry
     * and on every terminal path.
     */
    private fun cancelWithdrawalSpeedSuccessRetry() {
        // 递增代数，使已排队的重试失效
        withdrawalSpeedRetryGeneration++
        withdrawalSpeedRetryRunnable?.let { binding.a.removeCallbacks(it) }
        withdrawalSpeedRetryRunnable = null
    }

    /**
     * Returns when setupAssetInfoObserver has already registered. Otherwise it attaches an
     * observer that also drives the tier-reset, progress and result-consumption steps.
     */
    private fun initWithDrawInfoObserve() {
        if (assetInfoObserverRegistered) {
            return
        }
        assetInfoObserverRegistered = true
        viewModel.assetInfo.observe(this) { info ->
            assetInfo = info
            // The flag is read and cleared before anything else, so a refresh triggered below
            // cannot see it again. When it was set, the tier selection is cleared and the asset UI
            // repainted.
            val tierToast = pendingAssetTierToast
            pendingAssetTierToast = false
            if (tierToast) {
                setCurrentItemViewStyle()
            }
            setWithdrawProgress()
            updateWithdrawalSelectionByBalance(info)
            refreshListenCashWithdrawCardForAssetInfo()

            // A result is consumed here only while progress is full. Other entry points consume it
            // through consumePendingWithdrawResultIfPending.
            if (isWithdraw) {
                handleWithdrawalResult()
            }
        }

    }

    /**
     * 消费 [WithdrawalProgressActivity] 暂存的提现结果，并按提现类型展示成功或失败弹窗。
     */
    private fun handleWithdrawalResult() {
        // The whole body sits in try/finally, so the in-page withdraw lock and the button are
        // released on every exit, including the early return when nothing is stashed.
        try {
            val companion = WithdrawalProgressActivity.Companion
            // getAndClearWithdrawResult yields the success flag or null. Null means there is
            // nothing to consume, and the method leaves through the finally block.
            val isSuccess = companion.getAndClearWithdrawResult() ?: return
            // Only the first consumer after beginWithdrawResultCycle passes. A repeat still calls
            // the amount, mount and authorization getAndClear accessors, so those values cannot
            // carry into the next cycle.
            if (!withdrawResultUiConsumed.compareAndSet(false, true)) {
                companion.getAndClearPendingAmount()
                companion.getAndClearPendingMount()
                companion.getAndClearPendingAuthorized()
                debugWithdrawToast("调试-跳过重复结果消费(已展示过)")
                return
            }
            val pendingAmount = companion.getAndClearPendingAmount()
            val pendingMount = companion.getAndClearPendingMount()
            val pendingAuthorized = companion.getAndClearPendingAuthorized()
            val withdrawType = currentWithdrawType
            val tomorrowActual = assetInfo?.tomorrowActualAmount
            debugWithdrawToast(
                "调试-结果消费 success=$isSuccess amount=$pendingAmount mount=$pendingMount type=$withdrawType" +
                    " tomorrowActual=$tomorrowActual auth=$pendingAuthorized/$wasAuthorizedBeforeWithdraw"
            )
            // The balance string is taken before any subtraction; failure dialogs use it as their
            // main amount.
            val balanceStr = currentBalanceStr()
            // A user cancel overrides the stashed flag: the failure dialog for the current type is
            // shown and the type is cleared.
            if (isCancel) {
                LogCatUtils.d("取消提现")
                showFailureByType(withdrawType, balanceStr)
                currentWithdrawType = null
                return
            }
            // Normalises the pending yuan amount by converting it to fen and back to a display
            // string; a null amount counts as 0.0.
            val amountStr = MoneyUtils.fenToYuanString(MoneyUtils.yuanToFen(pendingAmount ?: 0.0).toLong())
            // On success, type-specific local state (newcomer done, check-in withdrawn) is
            // recorded before a dialog is chosen, so the rebuilt tiers already reflect it.
            if (isSuccess) {
                if (withdrawType == "new_user") {
                    markNewUserWithdrawCompleted()
                }
                if (withdrawType == "check_in") {
                    markCheckInWithdrawnLocally()
                }
                // Dialog amount: tomorrow results prefer the asset's tomorrow amount, null-type
                // (unlimited) results prefer withdrawableCash, and every other type shows the
                // normalised pending amount.
                val dialogAmount = resolveSuccessDialogAmount(withdrawType, pendingMount, pendingAmount, amountStr)
                // Accounts authorized before the launch, in the current asset info, or according
                // to the progress page get the authorization dialog. Otherwise the new and old
                // flows pick different result dialogs.
                if (isWithdrawAuthorized(pendingAuthorized)) {
                    showAuthorizedWithdrawSuccessDialog(dialogAmount)
                } else if (isNewFlow) {
                    // New flow: the card shows the balance left after the tomorrow amount for
                    // tomorrow results and after the pending amount for others. listen_cash cards
                    // show cash unchanged and pass no success type.
                    showWithdrawalResultDialog(
                        true,
                        dialogAmount,
                        if (isTomorrowWithdrawType(withdrawType)) {
                            currentBalanceStr(resolveTomorrowWithdrawYuan(pendingMount, pendingAmount))
                        } else {
                            withdrawalResultCardAmount(withdrawType, pendingAmount)
                        },
                        if (withdrawType == "listen_cash") "听书领现金" else "明日可提",
                        withdrawType,
                        when (withdrawType) {
                            "check_in" -> WithdrawalResultDialog.WithdrawType.CHECKIN_7DAY
                            "listen_cash" -> null
                            else -> WithdrawalResultDialog.WithdrawType.TOMORROW
                        }
                    )
                } else {
                    // Old flow: null-type results count as unlimited and take the server mount,
                    // then withdrawableCash, then the pending amount. Other types use the pending
                    // amount both as the number shown and as the card deduction.
                    val isUnlimited = isUnlimitedWithdrawResult(withdrawType)
                    val withdrawYuan = if (isUnlimited) {
                        unlimitedSuccessWithdrawYuan(pendingMount, pendingAmount)
                    } else {
                        pendingAmount ?: 0.0
                    }
                    val mainAmount = if (isUnlimited) {
                        unlimitedSuccessMainAmount(pendingMount, pendingAmount)
                    } else {
                        amountStr
                    }
                    val cardAmount = withdrawalResultCardAmount(withdrawType, withdrawYuan)
                    val cardTitle = if (withdrawType == "listen_cash") "听书领现金" else "每日不限次提现"
                    // Check-in results use the 14-day variant only in continuous round 2. Every
                    // non-check-in success in the old flow uses UNLIMITED.
                    val successType = if (withdrawType == "check_in") {
                        if (checkInData?.continuousRound == 2) {
                            WithdrawalResultDialog.WithdrawType.CHECKIN_14DAY
                        } else {
                            WithdrawalResultDialog.WithdrawType.CHECKIN_7DAY
                        }
                    } else {
                        WithdrawalResultDialog.WithdrawType.UNLIMITED
                    }
                    showWithdrawalResultDialog(true, mainAmount, cardAmount, cardTitle, withdrawType, successType)
                }
            } else {
                showFailureByType(withdrawType, balanceStr)
            }
            // Clearing the type after the dialog keeps a later stray result from reusing it.
            currentWithdrawType = null
        } finally {
            endInPageWithdraw()
        }
    }

    private fun setupListeners() {
        binding.o.setOnClickListener {
            startActivity(Intent(this, TaskActivity::class.java))
        }

        // Behaviour depends on the checkIn launch extra: "立即提现" withdraws directly, "兑换余额" offers
        // coin conversion, and any other value withdraws.
        binding.z.setOnClickListener {
            if (checkIn == "立即提现"){
                handleWithdraw()
                debugWithdrawToast("调试-快速开始提现点击")
                return@setOnClickListener
            }
            if (checkIn == "兑换余额"){
                // The exchange is offered only when there are coins and the cash is below 500 fen.
                // Any other state shows the "nothing to convert" toast.
                if ((assetInfo?.coinBalance ?: 0) > 0 && (assetInfo?.cash ?: 0) < 500){
                    CustomDialog(this, "兑换余额", "金币兑换为现金余额", "取消", {
                        Tracker.trackClick("withdraw", "exchange_confirm_popup", mapOf("confirm" to false))
                    }, "确认") {
                        Tracker.trackClick("withdraw", "exchange_confirm_popup", mapOf("confirm" to true))
                        // The result reaches the observer registered in initView.
                        viewModel.convertCoinToCash()
                    }.show(supportFragmentManager, "ScoreConfirmDialog")
                }else{
                    ToastUtils.showShort("暂无升级收益可转余额")
                }
            }else{
                handleWithdraw()
            }
        }

        binding.b.setOnClickListener {
            EarningsRecordActivity.start(this)
        }

    }

    /**
     * Runs on every return to the screen, so config, assets and check-in data are reloaded here
     * and not only at creation.
     */
    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, so pay callbacks through this manager reach only
        // a resumed activity.
        WeChatPayManager.registerWithdrawCallback(withdrawPayCallback)
        EarningsWithdrawTickerHelper.start(binding.vfWithdrawTicker)
        if (!hasReportedCashoutPv) {
            hasReportedCashoutPv = true
            WithdrawTracker.reportPv("cashout", WithdrawTracker.flowTypeOf(isNewFlow), isNewcomer)
        }
        loadWithdrawConfig()
        loadAssetInfo()
        viewModel.loadCheckInData()

        // The cancel flag from the last pay callback is dropped before any stashed result is
        // consumed below, so it does not turn that result into a failure.
        isCancel = false
        // Speed-ad reconciliation runs in this order: discard a replay that nothing waits for,
        // finish a UI step that could not run while paused, then retry detection of a success that
        // arrived while away.
        consumeStaleWithdrawalSpeedReplayIfIdle()
        if (pendingWithdrawalSpeedUiComplete) {
            flushWithdrawalSpeedUiComplete(0)
        }
        retryPendingWithdrawalSpeedOnResume()

        // A pending withdrawal UI takes precedence: it is consumed, and the rest of this resume,
        // including the speed-ad replay, is skipped.
        if (WithdrawalProgressActivity.hasPendingWithdrawUiPending()) {
            debugWithdrawToast("调试-onResume补消费入口")
            handleWithdrawalResult()
            return
        }
        // consumePendingWithdrawalSpeedReplay is told whether a speed result is awaited; when it
        // reports a replay, the last success is consumed.
        if (RewardAdManager.consumePendingWithdrawalSpeedReplay(isAwaitingWithdrawalSpeedAdResult())) {
            debugWithdrawToast("调试-onResume触发补复权")
            tryConsumeWithdrawalSpeedSuccess()
        }
        // Catch-all for a result stashed without pending UI state; it returns at once when nothing
        // is stashed.
        consumePendingWithdrawResultIfPending()
    }

    /**
     * The ticker stops before super.onPause. Queued speed-ad retries and flushes are cancelled so
     * they do not run while paused, and onResume re-drives them from the flags.
     */
    override fun onPause() {
        EarningsWithdrawTickerHelper.stop(binding.vfWithdrawTicker)
        super.onPause()
        cancelWithdrawalSpeedSuccessRetry()
        cancelWithdrawalSpeedUiCompleteFlush()
        WeChatPayManager.unregisterWithdrawCallback(withdrawPayCallback)
    }

    /**
     * Adds at most one corner view per tier, chosen by tier type. New-flow tomorrow tiers show the
     * max label when tomorrowLabel is "最高". In the old flow each call also sets binding.f's
     * visibility, so when several tiers are built, the last one processed decides it.
     */
    private fun addOptionIconOrLabel(
        optionView: ShapeConstraintLayout,
        item: WithdrawConfigItem,
        index: Int
    ) {

        if (isNewFlow) {
            when {
                item.isTomorrow -> {

                    val isMax = assetInfo?.tomorrowLabel == "最高"
                    if (isMax) {
                        optionView.addView(createMaxRewardLabel())
                    } else {
                        optionView.addView(createTomorrowCornerLabel())
                    }
                }

                item.isNewUser -> {
                    optionView.addView(createNewUserCornerLabel())
                }

                // Check-in 14 shows the max label only when the round is 2 and all tasks are
                // checked in; check-in 7 below shows it when either of these holds.
                item.isCheckIn14 -> {
                    if (checkInData?.continuousRound == 2 &&
                        viewModel.areAllTasksCheckedIn(checkInTaskList ?: emptyList())
                    ) {
                        optionView.addView(createMaxRewardLabel())
                    } else {
                        optionView.addView(createCheckIn14UnlockCornerLabel())
                    }
                }

                item.isCheckIn7 -> {
                    val isAllTaskCompleted = viewModel.areAllTasksCheckedIn(checkInTaskList ?: emptyList())
                    if (isAllTaskCompleted || checkInData?.continuousRound == 2) {
                        optionView.addView(createMaxRewardLabel())
                    } else {
                        optionView.addView(createCheckInUnlockCornerLabel())
                    }
                }

            }
            return

        } else  {
            when {
                item.isUnlimited(index = index,isNewcomer) -> {
                    binding.f.visibility = View.VISIBLE
                    optionView.addView(createUnlimitedCornerLabel())
                }
                item.isNewUser -> {
                    binding.f.visibility = View.GONE
                    optionView.addView(createNewUserCornerLabel())
                }
                item.isCheckIn14 -> {
                    if (checkInData?.continuousRound == 2 &&
                        viewModel.areAllTasksCheckedIn(checkInTaskList ?: emptyList())
                    ) {
                        binding.f.visibility = View.GONE
                        optionView.addView(createMaxRewardLabel())
                    } else {
                        binding.f.visibility = View.VISIBLE
                        optionView.addView(createCheckIn14UnlockCornerLabel())
                    }
                }
                item.isCheckIn7 -> {
                    val isAllTaskCompleted =
                        viewModel.areAllTasksCheckedIn(checkInTaskList ?: emptyList())
                    if (isAllTaskCompleted || checkInData?.continuousRound == 2) {
                        binding.f.visibility = View.GONE
                        optionView.addView(createMaxRewardLabel())

                    } else {
                        binding.f.visibility = View.VISIBLE
                        optionView.addView(createCheckInUnlockCornerLabel())
                    }
                }

                else -> {

                    binding.f.visibility = View.VISIBLE
                }

            }

        }

    }

    /**
     * Only ShapeConstraintLayout views with a ShapeDrawable background are restyled; any other
     * view returns unchanged. Both states use the same stroke width, and only the colors differ.
     */
    private fun updateWithdrawalOptionStyle(view: View, isSelected: Boolean) {
        if (view !is ShapeConstraintLayout) return
        val drawable = view.background as? ShapeDrawable ?: return

        if (isSelected) {
            drawable.setStrokeColor(getColor(R.color.color_FF4444))
            drawable.setStrokeWidth(2.dp())
            drawable.setSolidColor(0x14FF4444)
        } else {
            drawable.setStrokeColor(getColor(R.color.color_F7F7F7))
            drawable.setStrokeWidth(2.dp())
            drawable.setSolidColor(getColor(R.color.color_F7F7F7))
        }

        view.invalidate()
        // Text colors follow the selection through a recursive walk over the option's TextViews.
        updateWithdrawalOptionTextColors(view, isSelected)
    }

    /**
     * Resets both kinds of selection and paints every tier and the listen-cash card as unselected.
     */
    private fun clearWithdrawalSelection() {
        selectedWithdrawalIndex = -1
        isListenCashWithdrawSelected = false
        withdrawalOptionViews.forEach { updateWithdrawalOptionStyle(it, false) }
        updateListenCashWithdrawOptionStyle(false)
    }

    /**
     * Clears the selection and resets isWithdraw; updateAssetInfoUI then recomputes isWithdraw
     * from the percent right away.
     */
    private fun setCurrentItemViewStyle() {
        clearWithdrawalSelection()
        isWithdraw = false

        updateAssetInfoUI(assetInfo)
    }

    /**
     * The new flow shows binding.a with a click that opens TaskActivity, plus a different title;
     * the old flow hides binding.a.
     */
    private fun initJumpTitle() {
        if (isNewFlow){
            binding.tv7.text = "赚钱中心"
            binding.a.visibility = View.VISIBLE
            binding.a.setOnClickListener {
                startActivity(Intent(this@MyEarningsActivity, TaskActivity::class.java))
            }
        }else{
            binding.a.visibility = View.GONE
            binding.tv7.text = "金币中心"
        }
    }

    /**
     * 余额不足时弹出提示
     * @return true 表示余额足够提现
     */
    private fun checkBalanceSufficient(withdrawConfigItem: WithdrawConfigItem): Boolean {
        // With no asset info loaded yet, the check reports enough balance and shows nothing. The
        // need comes from resolveWithdrawAmountYuan, so unlimited tiers compare against
        // withdrawableCash; e.g. cash worth 4.50 yuan against a 5.00 need shows the dialog and
        // returns false.
        val assetInfo = assetInfo ?: return true
        val needYuan = resolveWithdrawAmountYuan(withdrawConfigItem)
        val ownYuan = MoneyUtils.fenToYuan(assetInfo.cash.toInt()).toDouble()
        val enough = ownYuan >= needYuan
        if (!enough) {
            showWithdrawalStatusDialog(
                title = "余额不足",
                content = "现金余额满${withdrawConfigItem.mount}可提现",
                buttonText = "做任务赚更多"
            )
        }
        return enough
    }

    private fun updateListenCashWithdrawOptionStyle(isSelected: Boolean) {
        updateWithdrawalOptionStyle(binding.clListenCashWithdrawOption, isSelected)
        updateListenCashWithdrawTextColors(isSelected)
    }

    /**
     * Re-applies the card style for the current listen-cash selection after each asset update,
     * because the card's texts may have changed.
     */
    private fun refreshListenCashWithdrawCardForAssetInfo() {
        updateListenCashWithdrawOptionStyle(isListenCashWithdrawSelected)
    }

    private fun setWithdrawProgress(updatedInfo: AssetInfo) {
        lifecycleScope.launch {
            setWithdrawProgress()
        }
    }

    /**
     * True while a speed ad is outstanding or its UI step is still queued; the retry and replay
     * code does nothing while this is false.
     */
    fun isAwaitingWithdrawalSpeedAdResult(): Boolean {
        return pendingWithdrawalSpeedAd || pendingWithdrawalSpeedUiComplete
    }

    // 同一次加速广告结果只弹一次加速成功弹窗
    private fun completeWithdrawalSpeedAdUi() {
        // Only a successful WITHDRAWAL_SPEED result counts. When markWithdrawalSpeedUiHandledIfNew
        // returns false for an already-marked event, the dialog is only dismissed. With no
        // matching result, the success path still runs.
        val latestSpeedAd = RewardAdManager.peekLastRewardResult()
            ?.takeIf { it.scene == RewardAdManager.AdScene.WITHDRAWAL_SPEED && it.success }
        if (latestSpeedAd != null &&
            !RewardAdManager.markWithdrawalSpeedUiHandledIfNew(latestSpeedAd.eventId)
        ) {
            dismissAuthorizationWithdrawDialog()
            return
        }
        // The success dialog appears only after the authorization dialog has been dismissed and a
        // post has run, and only if the activity is not finishing.
        dismissAuthorizationWithdrawDialog {
            loadAssetInfo()
            showSpeedUpSuccessDialog()
        }
    }

    private fun clearWithdrawalSpeedLateSuccessWindow() {
        withdrawalSpeedLateSuccessDeadlineMs = 0L
    }

    private fun cancelWithdrawalSpeedUiCompleteFlush() {
        withdrawalSpeedUiCompleteRunnable?.let { binding.a.removeCallbacks(it) }
        withdrawalSpeedUiCompleteRunnable = null
    }

    /**
     * Checks peekWithdrawResult before calling the full handler. With nothing stashed, this
     * returns before the debug toast and before handleWithdrawalResult's lock release.
     */
    private fun consumePendingWithdrawResultIfPending() {
        if (WithdrawalProgressActivity.peekWithdrawResult() == null) {
            return
        }
        debugWithdrawToast("调试-补消费入口触发")
        handleWithdrawalResult()
    }

    /**
     * Lets RewardAdManager discard a queued speed replay when this screen is not waiting for a
     * speed result.
     */
    internal fun consumeStaleWithdrawalSpeedReplayIfIdle() {
        RewardAdManager.consumeWithdrawalSpeedReplayIfIdle(isAwaitingWithdrawalSpeedAdResult())
    }

    /**
     * Builds a centred amount with "元" appended and shrunk to 0.7 of the size. The dimen is
     * divided by scaledDensity because TextView.textSize is set in sp.
     */
    private fun createAmountTextView(mount: String): TextView {
        val amountText = mount + "元"
        return TextView(this).apply {
            text = amountText
            TextSpanUtils.scaleDownText(this, text.toString(), "元", 0.7f)
            setTextColor(getColor(R.color.color_333333))
            textSize = resources.getDimensionPixelSize(R.dimen.textSize22)
                .toFloat() / resources.displayMetrics.scaledDensity
            typeface = ResourcesCompat.getFont(this@MyEarningsActivity,
                cn.zalvatec.koudai.lib_base.R.font.digital_font_bold)
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }
        }
    }

    /**
     * Each corner label is a wrap-content ImageView pinned to the option's top-end corner; the
     * label builders below differ only in their drawable.
     */
    private fun createCheckIn14UnlockCornerLabel(): View {
        return ImageView(this).apply {
            setImageResource(R.drawable.icon_label_checkin_14day)
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            }
        }
    }

    private fun createCheckInUnlockCornerLabel(): View {
        return ImageView(this).apply {
            setImageResource(R.drawable.icon_label_checkin_7day)
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            }
        }
    }

    private fun createCornerIconView(@DrawableRes resId: Int): ImageView {
        return ImageView(this).apply {
            setImageResource(resId)
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            }
        }
    }

    /**
     * Unlike the image labels, this label is text. It is tagged so that
     * updateWithdrawalOptionTextColors keeps it gray, while the untagged "最高" subtitle of
     * unlimited tiers turns red.
     */
    private fun createMaxRewardLabel(): TextView {
        return TextView(this).apply {
            tag = "withdraw_max_corner"
            text = "最高"
            textSize = 12f
            setTextColor(getColor(R.color.color_818181))
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                marginEnd = dp(8)
                topMargin = dp(4)
            }
        }
    }

    private fun createNewUserCornerLabel(): View {
        return ImageView(this).apply {
            setImageResource(R.drawable.icon_withdraw_newuser)
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            }
        }
    }

    private fun createTomorrowCornerLabel(): View {
        return ImageView(this).apply {
            setImageResource(R.drawable.icon_label_tomorrow_withdraw)
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            }
        }
    }

    private fun createUnlimitedCornerLabel(): View {
        return ImageView(this).apply {
            setImageResource(R.drawable.icon_label_no_limit_time)
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            }
        }
    }

    /**
     * Unlimited tiers get the fixed-amount view with a subtitle; all other tiers show item.mount.
     */
    private fun createAmountWithSubtitleView(item: WithdrawConfigItem, index: Int): View {
        if (item.isUnlimited(index, isNewcomer)) {
            return createUnlimitedAmountWithSubtitleView()
        }
        val mount = item.mount
        return createAmountTextView(mount)
    }

    /**
     * Always shows "0.5" as the amount, with a red "最高" under it. updateAssetInfoUI rebuilds this
     * view for tier 0 on asset updates.
     */
    private fun createUnlimitedAmountWithSubtitleView(): View {
        val amount = "0.5"
        return createAmountTextView(amount).apply {
            // The id is set before the let so that the subtitle's topToBottom constraint below can
            // reference it.
            id = subtitleAmountViewId
        }.let { amountTextView ->
            ConstraintLayout(this).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )

                addView(amountTextView.apply {
                    layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    }
                })

                addView(TextView(this@MyEarningsActivity).apply {
                    text = "最高"
                    setTextColor(getColor(R.color.color_FF4444))
                    textSize = 12f
                    gravity = Gravity.CENTER
                    layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        topToBottom = amountTextView.id
                        topMargin = dp(2)
                    }
                })
            }
        }
    }

    /**
     * Tiers flow three per row, and the zero base width is replaced by
     * applyWithdrawOptionItemWidths once binding.l has been measured. Only indices not divisible
     * by 3 get a start gap and only indices from 3 up get a top gap; e.g. index 4 gets both, and
     * index 3 only the top gap.
     */
    private fun createWithdrawalOptionView(item: WithdrawConfigItem, index: Int): ShapeConstraintLayout {
        return ShapeConstraintLayout(this).apply {
            layoutParams = FlexboxLayout.LayoutParams(
                0,
                dp(76)
            ).apply {
                if (index % 3 != 0) {
                    marginStart = dp(10)
                }
                if (index >= 3) {
                    topMargin = dp(10)
                }
            }
            shapeDrawableBuilder.apply {
                setSolidColor(getColor(R.color.color_F7F7F7))
                setRadius(dp(8).toFloat())
                intoBackground()
            }
            // The corner label is added before the amount view, so the amount view is drawn over
            // it where the two overlap.
            addOptionIconOrLabel(this, item, index)
            // The new flow always shows the plain mount; the old flow shows the unlimited view for
            // unlimited tiers and the plain mount for the rest.
            addView(
                if (isNewFlow) createAmountTextView(item.mount) else {
                    if (item.isUnlimited(index, isNewcomer)) createUnlimitedAmountWithSubtitleView() else createAmountWithSubtitleView(item, index)
                }
            )
            // A tap selects the tier (its progress, check-in or banner); the withdraw button then
            // withdraws it.
            setOnClickListener(WithdrawalOptionClickListener(this, 500L, this@MyEarningsActivity, index, item))
        }
    }

    /**
     * Fallback used when the config call throws or returns null: three "normal" tiers, the first
     * of which carries a second value.
     */
    private fun getDefaultWithdrawOptions(): List<WithdrawConfigItem> {
        return listOf(
            WithdrawConfigItem("normal", "0.10", "0.50"),
            WithdrawConfigItem("normal", "5.00"),
            WithdrawConfigItem("normal", "20.00"),
        )
    }

    /**
     * Index-0 rules: the newcomer block comes first. Old-flow newcomers and newcomer tiers
     * withdraw directly; everyone else sees the watch-video dialog until progress is full
     * (isWithdraw).
     */
    private fun handleFirstOption(item: WithdrawConfigItem) {
        if (isNewUserWithdrawBlocked(item)) {
            return
        }
        when {
            !isNewFlow && isNewcomer -> launchWithdraw(item)
            item.isNewUser -> launchWithdraw(item)
            !isWithdraw -> showWithdrawalStatusDialog("看视频获得提现福利", "看得越多，提得越多")
            else -> launchWithdraw(item)
        }

    }

    /**
     * Subtracts the given yuan, converted to fen, from cash and never goes below zero; with no
     * asset info, cash counts as 0. The default of 0.0 gives the plain balance.
     */
    private fun currentBalanceStr(withdrawAmountYuan: Double = 0.0): String {
        val balanceFen = ((assetInfo?.cash ?: 0L) - MoneyUtils.yuanToFen(withdrawAmountYuan)).coerceAtLeast(0L)
        return MoneyUtils.fenToYuanString(balanceFen)
    }

    // ===================== 提现 =====================

    /**
     * 结束页内提现：重置 [isWithdrawing] 并重新启用提现按钮。
     */
    internal fun endInPageWithdraw() {
        isWithdrawing.set(false)
        binding.btnWithdraw.isEnabled = true
    }

    /**
     * Debug builds only: logs and toasts the message. Release builds return at once.
     */
    private fun debugWithdrawToast(message: String) {
        if (!AppEnvironmentUtil.isDebug()) return
        LogCatUtils.w("WithdrawDebug", message)
        ToastUtils.showShort(message)
    }

    /**
     * Dismissal is deferred by a post when the FragmentManager has saved its state, and
     * dismissAllowingStateLoss is used in both cases. The tag lookup also catches a dialog that
     * activeAuthorizationDialog does not hold.
     */
    private fun dismissAuthorizationWithdrawDialog(onDismissed: (() -> Unit)? = null) {
        val dismissTask = Runnable {
            activeAuthorizationDialog?.let { dialog ->
                if (dialog.isAdded) {
                    dialog.dismissAllowingStateLoss()
                }
            }
            activeAuthorizationDialog = null
            // 除了 activeAuthorizationDialog，也按 tag 查找已添加的弹窗并 dismiss
            supportFragmentManager.findFragmentByTag("AuthorizationWithdrawDialog")
                ?.let { fragment ->
                    if (fragment is AuthorizationWithdrawDialog && fragment.isAdded) {
                        fragment.dismissAllowingStateLoss()
                    }
                }
            // onDismissed runs one post later and only while the activity is neither finishing nor
            // destroyed, so the follow-up comes after the dismissal has been issued.
            if (onDismissed != null) {
                binding.root.post {
                    if (!isFinishing && !isDestroyed) {
                        onDismissed()
                    }
                }
            }
        }
        if (supportFragmentManager.isStateSaved) {
            binding.root.post(dismissTask)
        } else {
            dismissTask.run()
        }
    }

    /**
     * Completes the speed-ad UI once dialogs can be shown. An already-handled event only clears
     * the flags and dismisses; a resumed activity without saved state completes now; otherwise it
     * retries every 50 ms and forces completion after 30 retries, about 1.5 s.
     */
    private fun flushWithdrawalSpeedUiComplete(retryCount: Int = 0) {
        if (!pendingWithdrawalSpeedUiComplete) {
            return
        }
        val manager = RewardAdManager
        val result = manager.peekLastRewardResult()
            ?.takeIf { it.scene == RewardAdManager.AdScene.WITHDRAWAL_SPEED && it.success }
        if (result != null && manager.isWithdrawalSpeedEventHandled(result.eventId)) {
            pendingWithdrawalSpeedUiComplete = false
            pendingWithdrawalSpeedAd = false
            dismissAuthorizationWithdrawDialog()
            return
        }
        // Only one retry may be queued, so the previous one is removed before deciding.
        cancelWithdrawalSpeedUiCompleteFlush()
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            && !supportFragmentManager.isStateSaved
        ) {
            pendingWithdrawalSpeedUiComplete = false
            pendingWithdrawalSpeedAd = false
            completeWithdrawalSpeedAdUi()
            return
        }
        if (retryCount >= 30) {
            LogCatUtils.w(
                "MyEarningsActivity",
                "withdrawal speed UI complete: fallback dismiss after $retryCount retries"
            )
            pendingWithdrawalSpeedUiComplete = false
            pendingWithdrawalSpeedAd = false
            completeWithdrawalSpeedAdUi()
            return
        }
        // 页面尚未可见或状态已保存时，50ms 后重试
        val retryTask = Runnable {
            // The handle is cleared before recursing so the next call can queue a fresh retry.
            withdrawalSpeedUiCompleteRunnable = null
            flushWithdrawalSpeedUiComplete(retryCount + 1)
        }
        withdrawalSpeedUiCompleteRunnable = retryTask
        binding.root.postDelayed(retryTask, 50L)
    }

    /**
     * Checks run in order: withdrawn today, day count, balance, and only then the reward dialog.
     */
    private fun handleCheckInWithdraw(item: WithdrawConfigItem) {
        val data = checkInData
        if (data?.isWithdrawn == true) {
            ToastUtils.showShort("今日已提现，明日再来")
            return
        }
        val targetDay = if (item.isCheckIn14)
            14
        else
            7
        // Round 2 credits seven extra days. E.g. a 14-day tier with 5 checked tasks in round 2
        // counts 12 days, so the toast asks for 2 more. coerceAtLeast keeps a negative count from
        // lowering the total.
        val continuousRedoDays = if (data?.continuousRound == 2) {
            7
        } else {
            0
        }
        val checkedInDays = (viewModel.countCheckedInTasks(checkInTaskList).coerceAtLeast(0) + continuousRedoDays)
        if (checkedInDays < targetDay) {
            val remainDays =
                (targetDay - checkedInDays).coerceAtLeast(1)
            ToastUtils.showShort("再签到${remainDays}天就能提现了")
            return
        }

        // The reward is withdrawAmount converted to yuan when positive; otherwise 10.0 in round 2
        // and 5.0 before it.
        val rewardYuan = data
            ?.withdrawAmount
            ?.let(MoneyUtils::fenToYuan)
            ?.takeIf { it > 0.0 }
            ?: if (data?.continuousRound == 2) 10.0 else 5.0

        val needYuan = item.amount
        val currentBalanceYuan = assetInfo?.cash?.let { MoneyUtils.fenToYuan(it.toInt()) } ?: 0.0

        // This path checks the balance against the tier amount itself and shows the shortfall,
        // e.g. a 7.0 need against 5.0 shows 2.0.
        if (currentBalanceYuan < needYuan) {
            showInsufficientBalanceDialog(needYuan - currentBalanceYuan)
            return
        }

        showCheckInRewardDialog(rewardYuan)
    }

    /**
     * 处理听书现金领现提现（首选项勾选命中分支）
     */
    private fun handleListenCashWithdraw() {
        val listenCashFen = assetInfo?.listenCashFen ?: 0L
        val amountYuan = MoneyUtils.fenToYuan(listenCashFen.toInt())
        val amountStr = MoneyUtils.fenToYuanString(listenCashFen)

        if (listenCashFen < listenCashMinWithdrawFen) {
            ToastUtils.showShort("余额不足")
            return
        }

        // Same launch preamble as every withdraw path: arm the result cycle, snapshot
        // authorization, register the pay callback, then tag the type so the result maps to the
        // right dialog.
        beginWithdrawResultCycle()
        wasAuthorizedBeforeWithdraw = assetInfo?.authorizationStatus == true
        WeChatPayCallbackManager.registerCallback(withdrawPayCallback)
        // 优先记录本次提现类型，供结果事件直接映射到对应弹窗
        currentWithdrawType = "listen_cash"

        // Authorized accounts open the progress page and call the API inside the lock. Everyone
        // else goes through launchUnauthorizedWithdraw, which takes the lock itself.
        if (assetInfo?.authorizationStatus == true) {
            lifecycleScope.launch {
                runAuthorizedInPageWithdrawLocked {
                    // 已授权用户：页内发起提现
                    WithdrawalProgressActivity.start(
                        this@MyEarningsActivity,
                        amount = amountYuan,
                        isNewUser = false,
                        isNewComerFlow = this@MyEarningsActivity.isNewFlow,
                        isListenCashFlow = true,
                        isTomorrowFlow = false
                    )

                    // 发起听书现金领现提现
                    viewModel.withdrawListenCash()
                }
            }
        } else {
            // The failure hook tracks an API failure only when its Boolean is false;
            // launchWithdraw names the same Boolean blocked.
            launchUnauthorizedWithdraw(
                createIntent = {
                    WithdrawalProgressActivity.createIntent(
                        this@MyEarningsActivity,
                        amount = amountYuan,
                        isNewUser = false,
                        isNewFlow = isNewFlow,
                        isListenCash = true,
                        isTomorrow = false
                    )
                },
                withdrawCall = { viewModel.withdrawListenCash() },
                onPageSuccess = {
                    trackWithdrawSysResult(true, amountYuan)
                    showAuthorizedWithdrawSuccessDialog(amountStr)
                },
                onApiFailExtra = { reasonCode ->
                    if (!reasonCode) {
                        trackWithdrawSysResult(false, amountYuan, "api_fail")
                    }
                }
            )
        }
    }

    /**
     * 新人弹窗按钮点击处理（签到/提现逻辑）
     */
    internal fun handleNewComerDialogButtonClick(dialog: NewComerDialog) {
        // Nothing happens until check-in data has loaded. The branch comes from the button text
        // that PublicUtils.checkInButtonText gives for the current record.
        val newComerItem = checkInData ?: return
        val buttonText = PublicUtils.checkInButtonText(newComerItem, true)

        // Keywords are matched in this order, so text containing several keywords takes the first
        // hit; e.g. text with both "看视频" and "签到" launches the video ad rather than a check-in.
        when {
            buttonText.contains("补签") -> {
                // The indices are stored on the activity before the ad launches; only their
                // "index" entry is sent with the launch.
                checkInPatchIndices = dialog.getUncheckedTaskIndices()
                RewardAdManager.launch(
                    this,
                    AdSlotKey.CHECK_IN_PATCH.adKey,
                    RewardAdManager.AdScene.NEW_COMER_CHECK_IN,
                    targetIndex = checkInPatchIndices?.get("index") as? Int
                )
            }

            buttonText.contains("看视频") || buttonText.contains("明日") -> {
                RewardAdManager.launch(
                    this,
                    AdSlotKey.GOLD_COIN_REVIEW_BUTTON.adKey,
                    RewardAdManager.AdScene.NEW_COMER_VIDEO_REWARD,
                    -1
                )
            }

            // dismissSilently closes the dialog before the normal withdraw path runs.
            buttonText.contains("去提现") -> {
                dialog.dismissSilently()
                handleWithdraw()
            }

            // A successful check-in plays the coin sound, toasts todayCoin and reloads assets; a
            // failure only toasts.
            buttonText.contains("签到") -> {
                viewModel.checkIn { isSuccess ->
                    if (isSuccess) {
                        CoinPlayUtils.playAudio(this)
                        ToastUtils.showShortGoldCoin(newComerItem.todayCoin.toString())
                        loadAssetInfo()
                    } else {
                        ToastUtils.showShort("签到失败，请稍候再试")
                    }
                }
            }

            else -> {
                LogCatUtils.w("MyEarningsActivity", "Unknown check-in button: $buttonText")
            }
        }
    }

    /**
     * 处理提现逻辑
     *
     * 设计决策：提现前统一检查余额是否足够，余额不足时弹出弹窗展示差额。
     */
    internal fun handleWithdraw() {
        // Re-entry guard: while any in-page withdraw holds the lock, taps are ignored.
        if (isWithdrawing.get()) {
            return
        }
        // 听书现金领现：独立提现分支
        if (isListenCashWithdrawSelected) {
            handleListenCashWithdraw()
            return
        }

        // Reached only when the listen-cash card is not selected. Both -1 and a stale index beyond
        // a rebuilt list prompt the user to choose.
        if (selectedWithdrawalIndex < 0 || selectedWithdrawalIndex >= withdrawalOptions.size) {
            ToastUtils.showShort("请选择提现金额")
            return
        }

        val item = withdrawalOptions[selectedWithdrawalIndex]

        // 明日提现选项
        if (item.isTomorrow) {
            // 校验当前是否可提
            if (assetInfo?.isTomorrowWithdrawable == true) {
                // Tomorrow tiers skip the balance checks and rely on isTomorrowWithdrawable;
                // launchTomorrowWithdraw re-fetches assets before it pays.
                launchTomorrowWithdraw()
            } else {
                ToastUtils.showShort("明日可以提现哦~")
            }
            return
        }

        val currentBalance = assetInfo?.let { MoneyUtils.fenToYuan(it.cash.toInt()) } ?: 0.0

        // 签到周期提现不需要余额校验
        if (!item.isCheckIn) {
            // The shortage uses the resolved amount, so an unlimited tier with withdrawableCash
            // "0.80" and cash worth 0.50 yuan shows a 0.30 shortage.
            val withdrawAmount = resolveWithdrawAmountYuan(item, selectedWithdrawalIndex)
            val shortage = withdrawAmount - currentBalance
            if (shortage > 0) {
                showInsufficientBalanceDialog(shortage)
                return
            }
        }

        // Dispatch order: check-in tiers, then index 0, then a mount equal to the exact string
        // "20", then everything else.
        if (item.isCheckIn) {
            handleCheckInWithdraw(item)
        } else if (selectedWithdrawalIndex == 0) {
            handleFirstOption(item)
        } else if (item.mount == "20") {
            handleTwentyYuanWithdraw(item)
        } else {
            handleNormalWithdraw(item)
        }
    }

    /**
     * 处理普通提现
     */
    private fun handleNormalWithdraw(item: WithdrawConfigItem) {
        if (!checkBalanceSufficient(item)) {
            return
        }
        launchWithdraw(item)
    }

    /**
     * 处理20元提现
     *
     * 设计决策：20元提现需要根据签到任务进度和广告进度显示不同弹窗，
     * 而非仅校验余额。因此保留独立的校验逻辑。
     */
    private fun handleTwentyYuanWithdraw(item: WithdrawConfigItem) {
        // The balance is checked first. Then all check-in tasks must be done; only after that does
        // the ad count choose between the support dialog and the ad restriction dialog.
        if (!checkBalanceSufficient(item)) {
            return
        }

        if (!viewModel.areAllTasksCheckedIn(checkInTaskList ?: emptyList())) {
            val checkedCount = viewModel.countCheckedInTasks(checkInTaskList)
            // The day count adds seven in round 2 and is passed together with a required total of
            // 100.
            showSignInProgressDialog(
                checkedCount + (if (checkInData?.continuousRound == 2) 7 else 0),
                100,
                item.mount
            )
            return
        }

        val info = assetInfo ?: return
        if (info.adCount >= info.adCountConfig) {
            showWithdrawalStatusDialog("恭喜完成全部提现任务", "联系客服完成20元提现", "联系客服")
        } else {
            showExchangeRestrictionDialog()
        }
    }

    /**
     * Terminal failure path: clears both flags, the late-success window and every queued retry or
     * flush, so no later callback can finish the speed UI.
     */
    fun handleWithdrawalSpeedAdFailure(showToast: Boolean = true) {
        pendingWithdrawalSpeedAd = false
        pendingWithdrawalSpeedUiComplete = false
        cancelWithdrawalSpeedUiCompleteFlush()
        clearWithdrawalSpeedLateSuccessWindow()
        cancelWithdrawalSpeedSuccessRetry()
        if (showToast) {
            ToastUtils.showShort("广告未完成，请检查网络后重试")
        }
    }

    fun handleWithdrawalSpeedAdSuccess() {
        // Only the first success while waiting proceeds; a second call finds the UI-complete flag
        // already set and returns.
        if (pendingWithdrawalSpeedAd && !pendingWithdrawalSpeedUiComplete) {
            clearWithdrawalSpeedLateSuccessWindow()
            cancelWithdrawalSpeedSuccessRetry()
            pendingWithdrawalSpeedUiComplete = true
            flushWithdrawalSpeedUiComplete(0)
        }
    }

    private fun isNewUserWithdrawBlocked(item: WithdrawConfigItem): Boolean {
        if (!hasCompletedNewUserWithdraw) return false
        if (!isNewUserWithdrawItem(item)) return false
        ToastUtils.showShort("新人提现已完成")
        return true
    }

    /**
     * A newcomer withdrawal is either a tier marked isNewUser or, in the old flow, index 0 while
     * isNewcomer holds.
     */
    private fun isNewUserWithdrawItem(item: WithdrawConfigItem): Boolean {
        return item.isNewUser || (!isNewFlow && isNewcomer && selectedWithdrawalIndex == 0)
    }

    private fun isTomorrowWithdrawType(type: String?): Boolean {
        return type == "tomorrow"
    }

    /**
     * Any one of three signals counts: the snapshot taken at launch, the current asset info, or
     * the value from the progress page.
     */
    private fun isWithdrawAuthorized(authorizedFromProgress: Boolean?): Boolean {
        return wasAuthorizedBeforeWithdraw ||
            assetInfo?.authorizationStatus == true ||
            authorizedFromProgress == true
    }

    /**
     * E.g. "5.00元" and "0.5元" qualify; "元" alone and "最高元" do not, because the part before "元"
     * must contain a digit.
     */
    private fun isWithdrawalAmountText(text: String): Boolean {
        if (!text.endsWith("元")) return false
        val core = text.dropLast(1)
        return core.any { it.isDigit() }
    }

    /**
     * A tier is locked when it is a check-in tier already withdrawn today or short of days (round
     * 2 adds 7), when it is an ordinary tier costing more than the cash, or, in the old flow, when
     * it is tier 0, not a newcomer tier, and progress is below 100. Tomorrow tiers can only be
     * locked by the last rule.
     */
    internal fun isWithdrawalOptionLocked(item: WithdrawConfigItem, index: Int): Boolean {
        if (item.isCheckIn) {
            if (checkInData?.isWithdrawn == true) return true
            val requiredDays = if (item.isCheckIn14) 14 else 7
            val checkedDays = viewModel.countCheckedInTasks(checkInTaskList) + if (checkInData?.continuousRound == 2) 7 else 0
            if (checkedDays < requiredDays) return true
        }

        if (!item.isCheckIn && !item.isTomorrow) {
            val currentCash = MoneyUtils.fenToYuan((assetInfo?.cash ?: 0L).toInt())
            if (currentCash < item.amount) return true
        }

        if (!isNewFlow && index == 0 && !item.isNewUser && !isWithdraw) return true
        return false
    }

    /**
     * False while no window is open; true only after the deadline has passed.
     */
    private fun isWithdrawalSpeedLateSuccessExpired(): Boolean {
        return withdrawalSpeedLateSuccessDeadlineMs > 0L &&
            SystemClock.elapsedRealtime() > withdrawalSpeedLateSuccessDeadlineMs
    }

    /**
     * Matches the subtitle and max-label texts, e.g. "最高", "必得", or any text starting with "最高"
     * and ending with "元".
     */
    private fun isWithdrawalSubtitleText(text: String): Boolean {
        return text == "必得" || text == "做任务赚钱" ||
            text == "最高" ||
            (text.startsWith("最高") && text.endsWith("元"))
    }

    /** 签到提现：先校验签到天数，已授权时页内直接提现，否则进入提现进度页 */
    internal fun launchCheckInWithdraw(rewardAmountYuan: Double) {
        if (checkInData?.isWithdrawn == true) {
            ToastUtils.showShort("今日已提现，明日再来")
            return
        }

        // Required days follow the reward, not the tier: 10 yuan or more needs 14 days, so 5.0
        // needs 7. Round 2 adds seven to the count.
        val requiredDays = if (rewardAmountYuan >= 10.0) 14 else 7
        val checkedInDays = viewModel.countCheckedInTasks(checkInTaskList).coerceAtLeast(0) +
            if (checkInData?.continuousRound == 2) 7 else 0
        if (checkedInDays < requiredDays) {
            val needDays = (requiredDays - checkedInDays).coerceAtLeast(1)
            ToastUtils.showShort("签到天数不足，再签到${needDays}天才能提现")
            return
        }

        beginWithdrawResultCycle()
        wasAuthorizedBeforeWithdraw = assetInfo?.authorizationStatus == true
        WeChatPayCallbackManager.registerCallback(withdrawPayCallback)
        currentWithdrawType = "check_in"

        // Formatted with two decimals for the success dialog, e.g. 5.0 becomes "5.00".
        val cashAmountStr = String.format("%.2f", rewardAmountYuan)
        if (assetInfo?.authorizationStatus == true) {
            lifecycleScope.launch {
                runAuthorizedInPageWithdrawLocked {
                    runCheckInWithdraw(this@MyEarningsActivity, rewardAmountYuan, cashAmountStr)
                }
            }
        } else {
            // The unauthorized success hook marks check-in as withdrawn locally before the dialog,
            // so the tiers lock at once.
            launchUnauthorizedWithdraw(
                {
                    WithdrawalProgressActivity.createIntent(
                        this,
                        rewardAmountYuan,
                        false,
                        true,
                        false,
                        isNewFlow,
                        false,
                        false
                    )
                },
                {
                    viewModel.withdraw(rewardAmountYuan, false, true)
                },
                {
                    trackWithdrawSysResult(true, rewardAmountYuan)
                    markCheckInWithdrawnLocally()
                    showAuthorizedWithdrawSuccessDialog(cashAmountStr)
                },
                { success ->
                    if (!success) {
                        trackWithdrawSysResult(
                            false,
                            rewardAmountYuan,
                            errorCode = "api_fail"
                        )
                    }
                }
            )
        }
    }

    /**
     * Non-suspending counterpart of runAuthorizedInPageWithdrawLocked. It takes the lock
     * synchronously, so a second tap before the coroutine starts is already refused, and it
     * releases the lock in finally even on cancellation.
     */
    private fun launchInPageWithdraw(block: suspend () -> Unit) {
        if (!tryBeginInPageWithdraw()) return

        lifecycleScope.launch {
            try {
                block()
            } finally {
                endInPageWithdraw()
            }
        }
    }

    private fun launchTomorrowWithdraw() {
        // Needs a selected tier; with an out-of-range index it returns before any state changes.
        val item = withdrawalOptions.getOrNull(selectedWithdrawalIndex) ?: return
        beginWithdrawResultCycle()
        wasAuthorizedBeforeWithdraw = assetInfo?.authorizationStatus == true
        WeChatPayCallbackManager.registerCallback(withdrawPayCallback)
        currentWithdrawType = "tomorrow"
        if (assetInfo?.authorizationStatus == true) {
            launchInPageWithdraw {
                // Assets are re-fetched before paying, so a stale isTomorrowWithdrawable cannot
                // start a withdrawal.
                val latest = viewModel.fetchAssetInfoSync()
                if (latest == null || !latest.isTomorrowWithdrawable) {
                    ToastUtils.showShort("明日可以提现哦~")
                    return@launchInPageWithdraw
                }
                val result = viewModel.withdrawTomorrow()
                // Success needs both data and ok. A risk block shows the account dialog; anything
                // else shows a toast whose wording depends on blocked.
                if (result.data != null && result.ok) {
                    showAuthorizedWithdrawSuccessDialog(resolveTomorrowAuthorizedDialogAmount(result.data?.mount, item.mount))
                    return@launchInPageWithdraw
                }
                if (result.accountRiskBlocked) {
                    showRiskBlockedDialog()
                    return@launchInPageWithdraw
                }
                toastWithdrawApiFailure(result.blocked)
            }
            return
        }
        launchUnauthorizedWithdraw(
            { buildTomorrowWithdrawIntent(item) },
            {
                // Returns null after the toast when tomorrow withdrawal is no longer allowed.
                val latest = viewModel.fetchAssetInfoSync()
                if (latest == null || !latest.isTomorrowWithdrawable) {
                    ToastUtils.showShort("明日可以提现哦~")
                    null
                } else {
                    viewModel.withdrawTomorrow()
                }
            },
            { data -> onTomorrowWithdrawSuccess(item, data) }
        )
    }

    /**
     * Takes the lock, calls consumePrefetchedWithdrawResponse, then hands the intent factory, API
     * call and hooks to runUnauthorizedWithdraw.
     */
    private fun launchUnauthorizedWithdraw(
        createIntent: () -> Intent,
        withdrawCall: suspend () -> MyEarningsViewModel.WithdrawResult?,
        onPageSuccess: (WithdrawResponse) -> Unit,
        onApiFailExtra: ((Boolean) -> Unit)? = null
    ) {
        // Returns without launching anything when another withdraw already holds the lock.
        if (!tryBeginInPageWithdraw()) return
        WithdrawalProgressActivity.consumePrefetchedWithdrawResponse()
        lifecycleScope.launch {
            // The fuller form of this flow: hands the bill to the progress page and ends the
            // in-page withdraw state.
            runUnauthorizedWithdraw(this@MyEarningsActivity, withdrawCall, onApiFailExtra, onPageSuccess, createIntent)
        }
    }

    fun launchUnlockWithdrawAd() {
        RewardAdManager.launch(this,
                AdSlotKey.GOLD_COIN_REVIEW_BUTTON.adKey,
                RewardAdManager.AdScene.WITHDRAW,
                -1)
    }

    /**
     * Used by ordinary, first and newcomer tiers. It repeats the newcomer and balance checks so
     * that direct callers such as handleFirstOption are covered too.
     */
    private fun launchWithdraw(item: WithdrawConfigItem) {
        if (isNewUserWithdrawBlocked(item)) return
        if (!checkBalanceSufficient(item)) return
        beginWithdrawResultCycle()
        wasAuthorizedBeforeWithdraw = assetInfo?.authorizationStatus == true
        WeChatPayCallbackManager.registerCallback(withdrawPayCallback)
        // Only newcomer tiers get a type; null marks the result as the unlimited kind in
        // handleWithdrawalResult.
        currentWithdrawType = if (item.isNewUser) "new_user" else null
        // Resolved once, so the authorized call, the intent and the success dialog all use the
        // same amount.
        val amount = resolveWithdrawAmountYuan(item)
        if (assetInfo?.authorizationStatus == true) {
            lifecycleScope.launch {
                runAuthorizedInPageWithdrawLocked {
                    val result = viewModel.withdraw(amount, item.isNewUser, false)
                    when {
                        result.data != null && result.ok -> showAuthorizedWithdrawSuccessDialog(
                                resolveTierAuthorizedDialogAmount(item, selectedWithdrawalIndex, amount))
                        result.accountRiskBlocked -> showRiskBlockedDialog()
                        else -> toastWithdrawApiFailure(result.blocked)
                    }
                }
            }
            return
        }
        launchUnauthorizedWithdraw(
            {
                WithdrawalProgressActivity.createIntent(this, amount, item.isNewUser, false, false,
                        isNewFlow, false, false)
            },
            { viewModel.withdraw(amount, item.isNewUser, false) },
            { data -> onWithdrawSuccess(amount, item, data) },
            { blocked -> onWithdrawApiFailure(amount, blocked) }
        )
    }

    fun loadAssetInfo() {
        viewModel.loadAssetInfo()
    }

    /**
     * 仅打开激励广告，不写入 [selectedWithdrawalIndex]。
     */
    private fun launchWithdrawalSpeedAd() {
        // Arms the wait before the launch and clears any old window or retry, so stale state from
        // an earlier ad cannot complete this one.
        pendingWithdrawalSpeedAd = true
        pendingWithdrawalSpeedUiComplete = false
        clearWithdrawalSpeedLateSuccessWindow()
        cancelWithdrawalSpeedSuccessRetry()
        RewardAdManager.launch(this,
                AdSlotKey.WITHDRAWAL_SPEED.adKey,
                RewardAdManager.AdScene.WITHDRAWAL_SPEED)
    }

    private fun onTomorrowWithdrawSuccess(item: WithdrawConfigItem, data: WithdrawResponse) {
        showAuthorizedWithdrawSuccessDialog(
                resolveTomorrowAuthorizedDialogAmount(data.mount, item.mount))
    }

    // 优先使用资产中的明日实际金额（大于 0 时），否则使用档位金额
    private fun buildTomorrowWithdrawIntent(item: WithdrawConfigItem): Intent {
        // E.g. tomorrowActualAmount "1.20" gives 1.2; null, unparsable or "0" falls back to
        // item.amount.
        val amount = assetInfo?.tomorrowActualAmount?.toDoubleOrNull()?.takeIf { it > 0.0 } ?: item.amount
        return WithdrawalProgressActivity.createIntent(this, amount, false, false, true, false, false, false)
    }

    /**
     * The dialog amount falls back from the tier amount to the server mount to the request amount
     * formatted with two decimals, taking the first non-blank one.
     */
    private fun onWithdrawSuccess(amount: Double, item: WithdrawConfigItem, data: WithdrawResponse) {
        trackWithdrawSysResult(true, amount)
        if (item.isNewUser) {
            markNewUserWithdrawCompleted()
        }
        val dialogYuan = resolveTierAuthorizedDialogAmount(item, selectedWithdrawalIndex, amount).takeIf { it.isNotBlank() }
                ?: data.mount.takeIf { it.isNotBlank() }
                ?: String.format("%.2f", amount)
        showAuthorizedWithdrawSuccessDialog(dialogYuan)
    }

    /**
     * Failures marked blocked are not tracked as API failures.
     */
    private fun onWithdrawApiFailure(amount: Double, blocked: Boolean) {
        if (!blocked) {
            trackWithdrawSysResult(false, amount, "api_fail")
        }
    }

    /**
     * 加载提现配置并刷新选项显示：新流程使用 v1.0.12 接口，接口失败时使用默认选项。
     */
    private fun loadWithdrawConfig() {
        // Each call starts a new coroutine. The flow flag is refreshed first because the endpoint
        // choice and every view built afterwards depend on it. Any exception or null result falls
        // back to the default tiers.
        lifecycleScope.launch {
            isNewFlow = viewModel.isNewWithdrawFlowEnabled()
            val options = try {
                if (isNewFlow) {
                    configRepository.getWithdrawConfigV1_0_12()
                } else {
                    configRepository.getWithdrawConfig()
                }
            } catch (_: Exception) {
                null
            }
            val resolvedOptions = options ?: getDefaultWithdrawOptions()
            setupWithdrawalOptions(resolvedOptions)
        }
    }

    /**
     * 本地标记签到已提现。
     */
    internal fun markCheckInWithdrawnLocally() {
        // Does nothing when there is no record or it is already marked withdrawn.
        val current = checkInData ?: return
        if (current.isWithdrawn) return
        checkInData = current.copy(isWithdrawn = true)
    }

    /**
     * Reloads the config so the tiers are rebuilt without the newcomer state.
     */
    internal fun markNewUserWithdrawCompleted() {
        hasCompletedNewUserWithdraw = true
        isNewcomer = false
        loadWithdrawConfig()
    }

    private fun markWithdrawResultUiShown() {
        withdrawResultUiConsumed.set(true)
        WithdrawalProgressActivity.clearPendingWithdrawUiState()
    }

    /**
     * Used after a success dialog: waits 500 ms, reloads config and assets, then 100 ms later
     * selects tier 0 if tiers still exist.
     */
    private fun selectFirstWithdrawOption() {
        if (withdrawalOptions.isEmpty() || withdrawalOptionViews.isEmpty()) return
        binding.root.postDelayed({
            loadWithdrawConfig()
            loadAssetInfo()
            binding.root.postDelayed({
                if (withdrawalOptions.isNotEmpty() && withdrawalOptionViews.isNotEmpty()) {
                    selectWithdrawalOption(0, withdrawalOptions[0].mount)
                }
            }, 100)
        }, 500)
    }

    /**
     * 刷新签到提现选项的图标与金额
     */
    internal fun refreshCheckInOptionView() {
        // Rebuilds only the check-in tiers and relies on the views list matching the options list
        // by index.
        if (withdrawalOptions.isEmpty() || withdrawalOptionViews.isEmpty()) return
        withdrawalOptions.forEachIndexed { index, item ->
            if (item.isCheckIn) {
                val optionView = withdrawalOptionViews[index]
                optionView.removeAllViews()
                updateOptionIconOnly(optionView, item, index)
                optionView.addView(createAmountTextView(item.mount))
            }
        }
    }

    /** 成功弹窗展示的金额 */
    private fun resolveSuccessDialogAmount(
        type: String?,
        serverMount: String?,
        pendingAmountYuan: Double?,
        amountYuanStr: String
    ): String {
        return when {
            isTomorrowWithdrawType(type) -> resolveTomorrowAuthorizedDialogAmount(serverMount, amountYuanStr)
            isUnlimitedWithdrawResult(type) -> resolveUnlimitedAuthorizedDialogAmount()
            type == "listen_cash" || type == "check_in" -> amountYuanStr
            else -> amountYuanStr
        }
    }

    /**
     * A negative index skips the unlimited check. Unlimited tiers show withdrawableCash (or the
     * max amount); all others show the amount with two decimals, e.g. 5.0 gives "5.00".
     */
    internal fun resolveTierAuthorizedDialogAmount(item: WithdrawConfigItem, index: Int, amountYuan: Double): String {
        if (index >= 0 && item.isUnlimited(index, isNewcomer)) {
            return resolveUnlimitedAuthorizedDialogAmount()
        }
        return String.format("%.2f", amountYuan)
    }

    /** 无上限授权金额以可提余额为准，缺省时取上限金额 */
    private fun resolveUnlimitedAuthorizedDialogAmount(): String {
        // A blank or null withdrawableCash falls back to the first unlimited tier's max amount, or
        // "0.5" when no tier is unlimited.
        val withdrawableCash = assetInfo?.withdrawableCash
        if (!withdrawableCash.isNullOrBlank()) {
            return withdrawableCash
        }
        return unlimitedMaxAmountStr()
    }

    /** 明日预支：成功弹窗金额，依次取明日金额、接口 mount、卡片金额 */
    private fun resolveTomorrowAuthorizedDialogAmount(serverMount: String?, tierFallback: String): String {
        // 去空白后为正数时返回该金额
        fun positiveAmount(value: String?): String? {
            // E.g. " 1.20 " returns "1.20", while "0", "abc" or a blank value return null.
            val trimmed = value?.trim() ?: return null
            if (trimmed.isEmpty()) return null
            return trimmed.takeIf { (it.toDoubleOrNull() ?: 0.0) > 0.0 }
        }
        // Tried in order: the asset's tomorrow amount, the server mount, the tier fallback. If
        // none is positive, a non-blank tomorrow amount such as "0" is still preferred over the
        // fallback.
        positiveAmount(assetInfo?.tomorrowActualAmount)?.let { return it }
        positiveAmount(serverMount)?.let { return it }
        positiveAmount(tierFallback)?.let { return it }
        return assetInfo?.tomorrowActualAmount?.takeIf { it.isNotBlank() } ?: tierFallback
    }

    /** 明日预支授权金额兜底：接口 mount > 明日总提现 > 待提金额 > 0 */
    private fun resolveTomorrowWithdrawYuan(serverMount: String?, pendingAmountYuan: Double?): Double =
        serverMount?.toDoubleOrNull()?.takeIf { it > 0 }
            ?: assetInfo?.tomorrowActualAmount?.toDoubleOrNull()?.takeIf { it > 0 }
            ?: pendingAmountYuan
            ?: 0.0

    /** 实际可提现金额：无上限选项以 asset/info.withdrawableCash 为准 */
    internal fun resolveWithdrawAmountYuan(item: WithdrawConfigItem, index: Int = selectedWithdrawalIndex): Double {
        // Unlimited tiers pay withdrawableCash when it parses to a positive number, e.g. "0.80"
        // gives 0.8; otherwise the tier amount. A negative index always uses the tier amount.
        return if (index >= 0 && item.isUnlimited(index, isNewcomer)) {
            assetInfo?.withdrawableCash?.toDoubleOrNull()?.takeIf { it > 0 }
                ?: item.amount
        } else {
            item.amount
        }
    }

    /** 解锁类型 */
    private fun resolveUnlockType(item: WithdrawConfigItem, index: Int): String = when {
        // The order decides overlaps: newcomer, then check-in, then unlimited. E.g. an old-flow
        // unlimited tier gives "free", and a tier 0 that is neither gives "video" only while
        // isWithdraw is false.
        item.isNewUser -> "newbie"
        item.isCheckIn -> "signin"
        item.isUnlimited(index, isNewcomer) && isNewFlow -> "micro_task"
        item.isUnlimited(index, isNewcomer) || isWithdraw -> "free"
        index == 0 -> "video"
        else -> "free"
    }

    /** 回到页面时继续核对倍速奖励广告结果 */
    private fun retryPendingWithdrawalSpeedOnResume() {
        // Acts only while a speed ad is outstanding. An expired window fails it and an unconsumed
        // success completes it; otherwise a retry is queued only if a window is open and no retry
        // is queued yet.
        if (!pendingWithdrawalSpeedAd) return
        if (isWithdrawalSpeedLateSuccessExpired()) {
            handleWithdrawalSpeedAdFailure()
            return
        }
        if (tryConsumeWithdrawalSpeedSuccess()) return
        if (withdrawalSpeedLateSuccessDeadlineMs <= 0L) return
        if (withdrawalSpeedRetryRunnable != null) return
        scheduleWithdrawalSpeedSuccessRetry()
    }

    /** 在页内提现锁内执行授权提现，结束后释放锁 */
    private suspend fun runAuthorizedInPageWithdrawLocked(block: suspend () -> Unit) {
        // Returns without running the block when another withdraw holds the lock.
        if (!tryBeginInPageWithdraw()) return
        try {
            block()
        } finally {
            endInPageWithdraw()
        }
    }

    private fun safeLaunchProgressWithdraw(intent: Intent): Boolean {
        if (!tryBeginInPageWithdraw()) return false
        safeLaunchWithdraw(intent)
        return true
    }

    /**
     * A launch that throws IllegalStateException is logged and the lock released, so the withdraw
     * button works again.
     */
    internal fun safeLaunchWithdraw(intent: Intent) {
        try {
            withdrawalResultLauncher.launch(intent)
        } catch (e: IllegalStateException) {
            LogCatUtils.e("MyEarningsActivity", "launch withdraw failed: " + e.message)
            endInPageWithdraw()
        }
    }

    /** 延迟重试核对倍速广告成功回调 */
    internal fun scheduleWithdrawalSpeedSuccessRetry(attempt: Int = 0) {
        // Each attempt checks for a success at once, with waits of 400, 800, 1600 and 2500 ms
        // between attempts. When the check after the fourth wait also fails, about 5.3 s in, the
        // ad is treated as failed; an expired window ends the wait sooner.
        if (!pendingWithdrawalSpeedAd) return
        if (isWithdrawalSpeedLateSuccessExpired()) {
            handleWithdrawalSpeedAdFailure()
            return
        }
        if (tryConsumeWithdrawalSpeedSuccess()) return
        if (attempt >= WITHDRAWAL_SPEED_RETRY_DELAYS_MS.size) {
            handleWithdrawalSpeedAdFailure()
            return
        }
        cancelWithdrawalSpeedSuccessRetry()
        // The new generation is captured after the cancel's increment, so only this runnable
        // matches until the next cancel.
        val expectedGen = ++withdrawalSpeedRetryGeneration
        val runnable = Runnable {
            if (expectedGen != withdrawalSpeedRetryGeneration) return@Runnable
            withdrawalSpeedRetryRunnable = null
            if (tryConsumeWithdrawalSpeedSuccess()) return@Runnable
            scheduleWithdrawalSpeedSuccessRetry(attempt + 1)
        }
        withdrawalSpeedRetryRunnable = runnable
        binding.root.postDelayed(runnable, WITHDRAWAL_SPEED_RETRY_DELAYS_MS[attempt])
    }

    /**
     * Selecting the card clears the tier index, paints all tiers unselected and hides the progress
     * area and the check-in button.
     */
    internal fun selectListenCashWithdrawOption(isManual: Boolean = false) {
        isListenCashWithdrawSelected = true

        // 取消选中其他选项
        selectedWithdrawalIndex = -1
        withdrawalOptionViews.forEach { view ->
            updateWithdrawalOptionStyle(view, false)
        }

        // 更新听金提现选项样式为选中状态
        updateListenCashWithdrawOptionStyle(true)
        binding.progressLayout.isVisible = false
        binding.btnCheckIn.isVisible = false
    }

    /**
     * 选择提现选项（互斥）
     * @param index 选项索引
     * @param mount 提现金额
     */
    internal fun selectWithdrawalOption(index: Int, mount: String = "1", isManual: Boolean = false) {

        LogCatUtils.d("selectWithdrawalOption", "index=$index, mount=$mount, isManual=$isManual")
        val item = withdrawalOptions.getOrNull(index)

        isListenCashWithdrawSelected = false
        updateListenCashWithdrawOptionStyle(false)

        // The index is stored before styling, so helpers such as setCheckInProgress read the new
        // selection.
        selectedWithdrawalIndex = index

        // 点击「按档位选金额」→ 触发 cashout_amount
        if (isManual) {
            // Tracking happens only for user taps and uses the lock state computed at that moment.
            withdrawalOptions.getOrNull(index)?.let { wItem ->
                WithdrawTracker.trackCashoutAmount(
                    amount = wItem.amount,
                    unlockType = resolveUnlockType(wItem, index),
                    isLocked = isWithdrawalOptionLocked(wItem, index),
                    isNewFlow = isNewFlow
                )
            }
        }

        if (isManual) {
            if (item?.isTomorrow == true) {
                if (!(assetInfo?.isTomorrowWithdrawable ?: false)) {
                    ToastUtils.showShort("明日可以提现哦~")
                }
            }
        }

        // 重置
        binding.progressLayout.setPadding(binding.progressLayout.paddingLeft, 0, binding.progressLayout.paddingRight, dp(16))
        // Padding and constraints are first reset to the default layout; only the
        // not-yet-withdrawable tomorrow branch changes them again.
        binding.progressLayout.layoutParams =
            (binding.progressLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        binding.tvProgressContent.layoutParams =
            (binding.tvProgressContent.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                topMargin = dp(16)
                bottomMargin = 0
            }

        // Branches by tier type, then by the exact mount strings "5" and "20"; each branch decides
        // whether the progress area, the check-in button and the extra view show.
        if (item?.isTomorrow == true) {
            if (assetInfo?.isTomorrowWithdrawable == true) {
                binding.progressLayout.isVisible = false
                binding.btnCheckIn.isVisible = false
            } else {
                // A tomorrow tier that cannot be withdrawn yet shows a fixed dp(72)-high banner
                // with centred, highlighted text instead of the progress bar.
                binding.progressLayout.isVisible = true
                binding.progressLayout.setPadding(
                    binding.progressLayout.paddingLeft,
                    0,
                    binding.progressLayout.paddingRight,
                    0
                )
                binding.progressLayout.layoutParams =
                    (binding.progressLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                        height = dp(72)
                    }
                binding.tvProgressContent.layoutParams =
                    (binding.tvProgressContent.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                        topMargin = 0
                        bottomMargin = 0
                    }
                binding.btnCheckIn.isVisible = false
                binding.withdrawExtraView.isVisible = true
                binding.progressTipView.isVisible = false
                binding.tvProgressContent.setTextSize(16F)
                TextColorUtil.setHighlightText(
                    binding.tvProgressContent,
                    "看视频越多 明日提现额度越高",
                    arrayOf("越多", "越高"),
                    getColor(R.color.color_FF4444),
                    getColor(R.color.color_333333)
                )
                binding.progressView.isVisible = false
                binding.tvProgress.isVisible = false
            }

        } else if (item?.isNewUser == true) {
            binding.progressLayout.isVisible = false
            binding.btnCheckIn.isVisible = false

        } else if (item?.isCheckIn == true) {
            setCheckInProgress()
            val n = if (item.isCheckIn14) 14 else 7
            // Day count as elsewhere: checked tasks, clamped at 0, plus seven in round 2. Toasts
            // appear only for manual taps.
            var m = maxOf(0, viewModel.countCheckedInTasks(checkInTaskList))
            m += if (checkInData?.continuousRound == 2) 7 else 0

            // 今日是否已提现
            val isGotTopay = checkInData?.isWithdrawn ?: false
            if (isManual && isGotTopay) {
                ToastUtils.showShort("今日已提现，明日再来")
            } else if (isManual && m < n) {
                // At least one day is named; e.g. n 7 and m 4 asks for 3.
                val realNum = maxOf(1, n - m)
                ToastUtils.showShort("再签到${realNum}天就能提现了")
            }

        } else if (mount == "5") {
            setCheckInProgress()

        } else if (mount == "20") {
            binding.progressLayout.isVisible = false
            binding.btnCheckIn.isVisible = false
            // With no asset info the method returns here, before the tier styles below are
            // applied.
            val assetInfo = assetInfo ?: return
            val cashYuan = MoneyUtils.fenToYuan(assetInfo.cash.toInt())
            if (isManual && cashYuan < mount.toDouble()) {
                ToastUtils.showShort("余额少于提现档位")
            }

        } else {
            setWithdrawProgress()
            binding.btnCheckIn.isVisible = false
        }

        // Exactly one tier is painted as selected; an index beyond the list paints none.
        withdrawalOptionViews.forEachIndexed { i, view ->
            updateWithdrawalOptionStyle(view, i == index)
        }
    }

    /**
     * 设置签到进度显示
     */
    @SuppressLint("SetTextI18n")
    internal fun setCheckInProgress() {
        // Reads selectedWithdrawalIndex; with no selection the target is 7 days.
        val item = withdrawalOptions.getOrNull(selectedWithdrawalIndex)
        val n = if (item?.isCheckIn14 == true) 14 else 7
        val amount = "${n}天"

        binding.progressLayout.isVisible = true
        binding.withdrawExtraView.isVisible = false

        binding.progressView.isVisible = true
        binding.tvProgress.isVisible = true
        binding.tvProgressContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)

        var m = viewModel.countCheckedInTasks(checkInTaskList)
        m += if (checkInData?.continuousRound == 2) 7 else 0
        // Together with m, the days left in the period decide whether the completion message or
        // the target message shows.
        val remainingDays = viewModel.calculateDaysRemainingInCheckInPeriod(checkInTaskList)
        LogCatUtils.d(
            "calculateDaysRemainingInCheckInPeriod",
            remainingDays, m
        )
        binding.progressTipView.isVisible = false

        val isToday = viewModel.isTodayCheckedIn(checkInTaskList)
        // When no days are left and the target is met, the text warns that the privilege ends at
        // midnight and the check-in button hides; otherwise the target text and today's button
        // state show.
        if (remainingDays == 0 && m >= n) {
            LogCatUtils.d("calculateDaysRemainingInCheckInPeriod", "签到完成")
            binding.tvProgressContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
            TextColorUtil.setHighlightText(
                binding.tvProgressContent,
                "请今日内提现，特权将于0点消失",
                arrayOf("0点"),
                getColor(R.color.color_FF4444),
                getColor(R.color.black)
            )
            binding.btnCheckIn.isVisible = false
        } else {

            TextColorUtil.setHighlightText(
                binding.tvProgressContent,
                "连续签到 $amount 即可提现",
                arrayOf(amount),
                getColor(R.color.color_FF4444),
                getColor(R.color.color_333333)
            )
            binding.btnCheckIn.isVisible = true
            updateCheckInButtonState(isToday)
        }

        // The text shows the raw count while the bar is capped; e.g. a 7-day target with m 10
        // reads "10/7" with a full bar.
        binding.tvProgress.text = "$m/$n"
        binding.progressView.max = n
        binding.progressView.setProgress(minOf(m, n), true)

        // 更新进度条和百分比文本的位置
        binding.progressView.post { updateCheckInProgressText(this, m, n) }
    }

    /**
     * 设置提现进度显示（使用缓存的资产信息）
     */
    @SuppressLint("SetTextI18n")
    private fun setWithdrawProgress() {
        // The progress area is shown even when asset info is null; only the texts and bar values
        // wait for data.
        binding.progressLayout.isVisible = true
        binding.btnCheckIn.isVisible = false

        binding.progressView.isVisible = true
        binding.tvProgress.isVisible = true
        binding.tvProgressContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)

        assetInfo?.let { assets ->
            binding.progressTipView.isVisible = false
            binding.withdrawExtraView.isVisible = true
            binding.tvProgressContent.text = if (isWithdraw) "看得越多 提得越多" else "看视频获得提现福利"
            // The bar max is 100 and the progress is the truncated percent, e.g. 66.7 fills 66
            // while the text reads "66.7%".
            binding.tvProgress.text = "${assets.percent}%"
            binding.progressView.max = 100
            binding.progressView.setProgress(assets.percent.toInt(), true)

            // 更新进度条和百分比文本的位置
            binding.progressView.post { updateWithdrawProgressText(this, assets) }
        }
    }

    private fun setupAdRewardFlow() {
        lifecycleScope.launch {
            // repeatOnLifecycle starts the block each time the activity reaches STARTED and
            // cancels it when the activity drops below, so the ad reward flow is collected only in
            // that window.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                AdRewardFlowBlock(this@MyEarningsActivity).start()
            }
        }
    }

    /**
     * 设置资产信息（余额）观察者
     */
    private fun setupAssetInfoObserver() {
        if (assetInfoObserverRegistered) return
        assetInfoObserverRegistered = true
        viewModel.assetInfo.observe(this) { newAssetInfo ->
            onAssetInfoChanged(newAssetInfo)
        }
    }

    /**
     * Stores the new info and flags a tier debug toast, then updates the selection and the asset
     * UI, in that order.
     */
    private fun onAssetInfoChanged(newAssetInfo: AssetInfo?) {
        assetInfo = newAssetInfo
        if (newAssetInfo != null) {
            pendingAssetTierToast = true
            tryShowWithdrawTiersDebugToast()
        }
        updateWithdrawalSelectionByBalance(newAssetInfo)
        updateAssetInfoUI(newAssetInfo)
    }

    private fun updateWithdrawalSelectionByBalance(newAssetInfo: AssetInfo?) {
        // 提现档位选中区域完全依赖 withdrawalOptions，当前/到账次日金额仅展示用。
        // 首次进入若无当前选中，用 5 元档兜底（不得自动选最大档）。
        if (isNewFlow && selectedWithdrawalIndex == -1 && withdrawalOptions.isNotEmpty() && withdrawalOptionViews.isNotEmpty() && newAssetInfo != null) {
            // New flow with no selection: picks the first tier whose resolved amount is within
            // 0.01 of 5.0, so a tomorrow tier can match through its tomorrow amount. E.g. "5.00"
            // matches and "4.98" does not. Without a match, tier 0 is selected.
            val useTargetItem = withdrawalOptions.find { option ->
                EarningsWithdrawDecider.resolveAmount(option, newAssetInfo)?.let { yuan ->
                    kotlin.math.abs(yuan - 5.0) < 0.01
                } == true
            }

            if (useTargetItem != null) {
                val index = withdrawalOptions.indexOf(useTargetItem)
                // The selection is posted to binding.l, so it runs after work already queued
                // there. This branch returns before the lock pass below.
                binding.l.post { selectWithdrawalOption(index, useTargetItem.mount) }
                return
            }
            binding.l.post { selectWithdrawalOption(0) }
        }
        // New flow: locked tiers are dimmed after a post, and the balance rules below, which apply
        // only to the old flow, are skipped.
        if (isNewFlow) {
            binding.l.post { EarningsWithdrawDecider.applyLockedVsSelectableOnOptionViews(this) }
            return
        }
        if (withdrawalOptions.isNotEmpty() && withdrawalOptionViews.isNotEmpty() && newAssetInfo != null) {
            binding.l.post { EarningsWithdrawDecider.applyLockedVsSelectableOnOptionViews(this) }
        }

        if (withdrawalOptionViews.isEmpty()) return

        if (isNewFlow) {
            return
        }

        // Old flow: if cash is below the cheapest tier, nothing can be withdrawn, so the selection
        // clears and withdrawActionView hides; e.g. cash worth 0.05 yuan against a cheapest tier
        // of 0.10.
        val minimumOptionYuan = withdrawalOptions.map { it.amount }.minOrNull()
        if (minimumOptionYuan == null) {
            return
        }

        val cashYuan = newAssetInfo?.let { MoneyUtils.fenToYuan(it.cash.toInt()) } ?: 0.0
        val hasEnoughBalance = cashYuan >= minimumOptionYuan

        if (!hasEnoughBalance) {
            clearWithdrawalSelection()
            binding.withdrawActionView.visibility = View.GONE
            return
        }

        // An index left over from a longer list falls back to tier 0; a valid index is selected
        // again to refresh its progress area.
        if (selectedWithdrawalIndex >= withdrawalOptions.size) {
            selectWithdrawalOption(0)
            return
        }

        if (selectedWithdrawalIndex >= 0) {
            selectWithdrawalOption(selectedWithdrawalIndex)
        }
    }

    // 设置各按钮点击事件
    private fun setupButtons() {
        // 授权提现按钮点击事件
        binding.y.setOnClickListener {
                // The submit is tracked before the withdraw checks run.
                showWxAuthFloatingIconWithFlow(true)
        }

        // 收起或展开按钮点击事件
        binding.q.setOnClickListener { }

        // 限时激励按钮点击事件
        binding.c.setOnClickListener { }

        // 签到按钮点击事件
        binding.b.setOnClickListener {
            showCheckInDialog()
        }

        // 去签到、看视频解锁提现按钮点击事件
        binding.btnCheckIn.setOnClickListener(CheckInClickListener(binding.btnCheckIn, 500L, this))
        // The listener classes take the view, a 500 ms argument and this activity.
        binding.withdrawExtraView.setOnClickListener(UnlockWithdrawClickListener(binding.withdrawExtraView, 500L, this))

        // 提现规则按钮点击事件
        binding.x.setOnClickListener(WithdrawRulesClickListener(binding.x, 500L, this))

        // 提现规则文字加下划线
        binding.x.paintFlags = binding.x.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    /**
     * 设置用户签到数据监听（userCheckInData）
     */
    private fun setupCheckInDataObserver() {
        // Null emissions are ignored; each non-null record is applied in a new coroutine.
        viewModel.checkInData.observe(this) { item ->
            if (item != null) {
                lifecycleScope.launch { updateCheckInData(item) }
            }
        }
    }

    // 设置赚钱卡片点击事件
    private fun setupEarningsCard() {
        binding.k.setOnClickListener(EarningsCardFirstClickListener(binding.k, 500L, this))
        binding.j.setOnClickListener(WithdrawRulesClickListener(binding.j, 500L, this))
    }

    private fun setupListenCashWithdrawOption() {
        binding.d.setOnClickListener(ListenCashWithdrawClickListener(binding.d, 500L, this))
    }

    /** 授权提现入口：[withFlow] 时直接走提现（未授权者在流程中到微信确认收款），否则打开提现记录。 */
    private fun showWxAuthFloatingIconWithFlow(withFlow: Boolean) {
        // With withFlow, the submit is tracked and the normal withdraw path runs; without it, the
        // earnings record page opens.
        if (withFlow) {
            trackCashoutSubmit()
            handleWithdraw()
        } else {
            EarningsRecordActivity.start(this)
        }
    }

    private fun loadData() {
        viewModel.loadAssetInfo()
        viewModel.loadCheckInData()
    }

    /**
     * 提现档位加载完成后补拉签到数据。
     */
    private fun scheduleCheckInFollowUpAfterWithdrawTiers() {
        viewModel.loadCheckInData()
    }

    /**
     * 设置进度条Drawable
     * 浅红色底色 + 红色进度色
     */
    private fun setupProgressViewDrawable() {
        // A radius of 8 times the display density, shared by the track layer and the progress
        // layer.
        val cornerRadius = 8f * resources.displayMetrics.density // 圆角半径

        // 创建底色Drawable
        val backgroundDrawable = GradientDrawable().apply {
            setColor(Color.parseColor("#FFE3E3")) // 浅红色底色
            this.cornerRadius = cornerRadius
        }

        // 创建红色进度Drawable
        val progressDrawable = RoundedProgressDrawable(
            startColor = Color.parseColor("#FF4444"),
            endColor = Color.parseColor("#FF4444"),
            cornerRadius = cornerRadius
        )

        // 创建LayerDrawable组合底色和进度
        val layerDrawable = LayerDrawable(arrayOf(backgroundDrawable, progressDrawable))

        // 对应XML中的android:id
        layerDrawable.setId(0, android.R.id.background)
        // ProgressBar looks its layers up by these ids to draw the background and the progress.
        layerDrawable.setId(1, android.R.id.progress)

        binding.m.progressDrawable = layerDrawable
    }

    /**
     * 处理状态栏高度，避免内容显示到状态栏下
     */
    private fun setupSystemBarPadding() {
        // 延迟应用，确保view已经attach到window
        binding.a.post {
            applySystemBarPadding()
        }
    }

    /**
     * The listener pads binding.e with the status bar's top inset and returns the insets
     * unchanged.
     */
    private fun applySystemBarPadding() {
        // 先设置窗口插入监听器来处理状态栏
        ViewCompat.setOnApplyWindowInsetsListener(binding.e) { v, insets ->
            // 获取状态栏高度
            val statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            // 只设置顶部 padding，其他方向保持不变
            v.setPadding(v.paddingLeft, statusBarHeight, v.paddingRight, v.paddingBottom)
            insets
        }

        // 请求应用窗口插入
        ViewCompat.requestApplyInsets(binding.a)

    }

    /**
     * 设置顶部栏点击事件
     */
    private fun setupTopBar() {
        binding.i.setOnClickListener {
                finish()
        }

        binding.w.setOnClickListener {
                showWxAuthFloatingIconWithFlow(false)
        }
    }

    private fun setupWithdrawTicker() {
        EarningsWithdrawTickerHelper.setup(this, binding.A)
    }

    /**
     * 根据接口返回的提现档位重建选项视图
     */
    private fun setupWithdrawalOptions(options: List<WithdrawConfigItem>) {
        // Clears views and options together, then refills both in the same index order.
        withdrawalOptionViews.clear()
        binding.l.removeAllViews()
        withdrawalOptions.clear()
        // The old flow counts a "new" tier as newcomer only when it is not unlimited, passing the
        // previous isNewcomer value to isUnlimited; the new flow counts any "new" tier.
        if (!isNewFlow) {
            // 存在未达上限的新人档即视为新人
            isNewcomer = options.any { it.type == "new" && !it.isUnlimited(isNewcomer = isNewcomer) }
            withdrawalOptions.addAll(options)
        } else {
            isNewcomer = options.any { it.type == "new" }
            withdrawalOptions.addAll(options)
        }
        withdrawalOptions.forEachIndexed { index, item ->
            val optionView = createWithdrawalOptionView(item, index)
            binding.l.addView(optionView)
            withdrawalOptionViews.add(optionView)
        }
        tryShowWithdrawTiersDebugToast()
        // Posted so the widths use binding.l's measured size. The selection is then restored,
        // reset to tier 0 when out of range, or cleared.
        binding.l.post {
            applyWithdrawOptionItemWidths()
            if (selectedWithdrawalIndex >= 0 && selectedWithdrawalIndex < withdrawalOptions.size) {
                selectWithdrawalOption(selectedWithdrawalIndex, withdrawalOptions[selectedWithdrawalIndex].mount)
            } else if (selectedWithdrawalIndex >= withdrawalOptions.size && withdrawalOptions.isNotEmpty()) {
                selectWithdrawalOption(0)
            } else if (!isNewFlow && withdrawalOptions.isNotEmpty()) {
                clearWithdrawalSelection()
                binding.f.visibility = View.GONE
            } else {
                clearWithdrawalSelection()
                binding.f.visibility = View.GONE
            }
        }
        // Called on every rebuild; setupAssetInfoObserver returns at once once an observer is
        // registered.
        setupAssetInfoObserver()
        setupCheckInDataObserver()
    }

    internal fun showAuthorizedWithdrawSuccessDialog(dialogAmount: String) {
        // The result cycle is marked as consumed before the duplicate check, so
        // handleWithdrawalResult also skips any second success report in the same cycle.
        markWithdrawResultUiShown()
        // A dialog already added under this tag means the success is already on screen, and the
        // call returns.
        if (supportFragmentManager.findFragmentByTag("AuthorizationWithdrawDialog") != null) {
            debugWithdrawToast("调试-跳过重复授权弹窗 amount=$dialogAmount")
            return
        }
        val tomorrowActual = assetInfo?.tomorrowActualAmount
        debugWithdrawToast("调试-授权成功弹窗 amount=$dialogAmount tomorrowActual=$tomorrowActual type=$currentWithdrawType")
        WithdrawTracker.trackCashoutSuccessExposure(dialogAmount.toDoubleOrNull() ?: 0.0, true)
        val dialog = AuthorizationWithdrawDialog.newInstance(dialogAmount)
        // Closing ends any speed-ad wait: flags, window and retries are cleared and assets reload.
        // The new flow then offers the continue-earning dialog.
        dialog.setOnCloseClick {
            Tracker.trackClick("withdraw", "cashout_success_close", mapOf("wx_authorized" to true))
            pendingWithdrawalSpeedAd = false
            pendingWithdrawalSpeedUiComplete = false
            clearWithdrawalSpeedLateSuccessWindow()
            cancelWithdrawalSpeedSuccessRetry()
            loadAssetInfo()
            if (isNewFlow) {
                showContinueEarnDialog()
            }
        }
        // Watching the ad starts the speed flow; its completion later dismisses this dialog
        // through completeWithdrawalSpeedAdUi.
        dialog.setOnWatchAdClick {
            WithdrawTracker.trackCashoutSuccessClick("speedup", dialogAmount.toDoubleOrNull() ?: 0.0)
            launchWithdrawalSpeedAd()
        }
        activeAuthorizationDialog = dialog
        dialog.setOnDialogDismiss {
            activeAuthorizationDialog = null
        }
        // Assets reload and the speed-ad slot is passed to RewardAdPreloader.warm before the
        // dialog shows.
        loadAssetInfo()
        RewardAdPreloader.warm(this, listOf(AdSlotKey.WITHDRAWAL_SPEED.adKey))
        dialog.show(supportFragmentManager, "AuthorizationWithdrawDialog")
    }

    internal fun showCheckInDialog() {
        // Shadowed into a local, so the coroutine below captures a non-null record.
        val checkInData = checkInData
        if (checkInData == null) {
            ToastUtils.showShort("签到数据加载中，请稍后")
            return
        }
        lifecycleScope.launch { showCheckInDialogWithReward(checkInData) }
    }

    private fun showCheckInRewardDialog(rewardAmountYuan: Double) {
        val abGroup = WithdrawTracker.abGroupOf(isNewFlow)
        Tracker.trackExposure(
            "withdraw",
            "signin_reward_popup",
            mapOf("amount" to rewardAmountYuan, "tier" to "5", "ab_group" to abGroup)
        )
        val dialog = WechatRewardDialog.newInstance(rewardAmountYuan.toString())
        dialog.onDialogClickListener = CheckInRewardDialogListener(rewardAmountYuan, this, dialog)
        dialog.show(supportFragmentManager, "check_in_reward_dialog")
    }

    private fun showContinueEarnDialog() {
        Tracker.trackExposure(
            "withdraw",
            "continue_earn_popup",
            mapOf("ab_group" to WithdrawTracker.abGroupOf(isNewFlow))
        )
        val message = SpannableString("看视频越多，现金奖励越多")
        // The message is 12 characters long, so the size span covers all of it. The loop then
        // colors every occurrence of "越多", here at offsets 3 and 10.
        message.setSpan(AbsoluteSizeSpan(18, true), 0, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val highlightColor = Color.parseColor("#FF383C")
        // 高亮所有关键词
        for (keyword in listOf("越多")) {
            var start = 0
            while (true) {
                val index = message.indexOf(keyword, start)
                if (index < 0) {
                    break
                }
                message.setSpan(ForegroundColorSpan(highlightColor), index, index + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                start = index + keyword.length
            }
        }
        // The button launches the task redirect in a coroutine and finishes the activity right
        // after launching it.
        val dialog = CustomDialog(
            this,
            "继续赚现金",
            "看视频越多，现金奖励越多",
            "",
            null,
            "做任务赚更多",
            View.OnClickListener {
                Tracker.trackClick("withdraw", "continue_earn_task_btn")
                lifecycleScope.launch { redirectToTaskPage() }
                finish()
            }
        )
        dialog.setSpannableMessage(message)
        dialog.setGravityMessage(Gravity.CENTER)
        dialog.setButtonHeight(54)
        dialog.setButtonTextSize(20f)
        dialog.setOnCloseListener {
            Tracker.trackClick("withdraw", "continue_earn_close")
        }
        dialog.showCloseButton()
        dialog.show(supportFragmentManager, "ContinueEarnDialog")
    }

    private fun showSpeedUpSuccessDialog() {
        // At most one speed-success dialog: an existing tag means one is already showing.
        if (supportFragmentManager.findFragmentByTag("SpeedUpSuccessDialog") != null) return
        val amount = assetInfo?.withdrawableCash?.toDoubleOrNull() ?: 0.0
        Tracker.trackExposure("withdraw", "cashout_speedup_success_popup", mapOf("amount" to amount))
        CustomDialog(
            this,
            "加速成功",
            "平台已打款，请注意查收微信钱包",
            "",
            null,
            "做任务赚更多",
            {
                Tracker.trackClick("withdraw", "cashout_speedup_success_task_btn")
                lifecycleScope.launch { redirectAfterSpeedUpSuccess() }
                finish()
            }
        ).apply {
            setGravityMessage(Gravity.CENTER)
            setContentTextSize(18f)
            setButtonHeight(54)
            setButtonTextSize(20f)
            setOnCloseListener {
                Tracker.trackClick("withdraw", "cashout_speedup_success_close")
            }
            showCloseButton()
            show(supportFragmentManager, "SpeedUpSuccessDialog")
        }
    }

    private fun showInsufficientBalanceDialog(shortfallYuan: Double) {
        // Negative shortfalls show as 0; the text formats to two decimals, e.g. 1.234 shows as
        // 1.23.
        val gap = if (shortfallYuan > 0) shortfallYuan else 0.0
        val ab = WithdrawTracker.abGroup(isNewFlow)
        Tracker.trackExposure("withdraw", "cashout_insufficient_popup", mapOf("gap_amount" to gap, "ab_group" to ab))
        CustomDialog(
            this,
            "余额不足",
            String.format("再赚%.2f元可微信提现", gap),
            "",
            null,
            "继续做任务赚钱",
            {
                Tracker.trackClick("withdraw", "cashout_insufficient_task_btn", mapOf("gap_amount" to gap))
                lifecycleScope.launch { handleInsufficientBalanceRedirect() }
                finish()
            }
        ).apply {
            setGravityMessage(Gravity.CENTER)
            setOnCloseListener {
                Tracker.trackClick("withdraw", "cashout_insufficient_close")
            }
            showCloseButton()
            show(supportFragmentManager, "InsufficientBalanceDialog")
        }
    }

    private fun showWithdrawalResultDialog(
        isSuccess: Boolean = true,
        mainAmount: String = "0.3",
        cardAmount: String = "5.00",
        cardTitle: String = "已打款，继续提现",
        withdrawType: String? = currentWithdrawType,
        successType: WithdrawalResultDialog.WithdrawType? = null
    ) {
        LogCatUtils.d(isSuccess, mainAmount, cardAmount, cardTitle, withdrawType.toString())
        debugWithdrawToast("调试-普通结果弹窗 success=$isSuccess main=$mainAmount card=$cardAmount type=$withdrawType")
        // The subtitle depends on the type passed in, not on the value of currentWithdrawType at
        // show time.
        val subtitle = if (withdrawType == "check_in") "签到天数越多 提现金额越高" else "看视频越多 提现金额越高"
        val dialog: WithdrawalResultDialog
        if (isSuccess) {
            val mainVal = mainAmount.toDoubleOrNull() ?: 0.0
            WithdrawTracker.recordWithdrawAmount(mainVal, false)
            dialog = WithdrawalResultDialog.newSuccessInstance(
                mainAmount = mainAmount,
                cardAmount = cardAmount,
                cardTitle = cardTitle,
                cardTip = subtitle,
                withdrawType = successType
            )
        } else {
            // The failure reason comes from the card title: any title containing "签到" reports
            // need_signin.
            val reason = if (cardTitle.contains("签到")) "need_signin" else "need_video"
            val ab = WithdrawTracker.abGroup(isNewFlow)
            Tracker.trackExposure("withdraw", "cashout_fail_popup", mapOf("reason" to reason, "tier" to mainAmount, "ab_group" to ab))
            dialog = WithdrawalResultDialog.newFailureInstance(
                mainAmount = mainAmount,
                cardAmount = cardAmount,
                cardTitle = cardTitle,
                cardTip = subtitle
            )
        }
        dialog.setOnConfirmClickListener {
            if (isSuccess) {
                val mainVal = mainAmount.toDoubleOrNull() ?: 0.0
                WithdrawTracker.trackAction("do_task", mainVal)
                lifecycleScope.launch { redirectAfterWithdrawalResult() }
            } else {
                val reason = if (cardTitle.contains("签到")) "need_signin" else "need_video"
                WithdrawTracker.trackConfirm("confirm", reason)
            }
        }
        dialog.setOnCloseClickListener {
            if (isSuccess) {
                WithdrawTracker.trackAction("close")
            } else {
                val reason = if (cardTitle.contains("签到")) "need_signin" else "need_video"
                WithdrawTracker.trackConfirm("close", reason)
            }
        }
        if (isSuccess) {
            // A success also schedules tier 0 to be selected again through
            // selectFirstWithdrawOption.
            selectFirstWithdrawOption()
        }
        dialog.show(supportFragmentManager, "WithdrawalResultDialog")
    }

    private fun showFailureByType(type: String?, mainAmount: String) {
        // The new flow uses one generic failure card. The old flow titles it by type, with
        // check-in titles naming 14 days in round 2 and 7 days otherwise.
        if (isNewFlow) {
            showWithdrawalResultDialog(
                isSuccess = false,
                mainAmount = mainAmount,
                cardAmount = currentBalanceStr(),
                cardTitle = "提现失败",
                withdrawType = type
            )
        } else {
            if (type == "check_in") {
                val title = if (checkInData?.continuousRound == 2) "再签到14天可提现" else "再签到7天可提现"
                showWithdrawalResultDialog(
                    isSuccess = false,
                    mainAmount = mainAmount,
                    cardAmount = currentBalanceStr(),
                    cardTitle = title,
                    withdrawType = type
                )
            } else if (type == "listen_cash") {
                showWithdrawalResultDialog(
                    isSuccess = false,
                    mainAmount = mainAmount,
                    cardAmount = currentBalanceStr(),
                    cardTitle = "听书领现金",
                    withdrawType = type
                )
            } else {
                showWithdrawalResultDialog(
                    isSuccess = false,
                    mainAmount = mainAmount,
                    cardAmount = currentBalanceStr(),
                    cardTitle = "每日不限次可提现",
                    withdrawType = type
                )
            }
        }
    }

    private fun showConvertCashResultDialog(isSuccess: Boolean, cashAmount: Long = 0) {
        val dialog = if (isSuccess) {
            ConvertCashResultDialog.newSuccessInstance(cashAmount)
        } else {
            ConvertCashResultDialog.newFailureInstance()
        }
        dialog.setScene(RewardAdManager.AdScene.EARNINGS_PAGE)
        dialog.show(supportFragmentManager, "ConvertCashResultDialog")
    }

    private fun showExchangeRestrictionDialog() {
        assetInfo?.let { info ->
            val dialog = ExchangeRestrictionDialog()
            // E.g. adCount 3 and adCountConfig 10 give "累计看视频10个，还差7个视频" and "7/10".
            dialog.setConfig(
                ExchangeRestrictionDialog.Config(
                    false,
                    true,
                    false,
                    "",
                    "看视频赚金币",
                    0L,
                    true,
                    RewardAdManager.AdScene.OTHER,
                    info.adCount.toDouble(),
                    info.adCountConfig - info.adCount,
                    info.adCountConfig,
                    "累计看视频${info.adCountConfig}个，还差${info.adCountConfig - info.adCount}个视频",
                    false,
                    "${info.adCountConfig - info.adCount}/${info.adCountConfig}",
                    "看视频得金币",
                    null
                )
            )
            dialog.show(supportFragmentManager, "ExchangeRestrictionDialog")
        }
    }

    internal fun showReceiveCoinDialog(coinAmount: Int) {
        // Skipped while the activity is finishing or destroyed; PendingDialogScheduler builds the
        // dialog lazily under its key.
        if (isFinishing || isDestroyed) return
        try {
            ToastUtils.showShortGoldCoin(coinAmount.toString())
            PendingDialogScheduler.enqueue("ReceiveCoinDialog") { _ ->
                val dialog = WatchAnotherVideoEarnDialog.newInstance(RewardAdManager.AdScene.EARNINGS_PAGE)
                // Only the old flow adds unlimited progress to the dialog.
                if (!isNewFlow) {
                    attachUnlimitedSubtitleIfNeeded(dialog)
                }
                dialog
            }
        } catch (e: Exception) {
            ToastUtils.showShort("显示奖励弹窗失败")
        }
    }

    internal fun showRiskBlockedDialog() {
        CustomDialog(
            this,
            "温馨提示",
            "账号异常，请联系平台客服",
            null,
            null,
            "确认",
            {
                GlobalTracker.trackBanPopupClose("confirm")
            }
        ).apply {
            showCloseButton()
            setCloseButtonListener {
                GlobalTracker.trackBanPopupClose("x")
            }
            setContentTextSize(18f)
            setButtonHeight(54)
            setButtonTextSize(20f)
            // The exposure is tracked just before the dialog shows; confirm and close report
            // different sources.
            GlobalTracker.exp("ban_popup")
            show(supportFragmentManager, "RiskBlockedDialog")
        }
    }

    private fun showSignInProgressDialog(currentDays: Int, requiredDays: Int, rewardAmount: String) {
        // Remaining days never go negative; an amount that is not numeric after removing "元" is
        // tracked as 20.0.
        val remain = (requiredDays - currentDays).coerceAtLeast(0)
        val amountVal = rewardAmount.replace("元", "").toDoubleOrNull() ?: 20.0
        Tracker.trackExposure("withdraw", "withdraw20_signin_popup", mapOf("remaining_days" to remain, "required_days" to requiredDays, "amount" to amountVal))
        val dialog = SignInRewardDialog.newInstance(currentDays, rewardAmount)
        dialog.setRequiredDays(requiredDays)
        dialog.setOnDialogClickListener(SignInProgressClickListener(dialog, this))
        dialog.show(supportFragmentManager, "sign_in_progress_dialog")
    }

    private fun showWithdrawalStatusDialog(title: String, content: String, buttonText: String = "看视频") {
        // The 20-yuan completion title gets its own exposure and close tracking.
        if (title.contains("恭喜完成全部提现任务")) {
            Tracker.trackExposure("withdraw", "withdraw20_done_popup", mapOf("amount" to 20.0))
        }
        // The button's action follows its text: "看视频" launches the unlock ad, "联系客服" opens a
        // contact dialog, and any other text finishes the activity.
        val customDialog = CustomDialog(this, title, content, "", null, buttonText) { _ ->
            when {
                buttonText.contains("看视频") -> launchUnlockWithdrawAd()
                buttonText.contains("联系客服") -> {
                    Tracker.trackClick("withdraw", "withdraw20_service_btn")
                    val contactDialog = CustomDialog(
                        this,
                        "联系我们",
                        "请将问题反馈给一下邮箱，客服人员会在3个工作日内及时与您取得联系。\n邮箱：support@mail.example",
                        "取消",
                        null,
                        "复制邮箱"
                    ) { _ ->
                        SystemUtil.copyToClipboard(this, "support@mail.example")
                        ToastUtils.showShort("邮箱已复制")
                    }
                    contactDialog.show(supportFragmentManager, "custom_dialog")
                }
                else -> {
                    lifecycleScope.launch { }
                    finish()
                }
            }
        }
        customDialog.setOnCloseListener {
            if (title.contains("恭喜完成全部提现任务")) {
                Tracker.trackClick("withdraw", "withdraw20_done_close", mapOf("amount" to 20.0))
            }
        }
        customDialog.showCloseButton()
        customDialog.setGravityMessage(Gravity.CENTER)
        customDialog.show(supportFragmentManager, "custom_dialog")
    }

    fun startWithdrawalSpeedLateSuccessWindow() {
        // Opens a 6-second window only once; a second call while a window exists keeps the
        // original deadline.
        if (withdrawalSpeedLateSuccessDeadlineMs <= 0L) {
            withdrawalSpeedLateSuccessDeadlineMs = SystemClock.elapsedRealtime() + 6_000L
        }
    }

    /** 提现接口失败/处理中的提示 */
    fun toastWithdrawApiFailure(blocked: Boolean) {
        val msg = if (blocked) "提现处理中，请稍候" else "提现失败"
        ToastUtils.showShort(msg)
    }

    // 上报提现提交点击
    fun trackCashoutSubmit() {
        // Nothing is tracked without a valid selection.
        val item = withdrawalOptions.getOrNull(selectedWithdrawalIndex) ?: return
        val amount = resolveWithdrawAmountYuan(item, selectedWithdrawalIndex)
        val unlockType = resolveUnlockType(item, selectedWithdrawalIndex)
        Tracker.trackClick(
            "withdraw", "cashout_submit",
            mapOf("amount" to amount, "unlock_type" to unlockType,
                  "ab_group" to WithdrawTracker.abGroup(isNewFlow))
        )
    }

    /** 上报提现接口调用结果（成功 / 失败） */
    fun trackWithdrawSysResult(ok: Boolean, amount: Double, errorCode: String? = null) {
        val status = if (ok) "success" else "fail"
        WithdrawTracker.trackSysResult(status, amount, WithdrawTracker.abGroup(isNewFlow), errorCode)
    }

    /**
     * 本页进入提现流程的统一入口（含重复点击拦截）。
     * @return true 允许继续；false 已在处理中，调用方应直接 return
     */
    private fun tryBeginInPageWithdraw(): Boolean {
        // compareAndSet makes this the single gate: one caller wins until endInPageWithdraw resets
        // the flag, and the withdraw button stays disabled meanwhile.
        if (!isWithdrawing.compareAndSet(false, true)) return false
        binding.btnWithdraw.isEnabled = false
        return true
    }

    /**
     * 仅在等待提现加速广告结果时，消费最近一次未处理的成功奖励回调。
     */
    private fun tryConsumeWithdrawalSpeedSuccess(): Boolean {
        // Consumes only a successful WITHDRAWAL_SPEED result whose event is not yet handled, and
        // only while waiting; true means the success path was taken.
        if (!isAwaitingWithdrawalSpeedAdResult()) return false
        val key = RewardAdManager.peekLastRewardResult() ?: return false
        if (key.scene != RewardAdManager.AdScene.WITHDRAWAL_SPEED || !key.success) return false
        if (RewardAdManager.isWithdrawalSpeedEventHandled(key.eventId)) return false
        handleWithdrawalSpeedAdSuccess()
        return true
    }

    /** 仅 debug 构建：Toast 展示提现档位与资产数据 */
    private fun tryShowWithdrawTiersDebugToast() {
        // Release builds drop the flag at once; debug builds show one toast per asset update once
        // tiers exist.
        if (!AppEnvironmentUtil.isDebug) {
            pendingAssetTierToast = false
            return
        }
        if (!pendingAssetTierToast || withdrawalOptions.isEmpty()) return
        pendingAssetTierToast = false
        val tierSummary = withdrawalOptions.joinToString(" | ") { "${it.type}/${it.mount}" }
        val cash = assetInfo?.withdrawableCash?.takeIf { it.isNotBlank() } ?: "-"
        val tomorrowWithdraw = assetInfo?.tomorrowActualAmount?.takeIf { it.isNotBlank() } ?: "-"
        val fullCash = assetInfo?.isTomorrowWithdrawable == true
        val scenario = assetInfo?.tomorrowScenario ?: 1
        val msg = "$tierSummary | withdrawableCash/$cash | tomorrowActualAmount/$tomorrowWithdraw | tomorrowWithdrawable/$fullCash | tomorrowScenario/$scenario"
        ToastUtils.showLong(msg)
    }

    /** 纯不限：最大可提金额(元,字符串) —— 取 withdrawalOptions 中首个不限档位的 effectiveMaxMount。 */
    private fun unlimitedMaxAmountStr(): String =
        withdrawalOptions.firstOrNull { it.isUnlimited(isNewcomer = isNewcomer) }?.effectiveMaxMount() ?: "0.5"

    /**
     * 纯不限：解锁成功主数字(元)。
     * 优先展示服务端 mount；缺失兜底取 assetInfo.withdrawableCash，再兜底取待提金额。
     */
    private fun unlimitedSuccessMainAmount(mount: String?, pendingUnlimitedAmount: Double?): String =
        mount?.takeIf { it.isNotBlank() }
            ?: assetInfo?.withdrawableCash?.takeIf { it.isNotBlank() }
            ?: MoneyUtils.fenToYuanString(MoneyUtils.yuanToFen(pendingUnlimitedAmount ?: 0.0).toLong())

    /**
     * 纯不限：解锁成功实际提现金额(元,Double)。
     * 优先取 mount，缺失兜底 assetInfo.withdrawableCash，再兜底取待提金额。
     */
    private fun unlimitedSuccessWithdrawYuan(mount: String?, pendingUnlimitedAmount: Double?): Double =
        mount?.toDoubleOrNull()?.takeIf { it > 0.0 }
            ?: assetInfo?.withdrawableCash?.toDoubleOrNull()?.takeIf { it > 0.0 }
            ?: pendingUnlimitedAmount
            ?: 0.0

    /**
     * Null info zeroes the balance texts and the listen-cash card. Non-null info recomputes
     * isWithdraw and the balances, rebuilds the tier views that depend on assets, and decides the
     * progress area.
     */
    private fun updateAssetInfoUI(newAssetInfo: AssetInfo?) {
        if (newAssetInfo != null) {
            // 进度满 100% 视为可提现
            isWithdraw = abs(newAssetInfo.percent - 100.0) < 1e-6
            // 满格时去掉起始边距
            if (isWithdraw) {
                val params = binding.progressMarker.layoutParams as? ConstraintLayout.LayoutParams
                if (params != null) {
                    params.marginStart = 0
                    binding.progressMarker.layoutParams = params
                }
            }
            binding.tvCoinBalance.text = newAssetInfo.coinBalance.toString()
            updateDualBalanceDisplay(newAssetInfo)
            updateListenCashWithdrawCard(newAssetInfo)
            // 新流程：重建明日档位的展示
            if (isNewFlow) {
                // The new flow rebuilds every tomorrow tier, because its corner label follows
                // tomorrowLabel.
                withdrawalOptions.forEachIndexed { index, item ->
                    if (item.isTomorrow) {
                        withdrawalOptionViews.getOrNull(index)?.let { optionView ->
                            optionView.removeAllViews()
                            addOptionIconOrLabel(optionView, item, index)
                            optionView.addView(createAmountTextView(item.mount))
                        }
                    }
                }
            }
            // 旧流程非新用户：首档为不限档时重建带副标题的金额展示
            if (!isNewFlow && !isNewcomer && withdrawalOptions.isNotEmpty() && withdrawalOptionViews.isNotEmpty()) {
                // Old-flow non-newcomers get tier 0 rebuilt when it is unlimited, restoring its
                // subtitle view.
                val item0 = withdrawalOptions[0]
                if (item0.isUnlimited(0, isNewcomer = isNewcomer)) {
                    withdrawalOptionViews[0].let { view ->
                        view.removeAllViews()
                        addOptionIconOrLabel(view, item0, 0)
                        view.addView(createUnlimitedAmountWithSubtitleView())
                    }
                }
            }
            // 进度条展示：旧流程新用户、未选中、新流程明日档、签到档不刷新进度
            val isCheckInSelected = selectedWithdrawalIndex in withdrawalOptions.indices &&
                withdrawalOptions[selectedWithdrawalIndex].isCheckIn
            val targetItem = if (isNewFlow) withdrawalOptions.getOrNull(selectedWithdrawalIndex) else null

            // Progress area: hidden for old-flow newcomers and when nothing is selected. New-flow
            // tomorrow tiers and check-in tiers are left as they are. Newcomer tiers and mounts
            // containing "20" (so "20.00" as well) hide it; everything else redraws the percent
            // bar.
            if (!isNewFlow && isNewcomer) {
                binding.layoutWithdrawProgress.visibility = View.GONE
            } else if (selectedWithdrawalIndex < 0) {
                binding.layoutWithdrawProgress.visibility = View.GONE
            } else if ((!isNewFlow || targetItem == null || !targetItem.isTomorrow) && !isCheckInSelected) {
                // 新用户档与金额含 "20" 的档位隐藏进度条
                val selected = withdrawalOptions.getOrNull(selectedWithdrawalIndex)
                if (selected != null && (selected.isNewUser || selected.mount?.contains("20") == true)) {
                    binding.layoutWithdrawProgress.visibility = View.GONE
                } else {
                    setWithdrawProgress()
                }
            }
            // 旧流程：不限档弹窗展示中时同步进度，弹窗已移除则清空引用
            if (!isNewFlow) activeUnlimitedDialog?.let { dlg ->
                if (dlg.isAdded) {
                    // The dialog tracks the selected tier, or tier 0 with no selection, and
                    // receives progress only while that tier is unlimited.
                    val idx = selectedWithdrawalIndex.coerceAtLeast(0)
                    val cur = withdrawalOptions.getOrNull(idx)
                    if (cur != null && cur.isUnlimited(idx, isNewcomer = isNewcomer)) {
                        dlg.setUnlimitedProgress(newAssetInfo.percent.toInt().coerceIn(0, 100), newAssetInfo.withdrawableCash)
                    }
                } else activeUnlimitedDialog = null
            }
        } else {
            binding.tvCoinBalance.text = "0"
            binding.tvBalance.text = "0"
            binding.tvCashAmount.text = "0.00"
            updateListenCashWithdrawCard(null)
        }
    }

    private fun updateCheckInButtonState(isCheckedToday: Boolean) {
        // Checked in: flat gray with "已签到"; otherwise a gradient with "去签到".
        val builder = binding.btnCheckIn.shapeDrawableBuilder
        if (isCheckedToday) {
            binding.btnCheckIn.text = "已签到"
            // 设置灰色背景
            builder.setSolidGradientColors(getColor(R.color.color_D9D9D9), getColor(R.color.color_D9D9D9))
                .intoBackground()
        } else {
            binding.btnCheckIn.text = "去签到"
            // 设置渐变色背景
            builder.setSolidGradientColors(
                Color.parseColor("#FF7356"),
                Color.parseColor("#FE0E69")
            )
                .intoBackground()
        }
    }

    /**
     * 更新双余额显示：现金余额 + 赚听币余额
     */
    private fun updateDualBalanceDisplay(info: AssetInfo) {
        val listenCashFen = info.listenCashFen

        val cashFen = info.cash
        // Negative cash shows as zero; the listen-cash balance is shown as it is.
        binding.tvCashBalance.text = MoneyUtils.fenToYuanString(cashFen.coerceAtLeast(0))
        // 赚听币余额显示
        binding.tvListenCashBalance.text = MoneyUtils.fenToYuanString(listenCashFen)
    }

    private fun updateListenCashWithdrawCard(info: AssetInfo?) {
        val listenCashFen = info?.listenCashFen ?: 0L
        val listenCashYuanStr = "${MoneyUtils.fenToYuanString(listenCashFen)}元"
        binding.tvListenCashAmount.text = listenCashYuanStr
        TextSpanUtils.scaleDownText(binding.tvListenCashAmount, listenCashYuanStr, "元", 0.7f)

        // "必得" for any positive balance, otherwise "做任务赚钱"; the color pass below reads this text
        // back.
        val subtitle = if (listenCashFen > 0) "必得" else "做任务赚钱"
        binding.tvListenCashSubtitle.text = subtitle
        updateListenCashWithdrawTextColors(isListenCashWithdrawSelected)
    }

    private fun updateListenCashWithdrawTextColors(isSelected: Boolean) {
        binding.tvListenCashAmount.setTextColor(
            getColor(if (isSelected) R.color.color_FF4444 else R.color.color_333333)
        )
        // The subtitle color follows its text, not the selection, so "必得" is red in both states.
        val subtitle = binding.tvListenCashSubtitle.text?.toString().orEmpty()
        binding.tvListenCashSubtitle.setTextColor(
            getColor(if (subtitle == "必得") R.color.color_FF4444 else R.color.color_818181)
        )
    }

    /**
     * Same label choice as addOptionIconOrLabel, but without touching binding.f. Check-in 7 shows
     * the unlock label only when tasks are incomplete and the round is not 2.
     */
    private fun updateOptionIconOnly(
        optionView: ShapeConstraintLayout,
        info: WithdrawConfigItem,
        position: Int
    ) {
        if (isNewFlow) {
            when {
                info.isTomorrow -> {
                    val hideTomorrowIcon = assetInfo?.tomorrowLabel == "最高"
                    if (hideTomorrowIcon) {
                        optionView.addView(createMaxRewardLabel())
                    } else {
                        optionView.addView(createTomorrowCornerLabel())
                    }
                }
                info.isNewUser -> {
                    optionView.addView(createNewUserCornerLabel())
                }
                info.isCheckIn14 -> {
                    val isFullyCompleted = checkInData?.continuousRound == 2 &&
                            viewModel.areAllTasksCheckedIn(checkInTaskList ?: emptyList())
                    if (isFullyCompleted) {
                        optionView.addView(createMaxRewardLabel())
                    } else {
                        optionView.addView(createCheckIn14UnlockCornerLabel())
                    }
                }
                info.isCheckIn7 -> {
                    val shouldShowUnlockLabel = !viewModel.areAllTasksCheckedIn(checkInTaskList ?: emptyList()) &&
                            checkInData?.continuousRound != 2
                    if (shouldShowUnlockLabel) {
                        optionView.addView(createCheckInUnlockCornerLabel())
                    } else {
                        optionView.addView(createMaxRewardLabel())
                    }
                }
            }
        } else {
            when {
                info.isUnlimited(position, isNewcomer) -> {
                    optionView.addView(createUnlimitedCornerLabel())
                }
                info.isNewUser -> {
                    optionView.addView(createNewUserCornerLabel())
                }
                info.isCheckIn14 -> {
                    val isFullyCompleted = checkInData?.continuousRound == 2 &&
                            viewModel.areAllTasksCheckedIn(checkInTaskList ?: emptyList())
                    if (isFullyCompleted) {
                        optionView.addView(createMaxRewardLabel())
                    } else {
                        optionView.addView(createCheckIn14UnlockCornerLabel())
                    }
                }
                info.isCheckIn7 -> {
                    val shouldShowUnlockLabel = !viewModel.areAllTasksCheckedIn(checkInTaskList ?: emptyList()) &&
                            checkInData?.continuousRound != 2
                    if (shouldShowUnlockLabel) {
                        optionView.addView(createCheckInUnlockCornerLabel())
                    } else {
                        optionView.addView(createMaxRewardLabel())
                    }
                }
            }
        }
    }

    /**
     * Amount texts turn red when selected. Among subtitles, the tagged max corner stays gray, an
     * untagged "最高" is red, "必得" is red only when selected, and the rest are gray.
     */
    private fun updateWithdrawalOptionTextColors(optionView: View, isSelected: Boolean) {
        if (optionView !is ViewGroup) return

        visitWithdrawalOptionTextViews(optionView) { textView, text ->
            when {
                isWithdrawalAmountText(text) -> {
                    textView.setTextColor(
                        getColor(if (isSelected) R.color.color_FF4444 else R.color.color_333333)
                    )
                }
                isWithdrawalSubtitleText(text) -> {
                    val colorRes = when {
                        textView.tag == "withdraw_max_corner" ->
                            R.color.color_818181
                        text == "最高" ->
                            R.color.color_FF4444
                        isSelected && text == "必得" ->
                            R.color.color_FF4444
                        else ->
                            R.color.color_818181
                    }
                    textView.setTextColor(getColor(colorRes))
                }
            }
        }
    }

    /**
     * Depth-first walk; a null text is passed on as an empty string.
     */
    private fun visitWithdrawalOptionTextViews(view: View, block: (TextView, String) -> Unit) {
        when (view) {
            is TextView -> block(view, view.text?.toString().orEmpty())
            is ViewGroup -> {
                for (i in 0 until view.childCount) {
                    visitWithdrawalOptionTextViews(view.getChildAt(i), block)
                }
            }
        }
    }

    private fun withdrawalResultCardAmount(resultType: String?, withdrawAmountYuan: Double?): String {
        // Listen-cash cards show cash unchanged; other types subtract the withdrawn yuan, with
        // null counting as 0.
        return if (resultType == "listen_cash") {
            currentBalanceStr()
        } else {
            currentBalanceStr(withdrawAmountYuan ?: 0.0)
        }
    }

    /**
     * launchWithdraw tags ordinary and unlimited withdrawals with null, so null selects the
     * unlimited dialog path.
     */
    private fun isUnlimitedWithdrawResult(resultType: String?): Boolean = resultType == null

    /**
     * This screen applies the status bar inset itself in applySystemBarPadding.
     */
    override fun shouldApplySystemBarsPadding(): Boolean = false

    override fun getViewBinding(): ActivityMyEarningsBinding {
        return ActivityMyEarningsBinding.inflate(layoutInflater)
    }

    /**
     * Retries, flushes and the ticker stop before super.onDestroy; the lists are cleared
     * afterwards.
     */
    override fun onDestroy() {
        cancelWithdrawalSpeedSuccessRetry()
        cancelWithdrawalSpeedUiCompleteFlush()
        EarningsWithdrawTickerHelper.stop(binding.vfWithdrawTicker)
        super.onDestroy()
        withdrawalOptionViews.clear()
        withdrawalOptions.clear()
    }

    companion object {
        /**
         * The same key initData reads; the type given to createIntent or start becomes checkIn and
         * decides what binding.z's click does.
         */
        private const val EXTRA_NEWCOMER_ITEM = "extra_newcomer_item"
        private const val TAG_WITHDRAW_MAX_CORNER = "withdraw_max_corner"
        private const val WITHDRAWAL_SPEED_LATE_SUCCESS_WINDOW_MS = 6000L
        private const val WITHDRAWAL_SPEED_UI_COMPLETE_MAX_RETRY = 30
        private const val WITHDRAWAL_SPEED_UI_COMPLETE_RETRY_MS = 50L
        /** 倍速奖励成功回调的延迟重试间隔 */
        private val WITHDRAWAL_SPEED_RETRY_DELAYS_MS = longArrayOf(400L, 800L, 1600L, 2500L)

        @JvmStatic
        fun createIntent(context: Context, type: String): Intent {
            val intent = Intent(context, MyEarningsActivity::class.java)
            intent.putExtra(EXTRA_NEWCOMER_ITEM, type)
            return intent
        }

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, MyEarningsActivity::class.java))
        }

        @JvmStatic
        fun start(context: Context, type: String) {
            context.startActivity(createIntent(context, type))
        }

        /** 风控弹窗（[view] 所在的收益页）。 */
        @JvmStatic
        fun showRiskBlockedDialog2(view: View) {
            (view.context as? MyEarningsActivity)?.showRiskBlockedDialog()
        }

        /** 风控弹窗的次要按钮：关闭收益页。 */
        @JvmStatic
        fun onSecondaryClick(view: View) {
            (view.context as? MyEarningsActivity)?.finish()
        }

        /**
         * 更新签到进度
         */
        private fun updateCheckInProgressText(activity: MyEarningsActivity, current: Int, max: Int) {
            // Positions binding.tvProgress along the bar for current/max; callers post this so the
            // bar has been laid out first.
            ProgressViewUtil.updateProgressTextPosition(
                activity.binding.progressView,
                activity.binding.tvProgress,
                current,
                max
            )
        }

        /**
         * 更新提现进度
         */
        private fun updateWithdrawProgressText(
            activity: MyEarningsActivity,
            assetInfo: AssetInfo
        ) {
            ProgressViewUtil.updateProgressTextPosition(
                activity.binding.progressView,
                activity.binding.tvProgress,
                assetInfo.percent.toInt(),
                100
            )
        }
    }
}

/** 提现档位的判定：档位到账金额、可选与锁定的样式。 */
internal object EarningsWithdrawDecider {

    /** 档位到账金额（元）：明日档取资产中的明日金额，其余取档位金额。 */
    fun resolveAmount(option: WithdrawConfigItem, info: AssetInfo): Double? =
        if (option.isTomorrow) info.tomorrowActualAmount?.toDoubleOrNull() else option.amount

    /** 锁定的档位半透明，可选的不透明。 */
    fun applyLockedVsSelectableOnOptionViews(activity: MyEarningsActivity) {
        // Locked tiers are drawn at 0.6 alpha and the others at 1; a tier with no view is skipped.
        // The lock here only changes the look.
        activity.withdrawalOptions.forEachIndexed { index, item ->
            activity.withdrawalOptionViews.getOrNull(index)?.alpha =
                if (activity.isWithdrawalOptionLocked(item, index)) 0.6f else 1f
        }
    }
}
