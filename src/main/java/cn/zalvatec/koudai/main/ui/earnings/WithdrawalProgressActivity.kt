/*
 * Shows a three-step withdrawal progress timeline and, on a fresh launch, runs a single withdrawal
 * and then closes. The result goes into static fields that other screens can read. createIntent
 * resets the per-round flag and packs the extras. initData reads those extras and draws the steps,
 * then either closes at once (after recreation or a repeat launch) or calls executeWithdraw.
 * executeWithdraw takes a prefetched response or one of three ViewModel calls, then finishes
 * directly, hands off to WeChat pay and finishes in its callbacks, or shows the risk dialog.
 * Outcomes go through setResultAndFinish into volatile statics, which readers consume once through
 * the getAndClear methods.
 */
package cn.zalvatec.koudai.main.ui.earnings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.AppEnvironmentUtil
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.TimeUtils
import cn.veldelor.lib_base.utils.ToastUtils
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.WeChatPayCallback
import cn.zalvatec.koudai.WeChatPayError
import cn.zalvatec.koudai.WeChatPayInfo
import cn.zalvatec.koudai.WeChatPayManager
import cn.zalvatec.koudai.databinding.ActivityWithdrawalProgressBinding
import cn.zalvatec.koudai.databinding.ItemWithdrawalStepBinding
import cn.zalvatec.koudai.main.ui.dialogs.CustomDialog
import cn.zalvatec.koudai.main.ui.earnings.model.WithdrawalProgressData
import cn.zalvatec.koudai.main.ui.earnings.model.WithdrawalProgressStatus
import cn.zalvatec.koudai.main.ui.earnings.model.WithdrawalStep
import cn.zalvatec.koudai.main.ui.earnings.vm.WithdrawalProgressViewModel
import cn.zalvatec.koudai.main.ui.me.model.WithdrawResponse
import cn.zalvatec.koudai.main.utils.track.GlobalTracker
import cn.zalvatec.koudai.main.utils.track.WithdrawTracker
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch

class WithdrawalProgressActivity : BaseActivity<ActivityWithdrawalProgressBinding, WithdrawalProgressViewModel>() {

    /**
     * State here is static, so it is shared by every instance and outlives the activity. A result
     * written just before finish() is still readable by whichever screen resumes next.
     */
    companion object {
        private const val EXTRA_AMOUNT = "extra_amount"
        private const val EXTRA_IS_NEW_USER = "extra_is_new_user"
        private const val EXTRA_IS_CHECK_IN = "extra_is_check_in"
        private const val EXTRA_IS_TOMORROW = "extra_is_tomorrow"
        private const val EXTRA_IS_NEW_FLOW = "extra_is_new_flow"
        private const val EXTRA_IS_LISTEN_CASH = "extra_is_listen_cash"
        private const val EXTRA_WAS_AUTHORIZED = "extra_was_authorized"
        private const val EXTRA_WITHDRAW_SUCCESS = "extra_withdraw_success"

        /**
         * Only written when setResultAndFinish receives a non-null amount. Cleared only by
         * getAndClearPendingAmount or clearPendingWithdrawUiState, never by a later failure
         * result.
         */
        @Volatile
        var pendingAmount: Double? = null
        @Volatile
        var pendingAuthorized: Boolean? = null
        /**
         * Display amount for the result screen: the response's mount when it is not blank,
         * otherwise the two-decimal amountText. For example, 0.3 with a blank mount becomes
         * "0.30".
         */
        @Volatile
        var pendingMount: String? = null
        /**
         * Set just before WeChat pay is launched and read by onCancel to cancel that transfer. The
         * error, failure and direct-credit paths reset it to null. clearPendingWithdrawUiState
         * does not touch it.
         */
        @Volatile
        var pendingOutBillNoForCancel: String? = null
        /**
         * One-shot order data. When present, executeWithdraw uses it in place of any ViewModel
         * request and clears it at the same moment.
         */
        @Volatile
        private var prefetchedWithdrawResponse: WithdrawResponse? = null
        /** 本轮是否已向 ViewModel 发起过提现请求，防止异常重建时重复提现 */
        @Volatile
        private var withdrawRequestIssued = false

        /**
         * 供外部读取的结果标记：
         * - null: 用户未完成或尚未触发
         * - true: 提现完成（含可直接到账）
         * - false: 用户取消支付 / 提现失败
         */
        @Volatile
        var withdrawResult: Boolean? = null

        /** 是否有待收益页展示的提现结果 */
        @JvmStatic
        fun hasPendingWithdrawUiPending(): Boolean = withdrawResult != null

        /**
         * Reads the result without clearing it, unlike getAndClearWithdrawResult, so a later
         * consumer still sees it.
         */
        @JvmStatic
        fun peekWithdrawResult(): Boolean? {
            return withdrawResult
        }

        @JvmStatic
        fun setPrefetchedWithdrawResponse(data: WithdrawResponse) {
            prefetchedWithdrawResponse = data
        }

        /**
         * Returns the stored response at most once. Later calls return null until
         * setPrefetchedWithdrawResponse runs again.
         */
        @JvmStatic
        fun consumePrefetchedWithdrawResponse(): WithdrawResponse? {
            val data = prefetchedWithdrawResponse
            prefetchedWithdrawResponse = null
            return data
        }

        /**
         * Read-and-reset pattern shared by the getAndClear helpers below: the value is returned
         * once, and a second call returns null.
         */
        @JvmStatic
        fun getAndClearWithdrawResult(): Boolean? {
            val value = withdrawResult
            withdrawResult = null
            return value
        }

        /**
         * Resets the result and the three display values together. It leaves
         * pendingOutBillNoForCancel and the prefetched response as they are.
         */
        @JvmStatic
        fun clearPendingWithdrawUiState() {
            withdrawResult = null
            pendingAmount = null
            pendingMount = null
            pendingAuthorized = null
        }

        @JvmStatic
        fun getAndClearPendingAmount(): Double? {
            val value = pendingAmount
            pendingAmount = null
            return value
        }

        @JvmStatic
        fun getAndClearPendingMount(): String? {
            val value = pendingMount
            pendingMount = null
            return value
        }

        @JvmStatic
        fun getAndClearPendingAuthorized(): Boolean? {
            val value = pendingAuthorized
            pendingAuthorized = null
            return value
        }

        @JvmStatic
        fun getAndClearPendingOutBillNo(): String? {
            val value = pendingOutBillNoForCancel
            pendingOutBillNoForCancel = null
            return value
        }

        /** 写入结果标记 */
        @JvmStatic
        fun setResultAndFinish(success: Boolean, amount: Double? = null, authorized: Boolean? = null) {
            withdrawResult = success
            if (amount != null) {
                pendingAmount = amount
            }
            if (authorized != null) {
                pendingAuthorized = authorized
            }
            // Debug builds also log and toast the written values, so each path's outcome can be
            // seen on screen.
            if (AppEnvironmentUtil.isDebug()) {
                LogCatUtils.w("WithdrawDebug", "调试-结果写入 success=$success amount=$amount authorized=$authorized")
                ToastUtils.showShort("调试-结果写入: success=$success amount=$amount auth=$authorized")
            }
        }

        /**
         * 创建启动 Intent
         *
         * @param context 上下文
         * @param amount 提现金额
         * @param isNewUser 是否是新用户
         * @param isTomorrow 本次是否走明天入账的提现流程
         * @param isNewFlow 是否是新提现流程
         * @return Intent
         */
        @JvmStatic
        fun createIntent(
            context: Context,
            amount: Double,
            isNewUser: Boolean,
            isCheckIn: Boolean = false,
            isTomorrow: Boolean = false,
            isNewFlow: Boolean = false,
            isListenCash: Boolean = false,
            wasAuthorized: Boolean = false
        ): Intent {
            // Resetting the flag here starts a new round. A launch built through this method is
            // allowed to run executeWithdraw once more, while a recreated instance is not.
            withdrawRequestIssued = false
            return Intent(context, WithdrawalProgressActivity::class.java).apply {
                putExtra(EXTRA_AMOUNT, amount)
                putExtra(EXTRA_IS_NEW_USER, isNewUser)
                putExtra(EXTRA_IS_CHECK_IN, isCheckIn)
                putExtra(EXTRA_IS_TOMORROW, isTomorrow)
                putExtra(EXTRA_IS_NEW_FLOW, isNewFlow)
                putExtra(EXTRA_IS_LISTEN_CASH, isListenCash)
                putExtra(EXTRA_WAS_AUTHORIZED, wasAuthorized)
            }
        }

        @JvmStatic
        fun start(
            context: Context,
            amount: Double,
            isNewUser: Boolean,
            isNewComerFlow: Boolean = false,
            isListenCashFlow: Boolean = false,
            isTomorrowFlow: Boolean = false
        ) {
            // Always passes isCheckIn=false and wasAuthorized=false. Only the three flow flags are
            // forwarded by name.
            context.startActivity(createIntent(context, amount, isNewUser, isTomorrow = isTomorrowFlow,
                isNewFlow = isNewComerFlow, isListenCash = isListenCashFlow))
        }

        /**
         * 启动 Activity
         *
         * @param context 上下文
         * @param amount 提现金额
         * @param isNewUser 是否是新用户
         */
        @JvmStatic
        fun startForWithdraw(context: Context, amount: Double, isNewUser: Boolean, isCheckIn: Boolean = false) {
            // isCheckIn is the fourth positional argument, which matches createIntent's isCheckIn.
            // All flow flags keep their false defaults.
            context.startActivity(createIntent(context, amount, isNewUser, isCheckIn))
        }
    }

    /**
     * True when the system restored this instance from saved state rather than starting it from an
     * intent.
     */
    private var isRecreated = false
    private var withdrawAmount = 0.0
    private var isNewUser = false
    private var isCheckIn = false
    private var isTomorrow = false
    private var isNewFlow = false
    private var isListenCash = false
    /** 启动时传入的授权状态，提现完成后随结果写出 */
    private var wasAuthorizedAtLaunch = false
    /**
     * Re-entry guard for executeWithdraw. Every branch that ends the attempt resets it to false.
     */
    private var isWithdrawing = false

    override fun createViewModel(): WithdrawalProgressViewModel = WithdrawalProgressViewModel()

    override fun getViewBinding(): ActivityWithdrawalProgressBinding {
        return ActivityWithdrawalProgressBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the value is already in place for anything the base
        // class runs inside that call.
        isRecreated = savedInstanceState != null
        super.onCreate(savedInstanceState)
    }

    /**
     * The order matters: extras are read first, the steps are drawn from them, and only then does
     * the gate decide whether to withdraw.
     */
    override fun initData() {
        super.initData()

        WithdrawTracker.pv("cashout_progress")

        // 解析传入参数
        withdrawAmount = intent.getDoubleExtra(EXTRA_AMOUNT, 0.0)
        isNewUser = intent.getBooleanExtra(EXTRA_IS_NEW_USER, false)
        isCheckIn = intent.getBooleanExtra(EXTRA_IS_CHECK_IN, false)
        isTomorrow = intent.getBooleanExtra(EXTRA_IS_TOMORROW, false)
        isNewFlow = intent.getBooleanExtra(EXTRA_IS_NEW_FLOW, false)
        isListenCash = intent.getBooleanExtra(EXTRA_IS_LISTEN_CASH, false)
        wasAuthorizedAtLaunch = intent.getBooleanExtra(EXTRA_WAS_AUTHORIZED, false)

        // 创建进度步骤数据（直接用传入的金额，不需要再读数据）
        val progressData = createInitialProgressData(withdrawAmount)
        updateUI(progressData)

        // 异常重建或本轮已发起过提现时直接关闭，不重复发起提现
        if (isRecreated || withdrawRequestIssued) {
            LogCatUtils.w(
                "WithdrawalProgressActivity",
                "跳过重复提现: isRecreated=$isRecreated issued=$withdrawRequestIssued"
            )
            finish()
            return
        }
        executeWithdraw()
    }

    /**
     * 创建初始步骤数据
     * 使用真实提现金额，申请步骤完成+处理中激活+微信确认收款
     */
    private fun createInitialProgressData(amount: Double): WithdrawalProgressData {
        val steps = listOf(
            WithdrawalStep(
                WithdrawalStep.StepType.APPLICATION,
                "${amount}元提现申请",
                TimeUtils.formatTime(System.currentTimeMillis()),
                null,
                isCompleted = true
            ),
            WithdrawalStep(
                WithdrawalStep.StepType.PROCESSING,
                "处理中",
                "等待平台自动审核…",
                null,
                "提现高峰, 5个工作日内到账",
                isProcessing = true
            ),
            WithdrawalStep(
                WithdrawalStep.StepType.SUCCESS,
                "微信确认收款",
                isCompleted = false
            )
        )

        return WithdrawalProgressData(
            status = WithdrawalProgressStatus.PROCESSING,
            amount = amount,
            steps = steps
        )
    }

    /**
     * 创建 Mock 进度数据
     */
    private fun createMockProgressData(amount: Double): WithdrawalProgressData {
        val steps = listOf(
            WithdrawalStep(
                WithdrawalStep.StepType.APPLICATION,
                "${amount}元提现申请",
                null,
                null,
                isCompleted = true
            ),
            WithdrawalStep(
                WithdrawalStep.StepType.PROCESSING,
                "处理中",
                "提现高峰, 5个工作日内到账",
                isProcessing = true
            ),
            WithdrawalStep(
                WithdrawalStep.StepType.SUCCESS,
                "微信确认收款",
                isCompleted = false
            )
        )

        return WithdrawalProgressData(
            status = WithdrawalProgressStatus.PROCESSING,
            amount = amount,
            steps = steps
        )
    }

    /**
     * 按步骤数据重建步骤列表
     */
    private fun updateUI(data: WithdrawalProgressData) {
        // Clearing first makes repeated calls replace the step list instead of appending to it.
        binding.llSteps.removeAllViews()
        data.steps.forEachIndexed { _, step ->
            val stepView = createStepView(step)
            binding.llSteps.addView(stepView)
        }
    }

    /**
     * 创建单个步骤视图，按步骤类型设置图标与上下时间线样式
     */
    private fun createStepView(step: WithdrawalStep): View {
        val itemBinding = ItemWithdrawalStepBinding.inflate(LayoutInflater.from(this))
        val root = itemBinding.root
        itemBinding.title.text = step.title
        if (!step.subtitle.isNullOrEmpty()) {
            itemBinding.subtitle.text = step.subtitle
            itemBinding.subtitle.visibility = View.VISIBLE
        } else {
            itemBinding.subtitle.visibility = View.GONE
        }
        // Node styling per type: APPLICATION hides the upper line, so it reads as the first node.
        // SUCCESS hides the lower line, so it reads as the last. PROCESSING shows the checkmark,
        // with a reached upper line and an unreached lower line.
        when (step.stepType) {
            WithdrawalStep.StepType.APPLICATION -> {
                itemBinding.stepNode.setImageResource(R.drawable.icon_withdraw_progress_application)
                itemBinding.checkmark.visibility = View.GONE
                itemBinding.timeline.setBackgroundResource(R.drawable.bg_timeline_dotted_line_vertical)
                itemBinding.timelineTop.setBackgroundResource(R.drawable.bg_timeline_dotted_line_vertical)
                itemBinding.timelineTop.visibility = View.GONE
            }
            WithdrawalStep.StepType.PROCESSING -> {
                itemBinding.stepNode.setImageResource(R.drawable.icon_withdraw_progress_processing)
                itemBinding.checkmark.visibility = View.VISIBLE
                itemBinding.timeline.setBackgroundResource(R.drawable.bg_timeline_dotted_line_unreach_vertical)
                itemBinding.timelineTop.setBackgroundResource(R.drawable.bg_timeline_dotted_line_vertical)
            }
            WithdrawalStep.StepType.SUCCESS -> {
                itemBinding.stepNode.setImageResource(R.drawable.icon_withdraw_progress_unfinish)
                itemBinding.checkmark.visibility = View.GONE
                itemBinding.timeline.setBackgroundResource(R.drawable.bg_timeline_dotted_line_unreach_vertical)
                itemBinding.timelineTop.setBackgroundResource(R.drawable.bg_timeline_dotted_line_unreach_vertical)
                itemBinding.timeline.visibility = View.GONE
            }
        }
        return root
    }

    override fun initView() {
        super.initView()
        // 仅全新启动时清理上次残留的待撤销单号；异常重建时保留，
        // 供重建后的微信取消回调找到需要撤销的 outBillNo
        if (!isRecreated) {
            pendingOutBillNoForCancel = null
        }
        setStatusBarTextColor(true)
        setupTopBar()
        startWithdrawLoadingAnimation()
    }

    /**
     * 设置顶部标题栏
     */
    private fun setupTopBar() {
        // Back closes without calling setResultAndFinish. Once the activity is destroyed,
        // lifecycleScope cancels a running withdraw coroutine, and withdrawRequestIssued stays
        // true.
        binding.tbList.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: TitleBar?) {
                finish()
            }

            override fun onRightClick(titleBar: TitleBar?) {
            }

            override fun onTitleClick(titleBar: TitleBar?) {
            }
        })
    }

    /**
     * 启动提现loading动画（旋转）
     */
    private fun startWithdrawLoadingAnimation() {
        val rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_loading)
        binding.ivWithdrawLoading.startAnimation(rotateAnimation)
    }

    /**
     * Makes one withdrawal attempt and maps its outcome to a stored result plus finish(). The
     * WeChat pay path is the exception: it finishes later in its callbacks. The risk-block path
     * leaves closing to the dialog.
     */
    private fun executeWithdraw() {
        if (isWithdrawing) {
            return
        }
        isWithdrawing = true
        // 标记本轮已发起：之后即使 Activity 被重建也不再重复提现
        withdrawRequestIssued = true
        // Formatted with the default locale; for example, 12.5 becomes "12.50". Used only as the
        // fallback for pendingMount.
        val amountText = "%.2f".format(withdrawAmount)
        lifecycleScope.launch {
            try {
                // 尝试使用预获取的提现订单数据
                val prefetchedData = consumePrefetchedWithdrawResponse()
                // Precedence: prefetched data, then listen-cash, then tomorrow, then the regular
                // withdraw. If both isListenCash and isTomorrow are set, only withdrawListenCash
                // runs.
                val result = when {
                    prefetchedData != null -> {
                        // 使用预获取的数据，包装成 WithdrawResult
                        WithdrawalProgressViewModel.WithdrawResult(
                            ok = true,
                            data = prefetchedData
                        )
                    }
                    isListenCash -> viewModel.withdrawListenCash()
                    isTomorrow -> viewModel.withdrawTomorrow()
                    else -> {
                        viewModel.withdraw(
                            amount = withdrawAmount,
                            isNewUser = isNewUser,
                            isCheckIn = isCheckIn
                        )
                    }
                }

                // Success needs both ok and non-null data. An ok result with null data falls
                // through to the risk, blocked and failure checks.
                if (result.ok && result.data != null) {
                    val data = result.data
                    val mount = data.mount
                    pendingMount = if (mount.isNotBlank()) mount else amountText

                    // Credited directly. The result is reported with authorized=true whatever
                    // wasAuthorizedAtLaunch was.
                    if (data.authorizationStatus) {
                        // 直接到账，无需调起微信支付
                        isWithdrawing = false
                        pendingOutBillNoForCancel = null
                        setResultAndFinish(true, withdrawAmount, true)
                        finish()
                    } else {
                        val packageValue = data.packageValue
                        // With a package value, the outcome arrives through the WeChat callbacks
                        // below, and the coroutine ends here while the screen stays open.
                        if (!packageValue.isNullOrEmpty()) {
                            val weChatPayInfo = WeChatPayInfo(
                                appId = "YOUR_WECHAT_APP_ID",
                                mchId = data.mchId,
                                packageValue = data.packageValue
                            )
                            // 记录单号，取消回调据此撤销转账
                            pendingOutBillNoForCancel = data.outBillNo

                            WeChatPayManager.getInstance(this@WithdrawalProgressActivity, "YOUR_WECHAT_APP_ID")
                                .pay(weChatPayInfo, object : WeChatPayCallback {
                                    // Payment confirmed: the result is reported with the
                                    // authorization state passed in at launch.
                                    override fun onSuccess() {
                                        isWithdrawing = false
                                        setResultAndFinish(true, withdrawAmount, wasAuthorizedAtLaunch)
                                        finish()
                                    }

                                    // Payment error: the saved bill number is dropped without
                                    // cancelling the transfer, and a failure is written.
                                    override fun onError(error: WeChatPayError, message: String) {
                                        isWithdrawing = false
                                        pendingOutBillNoForCancel = null
                                        setResultAndFinish(false)
                                        finish()
                                    }

                                    override fun onCancel() {
                                        isWithdrawing = false
                                        // 待撤销的提现单号
                                        val outBill = pendingOutBillNoForCancel
                                        if (!outBill.isNullOrEmpty()) {
                                            // Cleared before the request is sent, so a second
                                            // cancel callback does not send a second cancellation.
                                            pendingOutBillNoForCancel = null
                                            // 撤销该笔转账
                                            lifecycleScope.launch(NonCancellable) {
                                                viewModel.cancelTransfer(outBill)
                                            }
                                        }
                                        setResultAndFinish(false)
                                        finish()
                                    }
                                })
                        } else {
                            // Without a package value, the request counts as success with the
                            // launch-time authorization state.
                            isWithdrawing = false
                            pendingOutBillNoForCancel = null
                            setResultAndFinish(true, withdrawAmount, wasAuthorizedAtLaunch)
                            finish()
                        }
                    }
                } else if (result.accountRiskBlocked) {
                    showRiskBlockedDialog(supportFragmentManager)
                    isWithdrawing = false
                } else if (result.blocked) {
                    ToastUtils.showShort("提现处理中，请稍候")
                    isWithdrawing = false
                    setResultAndFinish(false)
                    finish()
                } else {
                    WithdrawTracker.trackWithdrawResult("fail", withdrawAmount, reason = "api_fail")
                    ToastUtils.showShort("提现失败")
                    isWithdrawing = false
                    pendingOutBillNoForCancel = null
                    setResultAndFinish(false)
                    finish()
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.showShort("提现失败：${e.message}")
                isWithdrawing = false
                pendingOutBillNoForCancel = null
                setResultAndFinish(false)
                finish()
            }
        }
    }

    /**
     * 风控拦截弹窗
     *
     * 用户点确认或 × 后关闭整个 Activity。
     */
    fun showRiskBlockedDialog(fragmentManager: FragmentManager) {
        val dialog = CustomDialog(
            this,
            "温馨提示",
            "账号异常，请联系平台客服",
            null,
            null,
            "确认"
        ) {
            GlobalTracker.trackBanPopupClose("confirm")
            finish()
        }
        dialog.showCloseButton()
        dialog.setCloseButtonListener {
            GlobalTracker.trackBanPopupClose("x")
            finish()
        }
        GlobalTracker.exp("ban_popup")
        dialog.show(fragmentManager, "RiskBlockedDialog")
    }

}
