package cn.zalvatec.koudai.main.ui.earnings

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.MoneyUtils
import cn.veldelor.lib_base.utils.TextSpanUtils
import cn.veldelor.lib_base.utils.dp
import cn.veldelor.lib_base.views.shape.drawable.ShapeDrawable
import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ActivityMyEarningsBinding
import cn.zalvatec.koudai.main.ui.cash.model.AssetInfo
import cn.zalvatec.koudai.main.ui.cash.model.CheckInTask
import cn.zalvatec.koudai.main.ui.cash.model.NewComerItem
import cn.zalvatec.koudai.main.ui.config.model.WithdrawConfigItem
import cn.zalvatec.koudai.main.ui.earnings.vm.MyEarningsViewModel
import cn.zalvatec.koudai.main.utils.track.WithdrawTracker

class MyEarningsActivity : BaseActivity<ActivityMyEarningsBinding, MyEarningsViewModel>() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, MyEarningsActivity::class.java))
        }

        @JvmStatic
        fun start(context: Context, type: String) {
            context.startActivity(createIntent(context, type))
        }

        /**
         * The type travels under "extra_newcomer_item", which initData reads back into checkIn. A
         * missing extra becomes "".
         */
        @JvmStatic
        fun createIntent(context: Context, type: String): Intent {
            return Intent(context, MyEarningsActivity::class.java).apply {
                putExtra("extra_newcomer_item", type)
            }
        }
    }

    /** 资金资产数据，用于提现验证 */
    private var assetInfo: AssetInfo? = null
    /** 当前选中的提现选项索引 */
    private var selectedWithdrawalIndex: Int = -1
    /** 提现选项的视图列表，用于更新选中状态 */
    private val withdrawalOptionViews = mutableListOf<ShapeConstraintLayout>()
    private var isNewFlow = false
    private val withdrawalOptions = mutableListOf<WithdrawConfigItem>()
    private var isListenCashWithdrawSelected = false
    private var isNewcomer = false
    private var hasReportedCashoutPv = false
    private var isCancel = false
    private var pendingWithdrawalSpeedUiComplete = false

    var checkIn: String = ""
    var checkInData: NewComerItem? = null
    var checkInTaskList: List<CheckInTask>? = null

    private fun updateCheckInButtonState(isCheckedToday: Boolean) {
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
        // A negative cash balance is shown as 0. Listen cash is shown as is.
        binding.tvCashBalance.text = MoneyUtils.fenToYuanString(cashFen.coerceAtLeast(0))
        // 赚听币余额显示
        binding.tvListenCashBalance.text = MoneyUtils.fenToYuanString(listenCashFen)
    }

    private fun updateListenCashWithdrawCard(info: AssetInfo?) {
        val listenCashFen = info?.listenCashFen ?: 0L
        // The amount string ends in "元", which is then drawn at 0.7 scale.
        val listenCashYuanStr = "${MoneyUtils.fenToYuanString(listenCashFen)}元"
        binding.tvListenCashAmount.text = listenCashYuanStr
        TextSpanUtils.scaleDownText(binding.tvListenCashAmount, listenCashYuanStr, "元", 0.7f)

        // A positive listen-cash balance shows "必得". Zero or a negative balance shows "做任务赚钱".
        val subtitle = if (listenCashFen > 0) "必得" else "做任务赚钱"
        binding.tvListenCashSubtitle.text = subtitle
        updateListenCashWithdrawTextColors(isListenCashWithdrawSelected)
    }

    private fun updateListenCashWithdrawOptionStyle(isSelected: Boolean) {
        updateWithdrawalOptionStyle(binding.clListenCashWithdrawOption, isSelected)
        updateListenCashWithdrawTextColors(isSelected)
    }

    /**
     * The subtitle colour depends on its current text, so the subtitle must be set before this
     * runs, as updateListenCashWithdrawCard does.
     */
    private fun updateListenCashWithdrawTextColors(isSelected: Boolean) {
        binding.tvListenCashAmount.setTextColor(
            getColor(if (isSelected) R.color.color_FF4444 else R.color.color_333333)
        )
        val subtitle = binding.tvListenCashSubtitle.text?.toString().orEmpty()
        binding.tvListenCashSubtitle.setTextColor(
            getColor(if (subtitle == "必得") R.color.color_FF4444 else R.color.color_818181)
        )
    }

    /**
     * Adds exactly one corner label per option, picked by the first matching type. The new flow
     * checks "tomorrow" first, and the old flow checks "unlimited" instead. Labels are appended
     * with addView, so calling this twice on one view stacks labels.
     */
    private fun updateOptionIconOnly(
        optionView: ShapeConstraintLayout,
        info: WithdrawConfigItem,
        position: Int
    ) {
        if (isNewFlow) {
            when {
                info.isTomorrow() -> {
                    val hideTomorrowIcon = assetInfo?.tomorrowLabel == "最高"
                    if (hideTomorrowIcon) {
                        optionView.addView(createMaxRewardLabel())
                    } else {
                        optionView.addView(createTomorrowCornerLabel())
                    }
                }
                info.isNewUser() -> {
                    optionView.addView(createNewUserCornerLabel())
                }
                info.isCheckIn14() -> {
                    // Check-in 14 shows the max label only when continuousRound is 2 and every
                    // task is checked in. Otherwise it shows its unlock label.
                    val isFullyCompleted = checkInData?.continuousRound == 2 &&
                            viewModel.areAllTasksCheckedIn(checkInTaskList ?: emptyList())
                    if (isFullyCompleted) {
                        optionView.addView(createMaxRewardLabel())
                    } else {
                        optionView.addView(createCheckIn14UnlockCornerLabel())
                    }
                }
                info.isCheckIn7() -> {
                    // Check-in 7 keeps the unlock label only while tasks are incomplete and the
                    // round is not 2. Either condition switches it to the max label.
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
                info.isNewUser() -> {
                    optionView.addView(createNewUserCornerLabel())
                }
                info.isCheckIn14() -> {
                    val isFullyCompleted = checkInData?.continuousRound == 2 &&
                            viewModel.areAllTasksCheckedIn(checkInTaskList ?: emptyList())
                    if (isFullyCompleted) {
                        optionView.addView(createMaxRewardLabel())
                    } else {
                        optionView.addView(createCheckIn14UnlockCornerLabel())
                    }
                }
                info.isCheckIn7() -> {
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
     * Non-ShapeConstraintLayout views, or those without a ShapeDrawable background, are ignored.
     * The stroke width stays at 2dp in both states so the layout does not shift on selection.
     * 0x14FF4444 is the selection red at low alpha.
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
        updateWithdrawalOptionTextColors(view, isSelected)
    }

    private fun updateWithdrawalOptionTextColors(optionView: View, isSelected: Boolean) {
        if (optionView !is ViewGroup) return

        visitWithdrawalOptionTextViews(optionView) { textView, text ->
            when {
                isWithdrawalAmountText(text) -> {
                    textView.setTextColor(
                        getColor(if (isSelected) R.color.color_FF4444 else R.color.color_333333)
                    )
                }
                // The corner label tagged "withdraw_max_corner" always stays grey, even if its
                // text is "最高". Other "最高" text is always red. "必得" is red only when selected.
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
     * Only the old flow reacts to balance here; in the new flow, selection is left alone. If cash
     * is below the smallest option amount, the selection is cleared and the withdraw action view
     * is hidden. An index past the end of the options (after a config reload shrank the list)
     * falls back to option 0. A valid index is re-applied so its style matches the refreshed data;
     * -1 means no selection and stays so.
     */
    private fun updateWithdrawalSelectionByBalance(info: AssetInfo?) {
        if (withdrawalOptionViews.isEmpty()) return

        if (isNewFlow) {
            return
        }

        val minimumOptionYuan = withdrawalOptions.map { it.amount }.minOrNull()
        if (minimumOptionYuan == null) {
            return
        }

        // cash is in fen and is converted to yuan for the comparison with option amounts, e.g. 150
        // fen becomes 1.5, which is below a 2-yuan option. A null info counts as a 0.0 balance.
        // toInt() truncates values beyond Int range.
        val cashYuan = info?.let { MoneyUtils.fenToYuan(it.cash.toInt()) } ?: 0.0
        val hasEnoughBalance = cashYuan >= minimumOptionYuan

        if (!hasEnoughBalance) {
            clearWithdrawalSelection()
            binding.withdrawActionView.visibility = View.GONE
            return
        }

        if (selectedWithdrawalIndex >= withdrawalOptions.size) {
            selectWithdrawalOption(0)
            return
        }

        if (selectedWithdrawalIndex >= 0) {
            selectWithdrawalOption(selectedWithdrawalIndex)
        }
    }

    /**
     * Walks the whole view tree depth-first and passes every TextView with its text. A null text
     * is passed as "".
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

    /**
     * listen_cash results show the current balance with no argument. Other results pass the
     * withdrawn yuan, with null treated as 0.0.
     */
    private fun withdrawalResultCardAmount(resultType: String?, withdrawAmountYuan: Double?): String {
        return if (resultType == "listen_cash") {
            currentBalanceStr()
        } else {
            currentBalanceStr(withdrawAmountYuan ?: 0.0)
        }
    }

    /**
     * A null result type is treated as the unlimited withdrawal.
     */
    private fun isUnlimitedWithdrawResult(resultType: String?): Boolean = resultType == null

    override fun initData() {
        super.initData()
        // 从 Intent 获取 newcomerItem 参数
        checkIn = intent.getStringExtra("extra_newcomer_item") ?: ""
        LogCatUtils.d("MyEarningsActivity", "checkIn: $checkIn")
        // 通过 ViewModel 加载签到数据
        viewModel.loadCheckInData()
    }

    /**
     * Ticker, buttons and observers are set up once here. The data for them loads in onResume.
     */
    override fun initView() {
        super.initView()
        setStatusBarTextColor(false)

        setupSystemBarPadding()
        setupTopBar()
        setupWithdrawTicker()
        setupEarningsCard()
        setupButtons()
        setupListenCashWithdrawOption()
        observeConvertCashResult()

        setupAdRewardFlow()

        setupProgressViewDrawable()
    }

    override fun shouldApplySystemBarsPadding(): Boolean = false

    override fun getViewBinding(): ActivityMyEarningsBinding {
        return ActivityMyEarningsBinding.inflate(layoutInflater)
    }

    override fun createViewModel(): MyEarningsViewModel {
        return MyEarningsViewModel()
    }

    /**
     * Pending retries and flushes are cancelled and the ticker is stopped before
     * super.onDestroy(). The option lists are cleared afterwards so no view references are held
     * past destruction.
     */
    override fun onDestroy() {
        cancelWithdrawalSpeedSuccessRetry()
        cancelWithdrawalSpeedUiCompleteFlush()
        EarningsWithdrawTickerHelper.stop(binding.vfWithdrawTicker)
        super.onDestroy()
        withdrawalOptionViews.clear()
        withdrawalOptions.clear()
    }

    /**
     * The ticker runs only between onResume and onPause, so it does not animate while the screen
     * is hidden.
     */
    override fun onPause() {
        EarningsWithdrawTickerHelper.stop(binding.vfWithdrawTicker)
        super.onPause()
    }

    /**
     * Each resume reloads the withdraw config, assets and check-in data, so balances and labels
     * refresh after returning from another screen. The cashout PV is reported only once per
     * activity instance, guarded by hasReportedCashoutPv.
     */
    override fun onResume() {
        super.onResume()
        EarningsWithdrawTickerHelper.start(binding.vfWithdrawTicker)
        if (!hasReportedCashoutPv) {
            hasReportedCashoutPv = true
            WithdrawTracker.reportPv("cashout", WithdrawTracker.flowTypeOf(isNewFlow), isNewcomer)
        }
        loadWithdrawConfig()
        loadAssetInfo()
        viewModel.loadCheckInData()

        // isCancel is reset before the pending withdrawal-speed steps below, so each resume starts
        // with it false. A speed completion deferred while paused
        // (pendingWithdrawalSpeedUiComplete) is flushed here with a delay of 0.
        isCancel = false
        consumeStaleWithdrawalSpeedReplayIfIdle()
        if (pendingWithdrawalSpeedUiComplete) {
            flushWithdrawalSpeedUiComplete(0)
        }
        retryPendingWithdrawalSpeedOnResume()

        consumePendingWithdrawResultIfPending()
    }

}
