/*
 * Runs the earnings page. initView builds a set of CashSection modules over one
 * FragmentCashBinding, keeps them in a list so each can be torn down with the view, and wires
 * their callbacks back to fragment methods such as refreshTaskCardMargins and navigateToHomePage.
 * startCashDataFlow does three jobs. Once per fragment instance it attaches the audio player to
 * the playback-time tracker. Once per view it subscribes LiveData and flows into the sections. On
 * every call while logged in it re-requests data from CashViewModel. onResume drives that flow and
 * adds per-visit refreshes, a claim-status sync once per calendar day and a daily refresh job.
 * initView must run before either of them touches the lateinit section fields.
 */
package cn.zalvatec.koudai.main.ui.cash

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import cn.veldelor.lib_base.AudioPlayerManager
import cn.veldelor.lib_base.ui.BaseFragment
import cn.veldelor.lib_base.utils.AnimationUtil
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.TimeUtils
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.databinding.FragmentCashBinding
import cn.zalvatec.koudai.main.ui.MainActivity
import cn.zalvatec.koudai.main.ui.ad.RewardAdPreloader
import cn.zalvatec.koudai.main.ui.cash.api.CashRepository
import cn.zalvatec.koudai.main.ui.cash.section.AssetHeaderSection
import cn.zalvatec.koudai.main.ui.cash.section.BubbleCoinSection
import cn.zalvatec.koudai.main.ui.cash.section.CashSection
import cn.zalvatec.koudai.main.ui.cash.section.ContinuousListeningSection
import cn.zalvatec.koudai.main.ui.cash.section.DrinkWaterSection
import cn.zalvatec.koudai.main.ui.cash.section.ListenCashWithdrawSection
import cn.zalvatec.koudai.main.ui.cash.section.ListenEarnSection
import cn.zalvatec.koudai.main.ui.cash.section.ListenExtraEarnSection
import cn.zalvatec.koudai.main.ui.cash.section.NewComerSection
import cn.zalvatec.koudai.main.ui.cash.section.NewComerWithdrawSection
import cn.zalvatec.koudai.main.ui.cash.section.SignInReminderSection
import cn.zalvatec.koudai.main.ui.cash.section.TaskSectionOrderHelper
import cn.zalvatec.koudai.main.ui.cash.section.TreasureChestSection
import cn.zalvatec.koudai.main.ui.cash.section.VideoRewardSection
import cn.zalvatec.koudai.main.ui.cash.utils.WithdrawalNotificationManager
import cn.zalvatec.koudai.main.ui.cash.vm.CashViewModel
import cn.zalvatec.koudai.main.ui.config.api.ConfigRepository
import cn.zalvatec.koudai.main.utils.PlaybackTimeManager
import cn.zalvatec.koudai.main.utils.track.WithdrawTracker
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 赚钱页Fragment
 * 
 */
class CashFragment : BaseFragment<ViewBinding, ViewModel>() {
    companion object {
        private const val TAG = "CashFragment"
        const val DEFAULT_FLAG = 0
    }

    /**
     * Assigned once per fragment instance in startCashDataFlow so the same player goes to both
     * CashViewModel and PlaybackTimeManager; never cleared when the view is destroyed.
     */
    private var audioPlayerManager: AudioPlayerManager? = null
    /**
     * Set in initView to 160dp in pixels, e.g. density 3.0 gives 480px; while it is still 0
     * updateHeaderAlpha returns at once, so no fade is applied before initView.
     */
    private var scrollFadeDistance = 0f // 滚动渐变距离
    /**
     * Also read by AssetHeaderSection through isStickyHeader, which is true only once the fade has
     * reached 1.
     */
    private var headerAlpha = -1f // -1 表示未初始化，确保第一次滚动事件一定执行

    // === Section 模块 ===
    private val sections = mutableListOf<CashSection>()
    /**
     * All section fields are assigned in initView; reading any of them earlier throws
     * UninitializedPropertyAccessException, so onResume and startCashDataFlow depend on initView
     * having run.
     */
    internal lateinit var assetHeaderSection: AssetHeaderSection
    private lateinit var videoRewardSection: VideoRewardSection
    private lateinit var newComerSection: NewComerSection
    private lateinit var continuousListeningSection: ContinuousListeningSection
    private lateinit var listenEarnSection: ListenEarnSection
    private lateinit var listenCashWithdrawSection: ListenCashWithdrawSection
    internal lateinit var listenExtraEarnSection: ListenExtraEarnSection
    private lateinit var bubbleCoinSection: BubbleCoinSection
    private lateinit var treasureChestSection: TreasureChestSection
    private lateinit var signInReminderSection: SignInReminderSection

    // 标志位，避免重复监听登录状态
    private var loginObserver: LoginStateObserver? = null

    private var pendingTaskIds: Set<String> = emptySet()

    // 启动标志，防止重复启动数据流
    private var audioInitialized = false
    /**
     * Reset in onDestroyView so a recreated view re-subscribes on its new viewLifecycleOwner;
     * audioInitialized is not reset, so audio attachment happens once per fragment instance.
     */
    private var dataFlowStarted = false

    // 当前 fragment 的 syncClaimStatus 协程引用，避免快速切 tab 累积多个并发调用
    private var syncJob: Job? = null

    // 视图是否已初始化，避免重复初始化
    private var viewInitialized = false
    /**
     * Never reset, so the page-view event is reported once per fragment instance, not once per
     * visit.
     */
    private var pvTracked = false
    private var dailyRefreshJob: Job? = null

    /**
     * binding always holds what getViewBinding inflated, so this cast to FragmentCashBinding
     * holds.
     */
    internal val cashBinding: FragmentCashBinding
        get() = binding as FragmentCashBinding

    /**
     * Returning CashViewModel here is what makes the cast in getCashViewModel valid.
     */
    override fun createViewModel(): ViewModel {
        return CashViewModel()
    }

    internal fun getCashViewModel(): CashViewModel {
        return getViewModel() as CashViewModel
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        return FragmentCashBinding.inflate(inflater, container, false)
    }

    /**
     * Registration only happens when the user is not yet logged in; loginObserver is never cleared
     * here, so it is created at most once per fragment instance even though its LiveData
     * subscription ends with the view.
     */
    override fun initData() {
        super.initData()
        // initData 只在未登录时监听登录状态（等待登录完成）
        if (!UserManager.isLoggedIn() && loginObserver == null) {
            loginObserver = LoginStateObserver(this)
            UserManager.isLoggedIn.observe(viewLifecycleOwner, loginObserver!!)
        }
    }

    /**
     * 启动或复用数据流。
     * 首次调用时初始化逻辑，后续调用时补发数据拉取。
     */
    internal fun startCashDataFlow() {
        // Runs on the first call only; later calls skip straight to the per-view and per-login
        // steps.
        if (!audioInitialized) {
            // 首次进入：初始化音频播放管理器
            audioPlayerManager = AudioPlayerManager.getInstance(ContextUtil.requireContext())
            getCashViewModel().initAudioPlayerManager(audioPlayerManager!!)
            val playbackTimeManager = PlaybackTimeManager.getInstance()
            val manager = audioPlayerManager
            if (manager != null) {
                playbackTimeManager.attachAudioPlayer(manager)
            } else {
                audioPlayerManager = AudioPlayerManager.getInstance(ContextUtil.requireContext())
                playbackTimeManager.attachAudioPlayer(audioPlayerManager!!)
            }
            audioInitialized = true
        }

        // Checking view first keeps viewLifecycleOwner from throwing IllegalStateException when
        // this is called while no view exists.
        if (!dataFlowStarted && view != null) {
            // 首次进入：订阅 UI 事件
            getCashViewModel().getRewardList().observe(viewLifecycleOwner) { rewards ->
                assetHeaderSection.bindToRewards(rewards)
                newComerSection.bindToRewards(rewards)
            }
            getCashViewModel().getErrorMessage().observe(viewLifecycleOwner) { message ->
                LogCatUtils.e(TAG, "Cash error: $message")
            }
            // Any claim event re-requests asset info and the video task's claim state, so both
            // cards reflect the new balance.
            getCashViewModel().getRewardClaimed().observe(viewLifecycleOwner) {
                refreshAssetInfo()
                refreshVideoTaskStatus()
            }

            // 任务可领取状态监听
            getCashViewModel().getTaskCanClaim().observe(viewLifecycleOwner) { canClaim ->
                if (canClaim != null) {
                    // 任务已完成，可以领取
                    videoRewardSection.render(canClaim)
                }
            }

            // Collected in the view lifecycle scope, so the collector is cancelled with the view
            // and restarted by the next first call after recreation.
            val playbackTimeManager = PlaybackTimeManager.getInstance()
            viewLifecycleOwner.lifecycleScope.launch {
                playbackTimeManager.totalTimeFlow.collect { totalSeconds ->
                    updateListenProgress(totalSeconds.toLong())
                    listenCashWithdrawSection.updateTaskCard()
                }
            }

            // Header setup runs here, after its reward observer is registered, not in initView.
            assetHeaderSection.setup()

            // Each observer gets its own coroutine so the suspending collectors run side by side,
            // not one after another.
            viewLifecycleOwner.lifecycleScope.launch {
                listenCashWithdrawSection.observeListenCashFlows()
            }
            viewLifecycleOwner.lifecycleScope.launch { observeListenCashFlows() }
            viewLifecycleOwner.lifecycleScope.launch { observeRewardAdResult() }
            viewLifecycleOwner.lifecycleScope.launch {
                cn.zalvatec.koudai.main.ui.cash.section.newcomer.NewComerWithdrawManager
                    .observeRewardAdResult()
            }
            // Set only after every subscription is in place, so a later call never subscribes
            // twice on the same view.
            dataFlowStarted = true
        }

        // 无论是否首次，已登录时都补发数据拉取
        if (UserManager.isLoggedIn()) {
            getCashViewModel().loadRewardList()
            getCashViewModel().loadListenCashTask()
            refreshVideoTaskStatus()
            refreshAssetInfo()
            continuousListeningSection.loadData()
            onUserLoggedIn()
            getCashViewModel().loadWithdrawStatus()
        }

        // On repeat calls no new collector starts, so this pushes the tracker's current total into
        // the listen cards directly.
        updateListenProgress(
            PlaybackTimeManager.getInstance().totalTimeFlow.value.toLong()
        )
    }

    private fun onUserLoggedIn() {
        newComerSection.newComerCheckIn()
    }

    /**
     * 刷新视频任务状态
     */
    internal fun refreshVideoTaskStatus() {
        // 检查视频任务的可领取状态
        getCashViewModel().checkTaskCanClaim()
    }

    /**
     * 异步加载提现统计数据（使用协程）
     */
    fun loadWithdrawalStatistics(isEnterPage: Boolean = false) {
        // Launched in the view lifecycle scope, so it needs a live view and is cancelled when the
        // view goes.
        viewLifecycleOwner.lifecycleScope.launch {
            loadWithdrawalStatistics(forceRefresh = isEnterPage)
        }
    }

    /**
     * 随机选择3个头像
     */
    fun randomizeAvatars() {
        // If fewer ids come back than there are views, getOrNull leaves the extra ImageViews with
        // their current image.
        val avatarViews = listOf(cashBinding.ivWithdrawalAvatar1, cashBinding.ivWithdrawalAvatar2, cashBinding.ivWithdrawalAvatar3)
        val selectedAvatars = WithdrawalNotificationManager.getRandomAvatarResIds(avatarViews.size)

        avatarViews.forEachIndexed { index, imageView ->
            selectedAvatars.getOrNull(index)?.let { resId ->
                imageView.setImageResource(resId)
            }
        }
    }

    /**
     * 展示领取金币弹框
     * @param rewardId 奖励ID，用于领取奖励
     */
    fun showReceiveCoinDialog(rewardId: Int) {
        LogCatUtils.d(TAG, "showReceiveCoinDialog: $rewardId")
        // Uses the fragment's lifecycleScope, not the view's, so the claim keeps running across a
        // view rebuild until the fragment itself is destroyed.
        lifecycleScope.launch {
            getCashViewModel().claimCoinReward(rewardId)
        }
    }

    private val cashRepository = CashRepository()

    /**
     * Skipped when logged out; cancelling the previous job first means at most one syncClaimStatus
     * call from this fragment is in flight.
     */
    fun syncCurrentClaimStatus() {
        if (!UserManager.isLoggedIn()) return
        syncJob?.cancel()
        syncJob = lifecycleScope.launch {
            getCashViewModel().syncClaimStatus()
        }
    }

    internal val configRepository by lazy { ConfigRepository() }

    /**
     * 根据 taskCardChainEnabled 调整任务卡之间的上下边距。
     */
    fun refreshTaskCardMargins() {
        // Works only on svContent's first child when it is a LinearLayout, and does nothing while
        // taskCardChainEnabled is still null.
        val container = cashBinding.svContent.getChildAt(0) as? LinearLayout ?: return
        if (taskCardChainEnabled != null) TaskSectionOrderHelper.refreshTaskCardChainMargins(container, taskCardChainEnabled!!)
    }

    fun updateListenProgress(totalSeconds: Long) {
        listenEarnSection.update(totalSeconds)
        listenCashWithdrawSection.update(totalSeconds)
    }

    /** 任务卡链条效果开关，null 表示未初始化。*/
    private var taskCardChainEnabled: Boolean? = null

    /**
     * 更新 header 滚动渐变效果
     * 0~scrollFadeDistance 范围内线性渐入/渐出，超出后保持目标状态
     */
    fun updateHeaderAlpha(scrollY: Int) {
        // Example with a 480px distance: scrollY 240 gives rawAlpha 0.5, so ivBg and clTopInfo
        // both sit at 0.5; scrollY 600 clamps to 1. Changes under 0.001 are skipped, and the
        // initial -1 guarantees the first call passes.
        if (scrollFadeDistance <= 0f) return

        val rawAlpha = (scrollY / scrollFadeDistance).coerceIn(0f, 1f)
        if (kotlin.math.abs(rawAlpha - headerAlpha) < 0.001f) return

        headerAlpha = rawAlpha

        // 标题区：scrollY=0 完全可见，随滚动渐隐
        cashBinding.ivBg.alpha = 1f - rawAlpha
        // tabView：scrollY=0 隐藏，随滚动渐显
        cashBinding.clTopInfo.apply {
            if (rawAlpha > 0f) {
                if (visibility != View.VISIBLE) visibility = View.VISIBLE
                alpha = rawAlpha
            } else {
                alpha = 0f
                visibility = View.GONE
            }
        }
    }

    /**
     * 切换到首页
     */
    fun navigateToHomePage() {
        // Switches through MainActivity.switchToPage(0); under any other host activity it only
        // logs a warning.
        val mainActivity = activity as? MainActivity
        if (mainActivity != null) {
            mainActivity.switchToPage(0)
        } else {
            LogCatUtils.w(TAG, "Cannot navigate to HomePage: Activity is not MainActivity")
        }
    }

    /**
     * Order of registration is the order in which onDestroyView notifies sections.
     */
    fun addSection(section: CashSection) {
        sections.add(section)
    }

    /**
     * The guard plus the reset in onDestroyView means sections are rebuilt once per new view.
     */
    override fun initView() {
        super.initView()
        // 视图只初始化一次，避免重复初始化
        if (viewInitialized) return
        viewInitialized = true

        // 初始化顶部资产信息模块
        assetHeaderSection = AssetHeaderSection(
            fragment = this,
            binding = cashBinding,
            cashViewModel = getCashViewModel(),
            isStickyHeader = { headerAlpha >= 1f },
            onAssetInfoChanged = { info -> cashBinding.tvCoinCount.text = "${info.coinBalance}"; cashBinding.tvCoinAmountTop.text = "${info.coinBalance}金币" }
        ).also { addSection(it) }

        // 初始化视频奖励红包模块
        videoRewardSection = VideoRewardSection(fragment = this, binding = cashBinding)
            .also {
                // Not every section is set up here: the asset header is set up in
                // startCashDataFlow, the bubble section loads through triggerLoad in onResume and
                // the treasure chest only shows its floating window.
                addSection(it)
                it.setup()
            }

        // 初始化持续听奖励模块
        continuousListeningSection = ContinuousListeningSection(
            fragment = this,
            binding = cashBinding,
            cashViewModel = getCashViewModel(),
            showReceiveCoinDialog = ::showReceiveCoinDialog,
            navigateToHome = { navigateToHomePage() }
        ).also {
            addSection(it)
            it.setup()
            it.setOnTaskCardVisibilityChanged { refreshTaskCardMargins() }
        }

        // 初始化听书提现模块
        listenCashWithdrawSection = ListenCashWithdrawSection(
            fragment = this,
            binding = cashBinding,
            viewModel = getCashViewModel(),
            onGoToListen = { navigateToHomePage() },
            onWithdrawSuccess = { refreshAssetInfo() }
        ).also {
            addSection(it)
            it.setup()
        }

        // 初始化听书赚钱模块
        listenEarnSection = ListenEarnSection(
            fragment = this,
            binding = cashBinding,
            viewModel = getCashViewModel()
        ).also {
            addSection(it)
            it.setup()
        }

        // 初始化听书额外奖励模块
        listenExtraEarnSection = ListenExtraEarnSection(
            fragment = this,
            binding = cashBinding,
            cashViewModel = getCashViewModel(),
            navigateToHome = { navigateToHomePage() }
        ).also {
            addSection(it)
            it.setup()
        }

        // 初始化气泡金币模块
        bubbleCoinSection = BubbleCoinSection(
            fragment = this,
            binding = cashBinding,
            viewModel = getCashViewModel()
        ).also { addSection(it) }

        // 初始化新人提现模块
        newComerSection = NewComerSection(
            fragment = this,
            binding = cashBinding,
            viewModel = getCashViewModel()
        ).also {
            addSection(it)
            it.setup()
        }

        // 初始化新人独立提现卡片
        NewComerWithdrawSection(
            fragment = this,
            binding = cashBinding,
            cashViewModel = getCashViewModel()
        ).also {
            addSection(it)
            it.onVisibilityChanged = { refreshTaskCardMargins() }
            it.setup()
        }

        // 初始化幸运宝箱模块
        treasureChestSection = TreasureChestSection(
            fragment = this,
            cashViewModel = getCashViewModel()
        ).also {
            addSection(it)
            it.showFloatingWindow()
        }

        // 初始化喝水任务模块
        DrinkWaterSection(
            fragment = this,
            binding = cashBinding,
            viewModel = getCashViewModel()
        ).also {
            addSection(it)
            it.setup()
        }

        // 初始化签到提醒模块
        signInReminderSection = SignInReminderSection(
            fragment = this,
            binding = cashBinding,
            cashRepository = cashRepository
        ).also {
            addSection(it)
            it.onVisibilityChanged = { refreshTaskCardMargins() }
            it.setup()
        }

        // NewComerSection 的日历提醒入口与签到提醒仓库
        newComerSection.setOpenCalendarReminder { signInReminderSection.setup() }
        newComerSection.setReminderRepo(cashRepository)
        newComerSection.setOnCheckInTaskLoaded { refreshTaskCardMargins() }

        // 随机设置3个头像
        randomizeAvatars()

        // 初始化渐变距离
        scrollFadeDistance = resources.displayMetrics.density * 160f

        // 监听滚动，更新顶部渐变效果
        cashBinding.svContent.viewTreeObserver.addOnScrollChangedListener {
            // Every scroll change recomputes the fade from the live scrollY.
            updateHeaderAlpha(cashBinding.svContent.scrollY)
        }

        // Posting runs one pass after layout, so a restored scroll position gets the right fade
        // without waiting for a scroll event.
        cashBinding.svContent.post {
            updateHeaderAlpha(cashBinding.svContent.scrollY)
        }

        // 布局完成后刷新任务卡边距
        cashBinding.rootView.post { refreshTaskCardMargins() }
    }

    /**
     * Sections are destroyed and the list cleared before super runs, so the next initView starts
     * from an empty list.
     */
    override fun onDestroyView() {
        sections.forEach { it.onDestroyView() }
        sections.clear()
        super.onDestroyView()
        // 清除视图状态标志，以便下次视图重建时重新初始化
        viewInitialized = false
        dataFlowStarted = false
        // Both jobs run in the fragment's lifecycleScope, not the view's, so they are cancelled
        // here explicitly.
        syncJob?.cancel()
        syncJob = null
        dailyRefreshJob?.cancel()
        dailyRefreshJob = null

        AnimationUtil.stopFloatAnimations(listOf(cashBinding.floatEarnCoin1, cashBinding.floatEarnCoin2))
    }

    /**
     * Each resume while logged in re-enters startCashDataFlow, which by then only re-requests
     * data.
     */
    override fun onResume() {
        super.onResume()
        // 每次页面可见：已登录时启动或补发数据流
        if (UserManager.isLoggedIn()) startCashDataFlow()
        if (!pvTracked) {
            pvTracked = true
            // 首次进入上报 pv
            WithdrawTracker.pv("task", taskCardChainEnabled)
        }
        // 随机重新设置头像
        randomizeAvatars()
        // 每次Fragment恢复时刷新提现统计数据
        loadWithdrawalStatistics(isEnterPage = true)
        // 通知新人模块页面可见
        newComerSection.onFragmentVisible()
        // 刷新签到提醒状态
        signInReminderSection.setup()
        // 若日期已变化（跨天），调用校验接口确认领取状态
        if (UserManager.isLoggedIn()) {
            // Today's date as yyyy-MM-dd is compared with the last stored sync date; when they
            // differ, today is stored first and then a sync is started, so it runs at most once
            // per day for this key.
            val todayKey = TimeUtils.getCurrentDateTime("yyyy-MM-dd")
            val lastKey = SharedPreferencesUtil.getString("cash_fragment_last_sync_date", "")
            LogCatUtils.d(TAG, "checkDateAndSyncStatus: currentDate=$todayKey, lastSyncDate=$lastKey")
            if (lastKey != todayKey) {
                LogCatUtils.d(TAG, "日期已变化，调用 syncCurrentClaimStatus 校验时长")
                SharedPreferencesUtil.putString("cash_fragment_last_sync_date", todayKey)
                syncCurrentClaimStatus()
            }
        }
        // 刷新宝箱状态（跳过首次 onResume）
        if (firstResume) {
            firstResume = false
        } else {
            treasureChestSection.loadLuckyBagStatus()
        }

        if (UserManager.isLoggedIn()) {
            getCashViewModel().loadRewardList()
            // Margins are recomputed 100ms later so the cards have a chance to change visibility
            // and lay out first.
            cashBinding.rootView.postDelayed({
                refreshTaskCardMargins()
            }, 100)
        }

        if (UserManager.isLoggedIn()) {
            RewardAdPreloader.warm(requireContext())
            getCashViewModel().loadDrinkTaskStatus()
            bubbleCoinSection.triggerLoad()
            // This call cancels any sync started by the date check above, so only one of the two
            // keeps running.
            syncCurrentClaimStatus()
        }

        // 启动每日自动刷新
        if (UserManager.isLoggedIn()) {
            startDailyRefresh()
        }
    }

    /**
     * Cancelling before relaunching keeps exactly one runDailyRefresh coroutine per fragment, even
     * though onResume calls this on every visit.
     */
    private fun startDailyRefresh() {
        dailyRefreshJob?.cancel()
        dailyRefreshJob = lifecycleScope.launch {
            getCashViewModel().runDailyRefresh()
        }
    }

    // 跳过首次 onResume 的 loadLuckyBagStatus
    private var firstResume = true

    /**
     * 刷新资产信息
     */
    fun refreshAssetInfo() {
        // Called after claims, successful withdrawals and each logged-in data pass.
        getCashViewModel().loadAssetInfo()
    }


}
