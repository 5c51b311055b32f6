/*
 * Hosts the four main tabs in a ViewPager2 that changes page only from code, keeping the bottom
 * bar's selected state in step through the page callback. Tab clicks, back-press tasks and a HOME
 * navigation event all end in switchToPage. It also owns the mini player's rotating cover and
 * progress bar, which other code drives through startCoverRotation, stopCoverRotation and
 * updateBottomChapterProgress. The EventBus listener registered in initView is removed in
 * onDestroy, where the cover animator is also cancelled.
 */
package cn.zalvatec.koudai.main.ui

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.view.animation.LinearInterpolator
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import cn.veldelor.lib_base.AudioPlayerManager
import cn.veldelor.lib_base.ui.BaseActivity
import cn.zalvatec.koudai.databinding.ActivityMainBinding
import cn.zalvatec.koudai.main.ui.dialogs.WechatPaymentDialog
import cn.zalvatec.koudai.main.ui.earnings.MyEarningsActivity
import cn.zalvatec.koudai.main.ui.cash.model.AssetInfo
import cn.zalvatec.koudai.main.ui.me.fragment.EventBus
import cn.zalvatec.koudai.main.ui.me.fragment.MainTab
import cn.zalvatec.koudai.main.ui.me.fragment.NavigateMainEvent
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** 主页：首页、分类、领现金、我的四个标签，底部迷你播放器。 */
class MainActivity : BaseActivity<ActivityMainBinding, MainViewModel>() {
    lateinit var audioPlayerManager: AudioPlayerManager
    var exitPending = true
    var exitJob: Job? = null
    val backPressInterval = 2000L
    var lastBackPressTime = 0L
    var dialogShown = false
    var lastShowMillis = 0L
    val minIntervalMillis = 10 * 60 * 1000L
    private var coverAnimator: ObjectAnimator? = null
    /**
     * Kept in a field so the same lambda instance can be passed to unregister in onDestroy. Only
     * an event equal to NavigateMainEvent(MainTab.HOME) moves the pager, and it moves it to page
     * 0.
     */
    private val navigateMain: (Any) -> Unit = { if (it == NavigateMainEvent(MainTab.HOME)) switchToPage(0) }

    override fun getViewBinding() = ActivityMainBinding.inflate(layoutInflater)
    override fun createViewModel() = MainViewModel()

    override fun initView() {
        audioPlayerManager = AudioPlayerManager.getInstance(this)
        binding.viewPager.adapter = MainPagerAdapter(this)
        // With four pages, a limit of 3 keeps every tab's fragment alive whichever tab is current.
        binding.viewPager.offscreenPageLimit = 3
        // Swiping is off, so pages change only through setCurrentItem.
        binding.viewPager.isUserInputEnabled = false
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Also fires for programmatic page changes, so the tab bar follows back-press and
            // event navigation as well as clicks.
            override fun onPageSelected(position: Int) = selectTab(position)
        })
        val tabs = binding.includedBottom
        tabs.homePage.setOnClickListener(BottomNavClickListener1(tabs.homePage, 500L, this))
        tabs.classify.setOnClickListener(BottomNavClickListener2(tabs.classify, 500L, this))
        tabs.cash.setOnClickListener(BottomNavClickListener3(tabs.cash, 500L, this))
        tabs.me.setOnClickListener(BottomNavClickListener4(tabs.me, 500L, this))
        tabs.audioPlayer.setOnClickListener(CircularPlayerClickListener(tabs.audioPlayer, 500L, this))
        onBackPressedDispatcher.addCallback(this, BackPressCallback(this))
        // Marks the home tab selected at start.
        selectTab(0)
        EventBus.default().register(navigateMain)
    }

    override fun initData() {
        viewModel.init()
        viewModel.showUpdateDialog(this, supportFragmentManager)
    }

    override fun initObserver() {
        lifecycleScope.launch { collectCurrentAudio() }
        lifecycleScope.launch { collectCurrentPosition() }
        lifecycleScope.launch { collectPlaybackDuration() }
        lifecycleScope.launch { collectPlayerState() }
        // A null badge text shows as empty rather than as the text "null".
        viewModel.badgeText.observe(this) { binding.includedBottom.states.text = it.orEmpty() }
        viewModel.badgeVisibility.observe(this) { binding.includedBottom.states.visibility = if (it) android.view.View.VISIBLE else android.view.View.GONE }
    }

    override fun onResume() {
        super.onResume()
        viewModel.updateBadge()
    }

    private fun selectTab(index: Int) {
        val tabs = binding.includedBottom
        // Exactly one tab ends up selected; an index outside 0..3 deselects all four.
        listOf(tabs.homePage, tabs.classify, tabs.cash, tabs.me).forEachIndexed { i, v -> v.isSelected = i == index }
    }

    fun onTabbarClick(index: Int, label: String) {
        cn.zalvatec.tracker.Tracker.trackClick("main", "tab_$index", mapOf("label" to label))
        switchToPage(index)
    }

    fun switchToPage(index: Int) {
        // Indices outside 0..3 are ignored; false jumps to the page without the scroll animation.
        if (index in 0..3) binding.viewPager.setCurrentItem(index, false)
    }

    /**
     * Page 3 and any unexpected index both map to "mine".
     */
    fun currentTrackHostPage(): String = when (binding.viewPager.currentItem) {
        0 -> "home"
        1 -> "category"
        2 -> "welfare"
        else -> "mine"
    }

    fun checkAndShowWechatPaymentDialog() {
        lastBackPressTime = System.currentTimeMillis()
        lifecycleScope.launch { checkWechatPaymentDialog(false) }
    }

    fun showWechatPaymentDialog(cashMoney: String, assetInfo: AssetInfo) {
        // dialogShown stops a second dialog from stacking on the first. Only the dismiss listener
        // below clears it.
        if (isFinishing || isDestroyed || dialogShown) return
        dialogShown = true
        lastShowMillis = System.currentTimeMillis()
        WechatPaymentDialog.newInstance(cashMoney).apply {
            onWithdrawClickListener = { MyEarningsActivity.start(this@MainActivity) }
            onDialogDismissListener = { dialogShown = false }
        }.show(supportFragmentManager, "WechatPaymentDialog")
    }

    fun startCoverRotation() {
        val cover = binding.includedBottom.cover
        // The animator is created once and cached in coverAnimator. It makes one full turn every
        // 10 seconds at constant speed and repeats without end.
        val animator = coverAnimator ?: ObjectAnimator.ofFloat(cover, "rotation", 0f, 360f).apply {
            duration = 10_000L
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            coverAnimator = this
        }
        // A new animator starts from 0°, a paused one resumes from its current angle, and a
        // running one is left alone.
        if (!animator.isStarted) animator.start() else if (animator.isPaused) animator.resume()
    }

    fun stopCoverRotation() {
        // Pausing rather than cancelling keeps the cover at its current angle for the next resume.
        coverAnimator?.pause()
    }

    fun updateBottomChapterProgress(position: Long, duration: Long) {
        // Progress is a 0..1 fraction. For example, position 30000 of duration 120000 gives 0.25,
        // and a position past the end is clamped to 1. A duration of 0 or less gives 0 instead of
        // dividing by it.
        binding.includedBottom.bottomProgress.setProgress(
            if (duration > 0) position.coerceIn(0, duration).toFloat() / duration else 0f
        )
    }

    override fun onDestroy() {
        // Cancels the endless animator; unregister uses the same lambda instance that initView
        // registered.
        coverAnimator?.cancel()
        EventBus.default().unregister(navigateMain)
        super.onDestroy()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java).apply {
                // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and clears the
                // activities above it. NEW_TASK is required when the caller is not an Activity.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }
}
