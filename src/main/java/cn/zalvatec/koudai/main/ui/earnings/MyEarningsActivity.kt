package cn.zalvatec.koudai.main.ui.earnings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.MoneyUtils
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.dp
import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.WeChatPayCallback
import cn.zalvatec.koudai.WeChatPayError
import cn.zalvatec.koudai.databinding.ActivityMyEarningsBinding
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager
import cn.zalvatec.koudai.main.ui.cash.dialogs.WatchAnotherVideoEarnDialog
import cn.zalvatec.koudai.main.ui.cash.model.AssetInfo
import cn.zalvatec.koudai.main.ui.cash.model.CheckInTask
import cn.zalvatec.koudai.main.ui.cash.model.NewComerItem
import cn.zalvatec.koudai.main.ui.config.api.ConfigRepository
import cn.zalvatec.koudai.main.ui.config.model.WithdrawConfigItem
import cn.zalvatec.koudai.main.ui.earnings.dialogs.AuthorizationWithdrawDialog
import cn.zalvatec.koudai.main.ui.earnings.vm.MyEarningsViewModel
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MyEarningsActivity : BaseActivity<ActivityMyEarningsBinding, MyEarningsViewModel>() {

    private val configRepository = ConfigRepository()

    internal var checkInData: NewComerItem? = null
    internal var isNewFlow: Boolean = false
    private var isNewcomer: Boolean = false
    internal val withdrawalOptions = mutableListOf<WithdrawConfigItem>()
    internal val withdrawalOptionViews = mutableListOf<ShapeConstraintLayout>()
    private var currentWithdrawType: String? = null

    private var isWithdraw: Boolean = false // 标记是否正在提现流程
    // 在类中定义一个线程安全的标志
    private val isWithdrawing = AtomicBoolean(false)
    internal var selectedWithdrawalIndex: Int = -1

    private var isListenCashWithdrawSelected = false
    private var assetInfo: AssetInfo? = null
    internal var checkInTaskList: List<CheckInTask>? = null
    internal var checkInPatchIndices: Map<String, Any>? = null

    internal var checkIn : String = ""
    private var isCancel : Boolean = false
    private var hasCompletedNewUserWithdraw: Boolean = false // 接口一(新手流程)是否已完成提现
    private var hasReportedCashoutPv: Boolean = false
    private var wasAuthorizedBeforeWithdraw: Boolean = false
    private var activeAuthorizationDialog: AuthorizationWithdrawDialog? = null
    internal var activeUnlimitedDialog: WatchAnotherVideoEarnDialog? = null
    private var pendingWithdrawalSpeedAd: Boolean = false
    private var pendingWithdrawalSpeedUiComplete: Boolean = false
    private var withdrawalSpeedLateSuccessDeadlineMs: Long = 0L
    private var withdrawalSpeedRetryGeneration: Int = 0
    private var withdrawalSpeedRetryRunnable: Runnable? = null
    private var withdrawalSpeedUiCompleteRunnable: Runnable? = null
    private val listenCashMinWithdrawFen: Long = 10L
    private val withdrawResultUiConsumed = AtomicBoolean(false)
    private var pendingAssetTierToast: Boolean = false
    private var assetInfoObserverRegistered: Boolean = false

    private val withdrawalResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
            consumePendingWithdrawResultIfPending()
        }

    private val withdrawPayCallback = object : WeChatPayCallback {
        override fun onCancel() {
            // Reading also clears the stored bill number. A second cancel therefore sees an empty
            // value and only reloads the asset info.
            val outBillNo = WithdrawalProgressActivity.getAndClearPendingOutBillNo() ?: ""
            if (outBillNo.isNotEmpty()) {
                isCancel = true
                lifecycleScope.launch {
                    viewModel.cancelWithdraw(outBillNo)
                }
                // The withdraw state is reset only when a bill was actually cancelled.
                binding.z.text = "立即提现"
                binding.z.isEnabled = true
            } else {
                loadAssetInfo()
            }
            ToastUtils.showShort("已取消")
            // Every pay outcome also tries to consume a pending withdrawal result. If none is
            // stored, that call returns without doing anything.
            consumePendingWithdrawResultIfPending()
        }

        override fun onError(error: WeChatPayError, message: String) {
            ToastUtils.showShort(message)
            consumePendingWithdrawResultIfPending()
        }

        override fun onSuccess() {
            loadAssetInfo()
            consumePendingWithdrawResultIfPending()
        }
    }

    private var subtitleAmountViewId: Int = View.generateViewId()


    override fun createViewModel(): MyEarningsViewModel {
        return MyEarningsViewModel(application)
    }

    private fun handleNewFlowWithdrawClick(item: NewComerItem, position: Int) {
        ReportInstance.get().newcomerCashOutClick(
            position = position + 1,
            productId = item.productId
        )
        ReportInstance.get().cashOutClick(
            position = position + 1,
            productId = item.productId
        )
        if (item.showAd == 1) {
            ReportInstance.get().retentionAdExposure(item.jumpUrl)
        }
        handleNewComerDialogButtonClick(item, item.withDrawable == 1)
    }

    private fun observeConvertCashResult() {
        viewModel.convertCashResult.observe(this, observer = {
            if (it) {
                lifecycleScope.launch {
                    val result = ReportInstance.get().reportConvertCash(binding.z.text.toString())
                    if (result.isSuccess) {
                        isWithdraw = false
                        loadAssetInfo()
                        ToastUtils.showShort("兑换成功")
                    } else {
                        ToastUtils.showShort(result.exceptionOrNull()?.message ?: "兑换失败")
                    }
                }
            }
        })
    }


    private fun initData() {

        // 处理获取登录状态
        val looInfo = LoginManage.get()?.getLoginInfo()
        if (looInfo?.isNewcomer == true) {
            // 新用户
            isNewcomer = looInfo?.isNewcomer

            currentWithdrawType = "EARNINGS_USER_WITHDRAW"
        }

        val type = intent.getStringExtra(EXTRA_NEWCOMER_ITEM)
        if (type == "NEW_RDP") {
           if (looInfo?.isNewcomer == true){
               lifecycleScope.launch(Dispatchers.IO) {
                    ReportInstance.get().responsePV(pageCode = PageCode.EARNINGS_PAGE_CODE)
               }
           }
        }

    }

    private fun initNetworkData() {
        lifecycleScope.launch {
            configRepository.requestInfoList()
        }
    }

    private fun initView() {
        val width = binding.l.width
        // The width is zero before the first layout pass. The option lists post
        // applyWithdrawOptionItemWidths to run once the width is known.
        if (width <= 0) {
            return
        }
        applyWithdrawOptionItemWidths()
    }

    private fun applyWithdrawOptionItemWidths() {
        val width = binding.l.width
        if (width <= 0) {
            return
        }
        // 三列平分，列间距 10dp
        val itemWidth = (width - 10.dp() * 2) / 3
        withdrawalOptionViews.forEach { it.layoutParams.width = itemWidth }
        val listenCashCard = binding.d
        val layoutParams = binding.d.layoutParams
        layoutParams.width = itemWidth
        // The layout params are reassigned so the new width takes effect.
        listenCashCard.layoutParams = layoutParams
        binding.l.requestLayout()
        binding.d.requestLayout()
    }

    internal fun attachUnlimitedSubtitleIfNeeded(dialog: WatchAnotherVideoEarnDialog) {
        // With no selection (-1), the first option is used. If that index is out of range, nothing
        // is attached.
        val idx = if (selectedWithdrawalIndex >= 0) selectedWithdrawalIndex else 0
        val item = withdrawalOptions.getOrNull(idx) ?: return
        if (!item.isUnlimited(idx, isNewcomer)) return

        // The percent is truncated to an integer, then clamped to 0..100, and a missing value
        // gives 0. For example, 123.7 becomes 100 and -5 becomes 0.
        val percent = assetInfo?.percent?.toInt()?.coerceIn(0, 100) ?: 0
        dialog.setUnlimitedProgress(percent, assetInfo?.withdrawableCash)
    }

    private fun beginWithdrawResultCycle() {
        // This must run before a new withdrawal starts. Otherwise the once-only flag would still
        // be set from the previous cycle, and the new result would be dropped as a duplicate.
        withdrawResultUiConsumed.set(false)
        WithdrawalProgressActivity.clearPendingWithdrawUiState()
    }

    private fun cancelWithdrawalSpeedSuccessRetry() {
        // 递增代数，使已排队的重试失效
        withdrawalSpeedRetryGeneration++
        withdrawalSpeedRetryRunnable?.let { binding.a.removeCallbacks(it) }
        withdrawalSpeedRetryRunnable = null
    }

    private fun initWithDrawInfoObserve() {
        // Registering more than once would deliver each asset update once per registration, so
        // registration happens only once.
        if (assetInfoObserverRegistered) {
            return
        }
        assetInfoObserverRegistered = true
        viewModel.assetInfo.observe( this, observer = { info ->
            assetInfo = info
            val tierToast = pendingAssetTierToast
            pendingAssetTierToast = false
            if (tierToast) {
                // The tier flag is read and cleared before use, so only the first asset update
                // after it was set resets the selection styling.
                setCurrentItemViewStyle()
            }
            updateProgress()
            updateWithdrawSubtitleAmount()
            refreshWithdrawalOptionStatuses()
            refreshListenCashWithdrawCardForAssetInfo()

            if (isWithdraw) {
                // The result is handled only while a withdrawal flow is marked active.
                handleWithdrawalResult()
            }
        })

    }

    private fun handleWithdrawalResult() {
        val withDrawResult = WithdrawalProgressActivity.peekWithdrawResult()
        if (withDrawResult == null) {
            debugWithdrawToast("调试-提现结果缺失")
            return
        }

        // The compare-and-set lets only one caller per withdrawal cycle show the result UI. The
        // result can arrive through onResume, the activity-result launcher, the pay callback and
        // the asset observer; any later caller in the same cycle only clears the pending state.
        // beginWithdrawResultCycle resets the flag.
        if (!withdrawResultUiConsumed.compareAndSet(false, true)) {
            debugWithdrawToast("调试-提现结果重复消费")
            WithdrawalProgressActivity.clearPendingWithdrawUiState()
            return
        }

        when (withDrawResult) {
            "success" -> {
                loadAssetInfo()
                showWithdrawalStatusDialog("提现已成功", "资金已发放至您的微信零钱", "完成")
            }
        }
        // The flag is cleared whatever the result string is. Only "success" produces a dialog.
        isWithdraw = false
    }

    private fun setupListeners() {
        binding.o.setOnClickListener {
            AdTaskActivity.start(this, withLvAd = true)
        }

        binding.z.setOnClickListener {
            // The branch depends on the value of checkIn, not on the text shown.
            if (checkIn == "立即提现"){
                doWithDraw()
                debugWithdrawToast("调试-快速开始提现点击")
                return@setOnClickListener
            }
            if (checkIn == "兑换余额"){
                // The exchange is offered only when levelIncome is above 0 and withdrawableCash is
                // below 500. Any other state shows the "nothing to convert" toast.
                if ((assetInfo?.levelIncome ?: 0) > 0 && (assetInfo?.withdrawableCash ?: 0) < 500){
                    ScoreConfirmDialogFragment.getInstance(
                        amount = (assetInfo?.withdrawableCash ?: 0)
                    )
                        .setOnConfirmListener {
                            ReportInstance.get().reportDialogClick(
                                alertType = AlertType.CASH_OUT_SCORE_TO_CASH,
                                isConfirm = true
                            )
                            viewModel.convertCash()
                            lifecycleScope.launch { observeConvertCashResult() }
                        }
                        .setOnCancelListener {
                            ReportInstance.get().reportDialogClick(
                                alertType = AlertType.CASH_OUT_SCORE_TO_CASH,
                                isConfirm = false
                            )
                        }
                    .show(supportFragmentManager)
                }else{
                    ToastUtils.showShort("暂无升级收益可转余额")
                }
            }else{
                doWithDraw()
            }
        }

        binding.b.setOnClickListener {
            WithDrawRecordActivity.start(this)
        }

    }
    override fun initView(savedInstanceState: Bundle?) {
        initData()
        setOf(binding.a,binding.scrollView).setupSystemBarPadding()
        setupListeners()
        initView()
        updateProgress()
        initJumpTitle()

        // 初始化提现选项和vip收益
        if (isNewFlow){
            initNewWithdrawOptions()
        }else{
            initNetworkData()
            initWithDrawInfoObserve()
            updateRechargeUI()
            loadAssetInfo()
        }

        ReportInstance.get().cashOutLevelResultResponse(true,"success")
    }

    override fun onResume() {
        super.onResume()
        WeChatPayManager.registerWithdrawCallback(withdrawPayCallback)
        // A pending withdrawal result takes precedence and returns early, so the speed-ad replay
        // is not handled on the same resume. It is checked again on a later resume.
        if (WithdrawalProgressActivity.hasPendingWithdrawUiPending()) {
            debugWithdrawToast("调试-onResume补消费入口")
            handleWithdrawalResult()
            return
        }
        // The manager decides whether a replay is consumed, based on whether this screen is still
        // waiting for a speed-ad result.
        if (RewardAdManager.consumePendingWithdrawalSpeedReplay(isAwaitingWithdrawalSpeedAdResult())) {
            debugWithdrawToast("调试-onResume触发补复权")
            tryCompleteWithdrawalSpeedFromRewardResult("onResume_replay")
        }
    }

    override fun onPause() {
        super.onPause()
        // Posted retries and flushes are removed on pause, so none of them runs while the screen
        // is in the background.
        cancelWithdrawalSpeedSuccessRetry()
        cancelWithdrawalSpeedUiCompleteFlush()
        // Unregistering here pairs with the registration in onResume, so pay results reach this
        // screen only while it is resumed.
        WeChatPayManager.unregisterWithdrawCallback(withdrawPayCallback)
    }


    private fun addOptionIconOrLabel(
        optionView: ShapeConstraintLayout,
        item: WithdrawConfigItem,
        index: Int
    ) {

        // In the new flow, only a corner label is added, and binding.f is left untouched.
        if (isNewFlow) {
            when {
                item.isTomorrow() -> {

                    // The tomorrow option shows the max label only when the asset info's
                    // tomorrowLabel is exactly "最高".
                    val isMax = assetInfo?.tomorrowLabel == "最高"
                    if (isMax) {
                        optionView.addView(createMaxRewardLabel())
                    } else {
                        optionView.addView(createTomorrowCornerLabel())
                    }
                }

                item.isNewUser() -> {
                    optionView.addView(createNewUserCornerLabel())
                }

                item.isCheckIn14() -> {
                    // The 14-day max label needs both the second continuous round and every task
                    // checked in. The 7-day check accepts either one.
                    if (checkInData?.continuousRound == 2 &&
                        viewModel.areAllTasksCheckedIn(checkInTaskList ?: emptyList())
                    ) {
                        optionView.addView(createMaxRewardLabel())
                    } else {
                        optionView.addView(createCheckIn14UnlockCornerLabel())
                    }
                }

                item.isCheckIn7() -> {
                    val isAllTaskCompleted = viewModel.areAllTasksCheckedIn(checkInTaskList ?: emptyList())
                    // Either condition alone is enough to show the max label for the 7-day item.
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
                // In the non-new flow, every option sets binding.f visibility. The last option
                // processed therefore decides the final visibility.
                item.isUnlimited(index = index,isNewcomer) -> {
                    binding.f.visibility = View.VISIBLE
                    optionView.addView(createUnlimitedCornerLabel())
                }
                item.isNewUser() -> {
                    binding.f.visibility = View.GONE
                    optionView.addView(createNewUserCornerLabel())
                }
                item.isCheckIn14() -> {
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
                item.isCheckIn7() -> {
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

    private fun updateWithdrawalOptionStyle(optionView: ShapeConstraintLayout, isSelected: Boolean) {
        optionView.setShapeLinearGradientStartColorRes(
            if (isSelected) R.color.color_FF87141D else R.color.color_FF27272E
        )
        optionView.setShapeLinearGradientEndColorRes(
            if (isSelected) R.color.color_FF2E0A0E else R.color.color_FF27272E
        )
        // 透明度控制
        optionView.alpha = if (isSelected) 1.0f else 0.6f
    }

    private fun updateWithdrawSubtitleAmount() {
        // If the subtitle view cannot be found, the method returns without changing anything.
        val subtitle = subtitleAmountViewId.takeIf { it != View.NO_ID }
            ?.let { binding.root.findViewById<SmoothMarqueeTextView>(it) }
            ?: return
        val cash = yuan2(assetInfo?.cash ?: 0)
        if (isNewFlow) {

            // The level income is shown only when it is positive and the cash in yuan is below 20.
            // Otherwise the cash is shown.
            if ((assetInfo?.levelIncome ?: 0) > 0 && cash < 20){
                val newGold = assetInfo?.levelIncome?.dp2Yuan()
                subtitle.text = "我的收益：$newGold 收益"
            }else{
                subtitle.text = "我的收益：$cash 元"
            }

        } else {
            // checkInData is read as a CheckInTask. If it is any other type, or null, the price is
            // 0 and the shorter text is used.
            val price = (checkInData as? CheckInTask)?.pressCorsGoldCoinPrice ?: 0
            val text = if (price > 0) "我的金币：${price}金币$cash 元"
            else "我的金币：$cash 元"
            subtitle.text = text
        }

    }

    private fun clearWithdrawalSelection() {
        // -1 means no option is selected, which is what applyNewFlowRedeemCtaLabel and
        // attachUnlimitedSubtitleIfNeeded check for.
        selectedWithdrawalIndex = -1
        isListenCashWithdrawSelected = false
        withdrawalOptionViews.forEach { updateWithdrawalOptionStyle(it, false) }
        updateListenCashWithdrawOptionStyle(false)
    }

    private fun setCurrentItemViewStyle() {
        clearWithdrawalSelection()
        isWithdraw = false

        updateRechargeUI()
    }

    private fun initJumpTitle() {
        if (isNewFlow){
            binding.tv7.text = "赚钱中心"
            binding.a.visibility = View.VISIBLE
            binding.a.setOnClickListener {
                AdTaskActivity.start(this@MyEarningsActivity, withAd = false, level = false)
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
        // Without asset info, the balance counts as enough, and no dialog is shown.
        val assetInfo = assetInfo ?: return true
        val needYuan = resolveWithdrawAmountYuan(withdrawConfigItem)
        // Cash is converted from fen to yuan before the comparison. For example, 1234 becomes
        // 12.34.
        val ownYuan = MoneyUtils.fenToYuan(assetInfo.cash.toInt()).toDouble()
        // An exactly equal balance is enough.
        val enough = ownYuan >= needYuan
        if (!enough) {
            showWithdrawalStatusDialog(
                title = "余额不足",
                message = LogMessageBuilder.concat("现金余额满",withdrawConfigItem.mount,"可提现"),
                action = "做任务赚更多"
            )
        }
        return enough
    }

    private fun initWithdrawOptions() {
        withdrawalOptions.clear()
        withdrawalOptionViews.clear()
        binding.l.removeAllViews()

        applyWithdrawOptionLayoutParams()
        val withdrawLists = ConfigInfo.getWithdrawList()

        // 覆盖 remark：动态计算提现到账金额
        // 新人默认阶段角标为"未解锁"
        val resolvedTier = (assetInfo?.withdrawTierLabel ?: WithdrawTierLabel.NONE).let {
            // For a newcomer, a missing tier (NONE) is shown as LOCKED. Any other tier is kept as
            // it is.
            if (it == WithdrawTierLabel.NONE && isNewcomer) WithdrawTierLabel.LOCKED else it
        }
        val displayList = withdrawLists.mapIndexed { index, item ->
            if (isListenCashWithdrawItem(item)) return@mapIndexed item
            val yuan = resolveWithdrawAmountYuan(item, resolvedTier)
            item.copy(
                itemDescription = LogMessageBuilder.concat("提现到账",format2DecimalNoPad(yuan),"元")
            )
        }

        displayList.forEachIndexed { index, item ->
            val itemView = LayoutInflater.from(this)
                .inflate(R.layout.item_withdraw_option, binding.l, false) as ShapeConstraintLayout

            val bottomLayout = itemView.findViewById<View>(R.id.bottom_layout)
            if (bottomLayout != null) {
                if (isListenCashWithdrawItem(item)) {
                    bottomLayout.visibility = View.GONE
                    // Height and top margin are zeroed so the hidden bottom area does not keep its
                    // space on the listen-cash card.
                    val params = bottomLayout.layoutParams as ViewGroup.MarginLayoutParams
                    params.height = 0
                    params.topMargin = 0
                    bottomLayout.layoutParams = params
                } else {
                    bottomLayout.visibility = View.VISIBLE
                }
            }

            itemView.findViewById<TextView>(R.id.tv_number)?.text =
                NumberUtil.formatLargeNumber(1.0 * item.mount, 2, willFormat = true)
            itemView.findViewById<TextView>(R.id.tv_title)?.text = item.title
            itemView.findViewById<TextView>(R.id.tv_subtitle)?.text = item.itemDescription

            addOptionIconOrLabel(itemView, item, index)

            itemView.setOnClickListener {
                if (isListenCashWithdrawItem(item)) {
                    // The index is recorded before the click is handled, so later code sees this
                    // option as selected.
                    selectedWithdrawalIndex = index
                    handleListenCashWithdrawClick(item)
                    return@setOnClickListener
                }
                var adFromUser = true
                lifecycleScope.launch {

                    // The option click proceeds only when isWithdrawAD returns false. The asset
                    // record and the report are sent only on that path.
                    adFromUser = viewModel.isWithdrawAD()
                    adFromUser.ifFalse {
                        handleWithdrawOptionClick(index, item)
                        viewModel.recordAsset(6)
                        viewModel.sleepReport(scene = EconomyScene.WITHDRAWAL,
                            productID = withdrawLists[index].id)
                    }

                }
            }

            // Views and items are appended in the same order, keeping withdrawalOptions and
            // withdrawalOptionViews index-aligned.
            withdrawalOptionViews += itemView
            withdrawalOptions += item
            binding.l.addView(itemView)

            addWithdrawOptionLabels(itemView, item, index)

        }

        // View tree 尚未布局完成时，待布局后再修订宽度
        if (binding.l.width <= 0) {
            // Posting defers the width calculation until after layout, when the width is known.
            binding.l.post { applyWithdrawOptionItemWidths() }
        }

        initNewcomerPositionNew()

        // The scroll happens only when the screen was opened with a type extra and the partner is
        // not a newcomer. It is delayed 220 ms so the content has been laid out.
        if (intent?.getStringExtra(EXTRA_NEWCOMER_ITEM) != null && partnerManager?.isNewcomer == 0) {
            binding.a.postDelayed({
                // The delayed task can run after the screen is closing, so it checks first and
                // skips the scroll.
                if (isFinishingOrDestroyed()) return@postDelayed
                findViewById<View>(R.id.scroll_view)?.fullScroll(View.FOCUS_DOWN)
            }, 220)
        }
    }

    // NewComerItem
    private fun initNewWithdrawOptions() {
        withdrawalOptions.clear()
        withdrawalOptionViews.clear()
        binding.l.removeAllViews()

        applyWithdrawOptionLayoutParams()
        binding.f.isVisible = false
        // A null task list leaves the option row empty, because it was cleared above.
        val newWithdrawLists = checkInTaskList ?: return

        newWithdrawLists.forEachIndexed { index, item ->
            val itemView = LayoutInflater.from(this)
                .inflate(R.layout.item_withdraw_option, binding.l, false) as ShapeConstraintLayout
            itemView.findViewById<TextView>(R.id.tv_number)?.text =
                NumberUtil.formatLargeNumber(getWithdrawNumber(item), 2, willFormat = true)
            itemView.findViewById<TextView>(R.id.tv_title)?.text = getTitle(item)
            itemView.findViewById<TextView>(R.id.tv_subtitle)?.text = getWithdrawContent(item)

            val tempItem = WithdrawConfigItem(
                id = item.productId,
                eventId = "",
                isLocalTestData = false,
                mount = getWithdrawNumber(item),
                remark = "",
                title = item.rewardContent,
                description = item.itemTitle,
                itemDescription = item.buttonTitle,
                unlockTasks = emptyList(),
                index = 1
            )

            addOptionIconOrLabel(itemView, tempItem, index)

            itemView.setOnClickListener {
                lifecycleScope.launch {
                    // Both reports send a 1-based position.
                    handleNewFlowWithdrawClick(item,index)
                }

            }

            withdrawalOptionViews += itemView
            withdrawalOptions += tempItem
            binding.l.addView(itemView)

            addWithdrawOptionLabels(itemView = itemView, item = tempItem, index = index)

        }

        if (binding.l.width <= 0) {
            binding.l.post { applyWithdrawOptionItemWidths() }
        }

        applyNewFlowRedeemCtaLabel()
    }

    private fun updateListenCashWithdrawOptionStyle(selected: Boolean) {
        binding.d.apply {
            isSelected = selected
        }
    }

    private fun refreshListenCashWithdrawCardForAssetInfo() {
        updateListenCashWithdrawOptionStyle(isListenCashWithdrawSelected)
    }

    // 新手按钮
    private fun getTitle(item: NewComerItem): String? {
        return when(item.rewardType) {
            2 -> "提现"
            1 -> "金币"
            3 -> "充值"
            else -> ""
        }
    }

    // 新手按钮
    private fun getWithdrawNumber(item: NewComerItem): Double {
        return when(item.rewardType) {
            // Reward type 2 is divided by 100. For example, 150 becomes 1.5. Types 1 and 3 are
            // shown as they are, and unknown types show 0.
            2 -> item.rewardNum.toDouble()/100
            1 -> item.rewardNum.toDouble()
            3 -> item.rewardNum.toDouble()
            else -> 0.0
        }
    }

    // 新手按钮
    private fun getWithdrawContent(item: NewComerItem): String {
        return when(item.rewardType) {
            1 -> "可用于兑换现金"
            else -> item.rewardContent
        }
    }

    private fun applyNewFlowRedeemCtaLabel() {
        if (!isNewFlow) return
        val position = selectedWithdrawalIndex
        // The label changes only after an option has been selected.
        if (position < 0) return
        val item = checkInData ?: return
        // The label changes only for a coin reward in the second continuous round.
        if (item.rewardType == 1 && item.continuousRound == 2) {
            binding.z.setText("兑换余额")
        }
    }



    private fun setWithdrawProgress(updatedInfo: AssetInfo) {
        lifecycleScope.launch {
            updateProgress()
        }
    }


    private fun getItemInfo(mutableList: List<WithdrawConfigItem>) {
        var declineDialogData: WithdrawConfigItem? = null
        var controlDialogData: WithdrawConfigItem? = null

        mutableList.forEach {
            if (it.localPriority == 1) {
                declineDialogData = it
            } else if (it.localPriority == 2) {
                controlDialogData = it
            }
        }
        if (declineDialogData != null) {
        }

        if (controlDialogData != null) {
        }

    }

    private fun isAwaitingWithdrawalSpeedAdResult(): Boolean {
        // The screen is still waiting while the ad manager has a pending speed ad, or while a UI
        // completion is still queued.
        return RewardAdManager.isPending(RewardAdManager.AdScene.WITHDRAWAL_SPEED) || pendingWithdrawalSpeedUiComplete
    }

    // 同一次加速广告结果只弹一次加速成功弹窗
    private fun completeWithdrawalSpeedAdUi() {
        // Only a successful speed-ad result is considered here.
        val latestSpeedAd = RewardAdManager.peekLastRewardResult()
            ?.takeIf { it.scene == RewardAdManager.AdScene.WITHDRAWAL_SPEED && it.success }
        // If that result's event id was already handled, the dialog is closed without showing the
        // success dialog again.
        if (latestSpeedAd != null &&
            !RewardAdManager.markWithdrawalSpeedUiHandledIfNew(latestSpeedAd.eventId)
        ) {
            dismissAuthorizationWithdrawDialog()
            return
        }
        // The assets are reloaded and the success dialog shown only after the dialog has been
        // dismissed.
        dismissAuthorizationWithdrawDialog {
            loadAssetInfo()
            showSpeedUpSuccessDialog()
        }
    }

    private fun clearWithdrawalSpeedLateSuccessWindow() {
        // 0 means no late-success window is open.
        withdrawalSpeedLateSuccessDeadlineMs = 0L
    }

    private fun cancelWithdrawalSpeedUiCompleteFlush() {
        withdrawalSpeedUiCompleteRunnable?.let { binding.a.removeCallbacks(it) }
        withdrawalSpeedUiCompleteRunnable = null
    }

    private fun consumePendingWithdrawResultIfPending() {
        // If no result is stored, nothing is consumed, and the pay callbacks can call this freely.
        if (WithdrawalProgressActivity.peekWithdrawResult() == null) {
            return
        }
        debugWithdrawToast("调试-补消费入口触发")
        handleWithdrawalResult()
    }

    internal fun consumeStaleWithdrawalSpeedReplayIfIdle() {
        RewardAdManager.consumeWithdrawalSpeedReplayIfIdle(isAwaitingWithdrawalSpeedAdResult())
    }

    companion object {
        private const val EXTRA_NEWCOMER_ITEM = "extra_newcomer_item"
        private const val TAG_WITHDRAW_MAX_CORNER = "withdraw_max_corner"
        private const val WITHDRAWAL_SPEED_LATE_SUCCESS_WINDOW_MS = 6000L
        private const val WITHDRAWAL_SPEED_UI_COMPLETE_MAX_RETRY = 30
        private const val WITHDRAWAL_SPEED_UI_COMPLETE_RETRY_MS = 50L
        private val WITHDRAWAL_SPEED_RETRY_DELAYS_MS = longArrayOf(400L, 800L, 1600L, 2500L)

        @JvmStatic
        fun createIntent(context: Context, type: String): Intent {
            val intent = Intent(context, MyEarningsActivity::class.java)
            // The type is read back in initData, where "NEW_RDP" plus a newcomer login triggers
            // the page-view report, and in initWithdrawOptions for the delayed scroll.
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
    }
}
