package cn.zalvatec.koudai.main.ui.earnings

import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import cn.veldelor.lib_ad.config.AdSlotKey
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ActivityMyEarningsBinding
import cn.zalvatec.koudai.main.ui.ad.RewardAdPreloader
import cn.zalvatec.koudai.main.ui.ad.RoundedProgressDrawable
import cn.zalvatec.koudai.main.ui.cash.model.AssetInfo
import cn.zalvatec.koudai.main.ui.cash.model.NewComerItem
import cn.zalvatec.koudai.main.ui.config.model.WithdrawConfigItem
import cn.zalvatec.koudai.main.ui.dialogs.CustomDialog
import cn.zalvatec.koudai.main.ui.dialogs.WechatRewardDialog
import cn.zalvatec.koudai.main.ui.earnings.dialogs.AuthorizationWithdrawDialog
import cn.zalvatec.koudai.main.ui.earnings.vm.MyEarningsViewModel
import cn.zalvatec.koudai.main.utils.track.WithdrawTracker
import cn.zalvatec.tracker.Tracker
import kotlinx.coroutines.launch

class MyEarningsActivity : BaseActivity<ActivityMyEarningsBinding, MyEarningsViewModel>() {

    internal var selectedWithdrawalIndex = -1 // 选中的提现选项索引，-1表示未选中
    internal var isNewFlow: Boolean = false
    private var currentWithdrawType: String? = null
    private var isNewcomer: Boolean = false
    /** 资产信息返回后，待展示档位调试提示 */
    private var pendingAssetTierToast: Boolean = false

    private var assetInfo: AssetInfo? = null

    // 缓存从接口获取的提现选项数据
    internal val withdrawalOptions = mutableListOf<WithdrawConfigItem>()

    // 缓存创建的 View 列表，用于更新状态
    internal val withdrawalOptionViews = mutableListOf<ShapeConstraintLayout>()

    // 标记是否已经注册过 observer，防止重复注册
    private var assetInfoObserverRegistered = false

    /** 上次生成提现选项时使用的档位 id */
    private var lastTierIdsForWithdrawUi: List<String>? = null

    /** 签到数据，用于记录当前用户的签到信息 */
    internal var checkInData: NewComerItem? = null

    /** 提现加速广告是否待处理 */
    private var pendingWithdrawalSpeedAd: Boolean = false

    /** 提现加速广告视频是否已关闭 */
    internal var pendingWithdrawalSpeedVideoClosed: Boolean = false

    /** 提现加速广告流程是否已完成 */
    private var pendingWithdrawalSpeedUiComplete: Boolean = false

    /** 提现加速成功补发重试任务 */
    internal var withdrawalSpeedSuccessRetryRunnable: Runnable? = null

    /** 提现加速迟到成功的等待窗口任务 */
    internal var withdrawalSpeedLateSuccessGraceRunnable: Runnable? = null

    internal var isWithdrawalSpeedLoading: Boolean = false
    internal var isActivityFinishing: Boolean = false

    /** 当前打开的授权提现成功弹窗 */
    private var activeAuthorizationDialog: AuthorizationWithdrawDialog? = null

    override fun layoutId(): Int = R.layout.activity_my_earnings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.setupApiErrorObserver()
        viewModel.setupPageAdGroupObserver()
    }

    override fun initView() {
        setupEarningsCard()
        // Starts half full before any data arrives.
        binding.m.progress = 50 // 初始进度为 50
        setupTopBar()
        setupWithdrawTicker()
        binding.f.visibility = View.GONE
        alignListenCashOnCashPhase()
        setupButtons()
        setupSystemBarPadding()
        setupProgressViewDrawable()
        setupListenCashWithdrawOption()
        // 初始化子视图订阅
        setupAssetInfoObserver()
        setupCheckInDataObserver()
    }

    /**
     * 设置资产信息（余额）观察者
     */
    private fun setupAssetInfoObserver() {
        // Guards against adding a second observer when this runs again after options are rebuilt.
        if (assetInfoObserverRegistered) return
        assetInfoObserverRegistered = true
        viewModel.assetInfo.observe(this) { newAssetInfo ->
            onAssetInfoChanged(newAssetInfo)
        }
    }

    private fun onAssetInfoChanged(newAssetInfo: AssetInfo?) {
        // The asset is cached before the null check, so a null value also clears the amount later
        // used by the success dialog.
        assetInfo = newAssetInfo
        if (newAssetInfo != null) {
            // The flag is set before the attempt so that a toast not yet shown can still be shown
            // after the tiers load.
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
            val useTargetItem = withdrawalOptions.find { option ->
                EarningsWithdrawDecider.resolveAmount(option, newAssetInfo)?.let { yuan ->
                    kotlin.math.abs(yuan - 5.0) < 0.01
                } == true
            }

            if (useTargetItem != null) {
                val index = withdrawalOptions.indexOf(useTargetItem)
                // Selection is posted to the l container so it runs after any pending option-view
                // layout.
                binding.l.post { selectWithdrawalOption(index, useTargetItem.mount) }
                return
            }
            binding.l.post { selectWithdrawalOption(0) }
        }
        // The new flow always refreshes locked or selectable states and returns here, even with no
        // options or a null asset.
        if (isNewFlow) {
            binding.l.post { EarningsWithdrawDecider.applyLockedVsSelectableOnOptionViews(this) }
            return
        }
        // The old flow refreshes locked or selectable states only once options, their views and
        // asset data all exist.
        if (withdrawalOptions.isNotEmpty() && withdrawalOptionViews.isNotEmpty() && newAssetInfo != null) {
            binding.l.post { EarningsWithdrawDecider.applyLockedVsSelectableOnOptionViews(this) }
        }
    }

    // 设置各按钮点击事件
    private fun setupButtons() {
        // 授权提现按钮点击事件
        binding.y.setOnClickListener {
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

        // 提现规则按钮点击事件
        binding.x.setOnClickListener {
                WithdrawRuleDialog(this).show()
        }

        // 提现规则文字加下划线
        binding.x.paintFlags = binding.x.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    /**
     * 设置用户签到数据监听（userCheckInData）
     */
    private fun setupCheckInDataObserver() {
        viewModel.checkInData.observe(this) { item ->
            if (item != null) {
                // A null item is ignored, so the last check-in data stays in place.
                lifecycleScope.launch { applyCheckInDataFlow(item) }
            }
        }
    }

    // 设置赚钱卡片点击事件
    private fun setupEarningsCard() {
        binding.k.setOnClickListener { }
        binding.j.setOnClickListener {
                WithdrawRuleDialog(this).show()
        }
    }

    private fun setupListenCashWithdrawOption() {
        binding.d.setOnClickListener {
                if (isNewFlow) {
                    loadWithdrawTiersOrFireAlert {
                        showAuthorizedWithdrawSuccessDialog(EarningsWithdrawDecider.currentAuthorizedDialogAmount())
                    }
                } else {
                    Alert.fire(EarningsWithdrawDecider.C.MANAGE_WITHDRAW_CONFIG_NOT_GRAY)
                }
        }
    }

    private fun loadData() {
        viewModel.loadData()
    }

    /**
     * 提现档位加载完成后补拉签到数据。
     */
    private fun scheduleCheckInFollowUpAfterWithdrawTiers() {
        loadCheckInData()
    }

    /**
     * 设置进度条Drawable
     * 浅红色底色 + 红色进度色
     */
    private fun setupProgressViewDrawable() {
        // 8 dp in pixels; on a density of 3.0 this gives a 24 px radius.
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
        // The background and progress ids let the progress bar find and clip its progress layer.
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

    private fun applySystemBarPadding() {
        // 先设置窗口插入监听器来处理状态栏
        ViewCompat.setOnApplyWindowInsetsListener(binding.e) { v, insets ->
            // 获取状态栏高度
            val statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            // 只设置顶部 padding，其他方向保持不变
            v.setPadding(v.paddingLeft, statusBarHeight, v.paddingRight, v.paddingBottom)
            // Insets are returned unconsumed so other views still receive them.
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
        // Views, the container and the cached options are cleared together so that indexes in
        // withdrawalOptionViews keep matching withdrawalOptions one to one.
        withdrawalOptionViews.clear()
        binding.l.removeAllViews()
        withdrawalOptions.clear()
        // In the old flow an exhausted newcomer tier does not count; in the new flow any tier of
        // type "new" marks the user as a newcomer.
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
        // Widths and selection run in a post so they apply after the newly added option views are
        // attached and measured.
        binding.l.post {
            applyWithdrawOptionItemWidths()
            // A saved index still in range is re-applied with its amount; an index past the end of
            // a shorter rebuilt list falls back to the first option; otherwise the selection is
            // cleared and the f view hidden.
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
        // Both setup calls are repeated after each rebuild; the asset observer is guarded by a
        // flag, while the check-in observer has no guard and is registered again on every call.
        setupAssetInfoObserver()
        setupCheckInDataObserver()
    }

    internal fun showAuthorizedWithdrawSuccessDialog(dialogAmount: String) {
        // The result UI is marked as shown before the duplicate check, so a repeated call still
        // counts as shown.
        markWithdrawResultUiShown()
        // A dialog already attached under this tag means one is open; a second is never stacked on
        // top.
        if (supportFragmentManager.findFragmentByTag("AuthorizationWithdrawDialog") != null) {
            debugWithdrawToast("调试-跳过重复授权弹窗 amount=$dialogAmount")
            return
        }
        val tomorrowActual = assetInfo?.tomorrowActualAmount
        debugWithdrawToast("调试-授权成功弹窗 amount=$dialogAmount tomorrowActual=$tomorrowActual type=$currentWithdrawType")
        // An amount string that does not parse is tracked as 0.0.
        WithdrawTracker.trackCashoutSuccessExposure(dialogAmount.toDoubleOrNull() ?: 0.0, true)
        val dialog = AuthorizationWithdrawDialog.newInstance(dialogAmount)
        dialog.setOnCloseClick {
            Tracker.trackClick("withdraw", "cashout_success_close", mapOf("wx_authorized" to true))
            // Closing ends any pending speed-up flow and cancels its retry and late-success timers
            // before refreshing assets.
            pendingWithdrawalSpeedAd = false
            pendingWithdrawalSpeedUiComplete = false
            clearWithdrawalSpeedLateSuccessWindow()
            cancelWithdrawalSpeedSuccessRetry()
            loadAssetInfo()
            if (isNewFlow) {
                showContinueEarnDialog()
            }
        }
        dialog.setOnWatchAdClick {
            WithdrawTracker.trackCashoutSuccessClick("speedup", dialogAmount.toDoubleOrNull() ?: 0.0)
            launchWithdrawalSpeedAd()
        }
        // Holds the open dialog until it is dismissed, then drops the reference.
        activeAuthorizationDialog = dialog
        dialog.setOnDialogDismiss {
            activeAuthorizationDialog = null
        }
        loadAssetInfo()
        // The speed-up reward ad is warmed before showing the dialog so it can be ready when the
        // watch-ad button is tapped.
        RewardAdPreloader.warm(this, listOf(AdSlotKey.WITHDRAWAL_SPEED.adKey))
        dialog.show(supportFragmentManager, "AuthorizationWithdrawDialog")
    }

    internal fun showCheckInDialog() {
        // Copied to a local so the null check and the coroutine use the same value.
        val checkInData = checkInData
        if (checkInData == null) {
            ToastUtils.showShort("签到数据加载中，请稍后")
            return
        }
        lifecycleScope.launch { presentCheckInDialog(checkInData) }
    }

    private fun showCheckInRewardDialog(rewardAmountYuan: Double) {
        val abGroup = WithdrawTracker.abGroupOf(isNewFlow)
        Tracker.trackExposure(
            "withdraw",
            "signin_reward_popup",
            mapOf("amount" to rewardAmountYuan, "tier" to "5", "ab_group" to abGroup)
        )
        val dialog = WechatRewardDialog.newInstance(rewardAmountYuan.toString())
        dialog.setOnDialogClickListener(object : WechatRewardDialog.OnDialogClickListener {
            override fun onConfirmClick() {
                dialog.dismiss()
            }
        })
        dialog.show(supportFragmentManager, "check_in_reward_dialog")
    }

    private fun showContinueEarnDialog() {
        Tracker.trackExposure(
            "withdraw",
            "continue_earn_popup",
            mapOf("ab_group" to WithdrawTracker.abGroupOf(isNewFlow))
        )
        val message = SpannableString("看视频越多，现金奖励越多")
        // The range 0 to 12 covers the whole 12-character message, sized 18 in dp units.
        message.setSpan(AbsoluteSizeSpan(18, true), 0, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val highlightColor = Color.parseColor("#FF383C")
        // 高亮所有关键词
        for (keyword in listOf("越多")) {
            var start = 0
            // Scans for every occurrence, moving past each match so the loop ends; this message
            // contains two.
            while (true) {
                val index = message.indexOf(keyword, start)
                if (index < 0) {
                    break
                }
                message.setSpan(ForegroundColorSpan(highlightColor), index, index + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                start = index + keyword.length
            }
        }
        val dialog = CustomDialog(
            this,
            "继续赚现金",
            "看视频越多，现金奖励越多",
            "",
            null,
            "做任务赚更多",
            View.OnClickListener {
                Tracker.trackClick("withdraw", "continue_earn_task_btn")
                // The tab switch is launched before finish, so it runs in lifecycleScope after
                // this screen closes.
                lifecycleScope.launch { HomeTabEvents.switchToTask() }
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

}
