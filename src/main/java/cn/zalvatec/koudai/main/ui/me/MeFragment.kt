/*
 * Drives the profile tab: it shows the user's header and coin and cash balances, opens login,
 * settings, earnings or the exchange page from debounced clicks, and hosts a two-page pager under
 * a custom tab row. initData connects LiveData from MeViewModel and UserManager to the views,
 * initView sets click handlers, the app bar fade, the pager and the tabs, and onResume asks the
 * view model for fresh data that those observers then render. assetInfo is written by the asset
 * observer and read when a conversion dialog computes its balance, so a dialog shown before any
 * asset arrives works from 0. Listeners and the login observer are kept in fields so onDestroyView
 * can detach the same instances.
 */
package cn.zalvatec.koudai.main.ui.me

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import cn.veldelor.lib_base.ui.BaseFragment
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.MoneyUtils
import cn.veldelor.lib_base.utils.UserManager
import cn.veldelor.lib_base.utils.dp
import cn.veldelor.lib_base.utils.lastClickTime
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.FragmentMeBinding
import cn.zalvatec.koudai.main.ui.MainActivity
import cn.zalvatec.koudai.main.ui.cash.dialogs.ExchangeRestrictionDialog
import cn.zalvatec.koudai.main.ui.cash.model.AssetInfo
import cn.zalvatec.koudai.main.ui.earnings.MyEarningsActivity
import cn.zalvatec.koudai.main.ui.login.activity.LoginActivity
import cn.zalvatec.koudai.main.ui.me.fragment.AllFragment
import cn.zalvatec.koudai.main.ui.me.fragment.BookShelfFragment
import cn.zalvatec.koudai.main.ui.me.model.ConvertCashResponse
import cn.zalvatec.koudai.main.ui.me.vm.MeViewModel
import cn.zalvatec.koudai.main.utils.track.TrackContext
import cn.zalvatec.tracker.Tracker
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

/**
 * Fills BaseFragment's hooks: it builds the view model and binding in the two factory overrides,
 * attaches observers in initData and attaches listeners in initView.
 */
class MeFragment : BaseFragment<FragmentMeBinding, MeViewModel>() {

    /**
     * Non-null only while registered on UserManager.isLoggedIn; both initData and onResume check
     * it, so the observer is added at most once per view, and onDestroyView and onDestroy null it
     * after removing it.
     */
    private var loginStateObserver: LoginStateObserver? = null

    /**
     * Last value from viewModel.assetData, kept for showConvertCashResultDialog's balance; null
     * until the first emission, and an emission may itself be null.
     */
    private var assetInfo: AssetInfo? = null
    /**
     * Held so onDestroyView can unregister this exact instance from the ViewPager2.
     */
    private var pageChangeCallback: androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback? = null
    /**
     * Held so onDestroyView can remove this exact instance from the app bar.
     */
    private var appBarOffsetListener: AppBarLayout.OnOffsetChangedListener? = null

    /**
     * Fixed two-page adapter: position 0 builds AllFragment and any other position builds
     * BookShelfFragment. This order matches the two tabs added in initView, so tab index and page
     * index are the same number. Passing the fragment makes the pages children of this fragment.
     */
    private class MePagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int = 2
        override fun createFragment(position: Int): Fragment {
            return if (position == 0) AllFragment() else BookShelfFragment()
        }
    }

    override fun createViewModel(): MeViewModel {
        // ViewModelProvider(this) scopes the model to this fragment, so it survives view
        // recreation on the back stack but not removal of the fragment.
        return ViewModelProvider(this)[MeViewModel::class.java]
    }

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentMeBinding {
        // attachToParent is false because the fragment framework adds the returned root to the
        // container itself.
        return FragmentMeBinding.inflate(inflater, container, false)
    }

    override fun initData() {
        super.initData()
        // Registers only while logged out and not yet registered; a logged-in user gets the
        // observer from onResume instead.
        if (!UserManager.isLoggedIn() && loginStateObserver == null) {
            loginStateObserver = LoginStateObserver(this)
            // Bound to viewLifecycleOwner, so LiveData drops the observer when the view is
            // destroyed, and onDestroyView clears the field so onResume registers it again.
            UserManager.isLoggedIn.observe(viewLifecycleOwner, loginStateObserver!!)
        }

        // A null emission shows 0 coins and a cash value formatted from 0. The exchange button
        // appears only at 100 coins or more: 99 hides it, 100 shows it.
        viewModel.assetData.observe(viewLifecycleOwner, Observer {
                assetInfo = it
                binding.tvMeGoldCoins.text = (it?.coinBalance ?: 0).toString()
                binding.tvMeBalance.text = MoneyUtils.fenToYuanString(it?.cash ?: 0L)

                // 判断是否可兑换
                val isRedeemable = (it?.coinBalance ?: 0) >= 100
                // 设置兑换按钮显示/隐藏
                binding.exchangeCashButton.visibility = if (isRedeemable) View.VISIBLE else View.GONE

        })

        // hourExceeded is checked first, so a result that is both over the hourly limit and
        // successful shows the not-exchanged, not-insufficient variant. Everything else that did
        // not succeed is shown as insufficient coins.
        viewModel.convertCashResult.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                val data = it
                if (data != null) {
                    when {
                        data.hourExceeded -> {
                            showConvertCashResultDialog(
                                isExchanged = false,
                                convertResponse = data,
                                isInsufficientCoins = false
                            )
                        }
                        data.isSuccess -> {
                            showConvertCashResultDialog(
                                isExchanged = true,
                                convertResponse = data,
                                isInsufficientCoins = false
                            )
                            // Only the success branch refreshes assets; the new balances reach the
                            // views and assetInfo through the assetData observer above.
                            viewModel.refreshAsset()
                        }
                        else -> {
                            showConvertCashResultDialog(
                                isExchanged = false,
                                convertResponse = data,
                                isInsufficientCoins = true
                            )
                        }
                    }
                }
            } else {
                try {
                    val failResponse = it
                    showConvertCashResultDialog(
                        isExchanged = false,
                        convertResponse = failResponse as ConvertCashResponse,
                        isInsufficientCoins = true
                    )
                } catch (e: Exception) {
                    LogCatUtils.e("MeFragment", "Error handling convert result: ${e.message}")
                }
            }
        })

        // The emitted value is read as a pair whose second element decides the outcome: a null
        // pair or a null second element becomes an IllegalStateException with the message "image
        // download failed", which goes to onFailure and is shown in the toast.
        viewModel.imageDownloadResult.observe(viewLifecycleOwner, Observer {
            runCatching { checkNotNull(it?.second) { "image download failed" } }.fold(
                onSuccess = {
                    LogCatUtils.d("MeFragment", "========== Image downloaded successfully ==========")
                    LogCatUtils.d("MeFragment", "Image should now be displayed in gallery")
                    com.blankj.utilcode.util.ToastUtils.showShort("图片已保存到相册")
                },
                onFailure = { err ->
                    LogCatUtils.e(
                        "MeFragment",
                        "========== Image download failed ==========",
                        err
                    )
                    com.blankj.utilcode.util.ToastUtils.showShort("保存失败: ${err.message}")
                }
            )
        })

        // The emitted value is ignored; each emission only triggers a header redraw from
        // UserManager.
        viewModel.userInfoRefreshed.observe(viewLifecycleOwner, Observer {
            refreshUserHeader()
        })

    }

    /**
     * Reads everything from UserManager at call time, not from view model data. Avatar order: a
     * non-empty avatarUrl is loaded with Glide, circle-cropped with the default drawable as
     * placeholder; otherwise a non-empty avatar value goes to viewModel.loadingImage; otherwise
     * the default drawable is set.
     */
    fun refreshUserHeader() {
        val isLoggedIn = UserManager.isLoggedIn()
        if (isLoggedIn) {
            val avatarUrl = UserManager.getAvatarUrl()
            val avatar = UserManager.getAvatar()
            if (avatarUrl.isNotEmpty()) {
                Glide.with(this).load(avatarUrl).circleCrop()
                    .placeholder(R.drawable.ic_not_loging)
                    .into(binding.avatar)
            } else if (avatar.isNotEmpty()) {
                // On this path the method does not set binding.avatar itself, so the view keeps
                // its current image until the view model acts.
                viewModel.loadingImage(avatar)
            } else {
                binding.avatar.setImageResource(R.drawable.ic_not_loging)
            }
        } else {
            binding.avatar.setImageResource(R.drawable.ic_not_loging)
        }

        // Shows the login prompt when logged out or when the stored user name is empty.
        binding.toolbarTitle.text =
            if (isLoggedIn && UserManager.getUserName().isNotEmpty()) UserManager.getUserName() else "点击登录"

        if (isLoggedIn) {
            // Falls back to the numeric user id when there is no display id; the same value is
            // passed to the copy label's click handler.
            val displayIdVal = UserManager.getDisplayId().ifEmpty { UserManager.getUserIdString() }
            binding.uidLayout.visibility = View.VISIBLE
            binding.tvMeUid.text = "ID:$displayIdVal"
            binding.tvMeUidCopy.visibility = View.VISIBLE
            // OR keeps the existing paint flags and adds underline, so repeated header refreshes
            // leave a single underline.
            binding.tvMeUidCopy.paintFlags =
                binding.tvMeUidCopy.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            // A new listener is set on every refresh, replacing the old one, so it always carries
            // the id currently shown.
            binding.tvMeUidCopy.setOnClickListener(
                CancelConfirmListener(
                    0,
                    this,
                    displayIdVal
                )
            )
        } else {
            // When logged out the ID row and its copy label are hidden and the ID text is
            // cleared.
            binding.uidLayout.visibility = View.GONE
            binding.tvMeUid.text = ""
            binding.tvMeUidCopy.visibility = View.GONE
        }
    }

    /**
     * Every click handler below repeats one debounce: it compares now with the view's stored
     * lastClickTime, acts only when at least 500 ms have passed, and then stores now whether or
     * not it acted. Because ignored taps also update the time, taps 300 ms apart after an accepted
     * tap keep being ignored: after an accepted tap at 0, taps at 300 and 600 both give a gap of
     * 300.
     */
    override fun initView() {
        super.initView()
        val singleDelayTime = 500L
        // AnalysisEventListener(0) is installed as the window insets listener of the root layout.
        ViewCompat.setOnApplyWindowInsetsListener(binding.meRootLayout, AnalysisEventListener(0))

        // Shown only with 100 or more coins, per the asset observer; it switches MainActivity to
        // page index 2 and only logs a warning under any other host activity.
        binding.exchangeCashButton.setOnClickListener {
            val tag = "MeFragment"
            val currentClickTime = System.currentTimeMillis()
            val lastClickTime = binding.exchangeCashButton.lastClickTime
            val message =
                "--singleClick- currentClickTime - lastClickTime = ${currentClickTime - lastClickTime} delayTime = $singleDelayTime"
            LogCatUtils.d(message)
            if (currentClickTime - binding.exchangeCashButton.lastClickTime >= singleDelayTime) {
                Tracker.trackClick("mine", "coin_exchange")
                val mainActivity = activity as? MainActivity
                if (mainActivity != null) {
                    mainActivity.switchToPage(2)
                } else {
                    LogCatUtils.w(tag, "Cannot navigate to CashFragment: Activity is not MainActivity")
                }
            }
            binding.exchangeCashButton.lastClickTime = currentClickTime
        }

        binding.settingsIcon.setOnClickListener {
            val currentClickTime = System.currentTimeMillis()
            val lastClickTime = binding.settingsIcon.lastClickTime
            val message =
                "--singleClick- currentClickTime - lastClickTime = ${currentClickTime - lastClickTime} delayTime = $singleDelayTime"
            LogCatUtils.d(message)
            if (currentClickTime - binding.settingsIcon.lastClickTime >= singleDelayTime) {
                Tracker.trackClick("mine", "setting_btn")
                cn.zalvatec.koudai.main.ui.me.activity.SettingActivity.start(requireActivity())
            }
            binding.settingsIcon.lastClickTime = currentClickTime
        }

        binding.avatar.setOnClickListener {
            val currentClickTime = System.currentTimeMillis()
            val lastClickTime = binding.avatar.lastClickTime
            val message =
                "--singleClick- currentClickTime - lastClickTime = ${currentClickTime - lastClickTime} delayTime = $singleDelayTime"
            LogCatUtils.d(message)
            if (currentClickTime - binding.avatar.lastClickTime >= singleDelayTime) {
                // A logged-in tap still updates lastClickTime but does nothing else.
                if (!UserManager.isLoggedIn()) {
                    Tracker.trackClick("mine", "login_entry")
                    LoginActivity.start(requireContext(), "mine")
                }
            }
            binding.avatar.lastClickTime = currentClickTime
        }

        binding.toolbarTitle.setOnClickListener {
            val currentClickTime = System.currentTimeMillis()
            val lastClickTime = binding.toolbarTitle.lastClickTime
            val message =
                "--singleClick- currentClickTime - lastClickTime = ${currentClickTime - lastClickTime} delayTime = $singleDelayTime"
            LogCatUtils.d(message)
            if (currentClickTime - binding.toolbarTitle.lastClickTime >= singleDelayTime) {
                if (!UserManager.isLoggedIn()) {
                    Tracker.trackClick("mine", "login_entry")
                    LoginActivity.start(requireContext(), "mine")
                }
            }
            binding.toolbarTitle.lastClickTime = currentClickTime
        }

        // 可点击"我的资产"进入收益页面
        binding.assetLayout.setOnClickListener {
            val currentClickTime = System.currentTimeMillis()
            val lastClickTime = binding.assetLayout.lastClickTime
            val message =
                "--singleClick- currentClickTime - lastClickTime = ${currentClickTime - lastClickTime} delayTime = $singleDelayTime"
            LogCatUtils.d(message)
            if (currentClickTime - binding.assetLayout.lastClickTime >= singleDelayTime) {
                // Login state is checked again at tap time instead of relying on the visibility
                // that updateLoginViews set when the view was built.
                if (!UserManager.isLoggedIn()) {
                    Tracker.trackClick("mine", "login_entry")
                    LoginActivity.start(requireContext(), "mine")
                } else {
                    Tracker.trackClick("mine", "withdraw_entry")
                    MyEarningsActivity.start(requireActivity())
                }
            }
            binding.assetLayout.lastClickTime = currentClickTime
        }
        binding.assetNoLoginLayout.setOnClickListener {
            val currentClickTime = System.currentTimeMillis()
            val lastClickTime = binding.assetNoLoginLayout.lastClickTime
            val message =
                "--singleClick- currentClickTime - lastClickTime = ${currentClickTime - lastClickTime} delayTime = $singleDelayTime"
            LogCatUtils.d(message)
            if (currentClickTime - binding.assetNoLoginLayout.lastClickTime >= singleDelayTime) {
                if (!UserManager.isLoggedIn()) {
                    Tracker.trackClick("mine", "login_entry")
                    LoginActivity.start(requireContext(), "mine")
                }
            }
            binding.assetNoLoginLayout.lastClickTime = currentClickTime
        }
        // Unlike the exchange button, this path sends no click event; a logged-in user also lands
        // on page index 2.
        binding.earnGoldCoinsButton.setOnClickListener {
            val tag = "MeFragment"
            val currentClickTime = System.currentTimeMillis()
            val lastClickTime = binding.earnGoldCoinsButton.lastClickTime
            val message =
                "--singleClick- currentClickTime - lastClickTime = ${currentClickTime - lastClickTime} delayTime = $singleDelayTime"
            LogCatUtils.d(message)
            if (currentClickTime - binding.earnGoldCoinsButton.lastClickTime >= singleDelayTime) {
                if (!UserManager.isLoggedIn()) {
                    LoginActivity.start(requireContext(), "mine")
                } else {
                    val mainActivity = activity as? MainActivity
                    if (mainActivity != null) {
                        // 跳转到金币兑换页面
                        mainActivity.switchToPage(2)
                    } else {
                        LogCatUtils.w(tag, "Cannot navigate to CashFragment: Activity is not MainActivity")
                    }
                }
            }
            binding.earnGoldCoinsButton.lastClickTime = currentClickTime
        }

        // The title and nav view show only once the bar is at least 90% collapsed; otherwise they
        // are INVISIBLE, which keeps their space. verticalOffset runs from 0 when expanded to
        // minus totalScrollRange when collapsed: with a range of 200, an offset of -180 gives 0.9
        // and shows them, and -179 gives 0.895 and hides them.
        appBarOffsetListener = AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (!isAdded || view == null) return@OnOffsetChangedListener
            val totalScrollRange = appBarLayout.totalScrollRange
            // A range of 0 means nothing can collapse, and the division below would be by zero.
            if (totalScrollRange <= 0) return@OnOffsetChangedListener
            val range = totalScrollRange.toFloat()
            // 进度：0 = 未滚动，1 = 完全折叠
            val progress = (-verticalOffset / range).coerceIn(0f, 1f)
            val showTitle = progress >= 0.9f
            binding.toolbarTitle.visibility = if (showTitle) View.VISIBLE else View.INVISIBLE
            binding.navMe.visibility = if (showTitle) View.VISIBLE else View.INVISIBLE
        }
        binding.appBar.addOnOffsetChangedListener(appBarOffsetListener!!)

        // 初始化ViewPager2和Tab
        binding.viewPager.adapter = MePagerAdapter(this)
        // Keeps one page built on each side, which with two items keeps both pages alive.
        binding.viewPager.offscreenPageLimit = 1

        // 清除TabLayout可能存在的默认配置
        binding.tabLayout.clearOnTabSelectedListeners()
        binding.tabLayout.removeAllTabs()

        // 重置TabLayout内部填充
        val tabStrip = binding.tabLayout.getChildAt(0)
        // Null-checked because the TabLayout may have no child at index 0.
        if (tabStrip != null) {
            tabStrip.setPadding(0, 0, 0, 0)
        }
        // 反射把最小宽度清零
        try {
            // Sets TabLayout's private requestedTabMinWidth to 0 by reflection so tabs can shrink
            // to their content; if the field is missing or cannot be set, the exception is
            // swallowed and the default minimum width stays.
            val rayMin = binding.tabLayout.javaClass.getDeclaredField("requestedTabMinWidth")
            rayMin.isAccessible = true
            rayMin.set(binding.tabLayout, 0)
        } catch (_: Exception) { }

        // The first tab is added as selected before the tab listener exists, so no tab event is
        // sent for it and addCustomTab applies its selected style directly.
        addCustomTab("听过", true, isFirst = true)
        addCustomTab("书架", false, isFirst = false)

        // Keeps the tab row in step with swipes. Selecting a tab only when it is not already
        // selected, together with the tab listener changing the page only when it differs, stops
        // the two callbacks from triggering each other endlessly.
        pageChangeCallback = object : androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val tab = binding.tabLayout.getTabAt(position)
                if (tab != null && !tab.isSelected) {
                    tab.select()
                }
            }
        }
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback!!)
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // The first onTabSelected this listener receives is not tracked; every later one sends
            // a tab event with the tab's text.
            private var hasSelectedBefore = false
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    val position = tab.position
                    updateTabStyle(tab, true)
                    if (hasSelectedBefore) {
                        val tabName = tab.text?.toString() ?: ""
                        Tracker.trackClick("mine", "tab", mapOf("tab_name" to tabName))
                    }
                    hasSelectedBefore = true
                    if (binding.viewPager.currentItem != position) {
                        // false jumps straight to the page without a scroll animation.
                        binding.viewPager.setCurrentItem(position, false)
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    updateTabStyle(tab, false)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                // 重复选择不处理
            }
        })

        // 初始化用户信息显示
        updateLoginViews()
    }

    // 只在第一个 Tab 加左侧额外 padding
    private fun addCustomTab(text: String, isSelected: Boolean, isFirst: Boolean = false) {
        // Inflates item_tab_me without attaching it, sets a 20sp title, and pads the first tab
        // 14dp on the left against 8dp for the others. The style is applied here because the tab
        // listener is not attached when initView adds the tabs.
        val tab = binding.tabLayout.newTab()
        val tabView = LayoutInflater.from(requireContext()).inflate(R.layout.item_tab_me, binding.tabLayout, false)
        val tvTitle = tabView.findViewById<TextView>(R.id.tvTabTitle)
        tvTitle.text = text
        tvTitle.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 20f)
        tab.setCustomView(tabView)
        if (isFirst) {
            tabView.setPadding(dp(14), 0, dp(8), 0)
        } else {
            tabView.setPadding(dp(8), 0, dp(8), 0)
        }
        binding.tabLayout.addTab(tab, isSelected)
        updateTabStyle(tab, isSelected)
    }

    /**
     * Tolerates missing views: a tab without a custom view is skipped, and a custom view lacking
     * tvTabTitle or vIndicator just skips that part. Bold is set on the TextView's paint, so the
     * typeface itself is left alone.
     */
    private fun updateTabStyle(tab: TabLayout.Tab, isSelected: Boolean) {
        val customView = tab.customView
        if (customView != null) {
            val tvTitle = customView.findViewById<TextView>(R.id.tvTabTitle)
            val vIndicator = customView.findViewById<View>(R.id.vIndicator)

            if (isSelected) {
                // 选中状态：黑体、333333、显示 indicator
                tvTitle?.setTextColor(requireContext().getColor(R.color.color_333333))
                tvTitle?.paint?.isFakeBoldText = true
                vIndicator?.visibility = View.VISIBLE
            } else {
                // 未选中状态：非粗体、818181、隐藏 indicator
                tvTitle?.setTextColor(requireContext().getColor(R.color.color_818181))
                tvTitle?.paint?.isFakeBoldText = false
                vIndicator?.visibility = View.GONE
            }
        }
    }


    /**
     * 显示兑换结果弹窗
     * @param isExchanged true: 金币已兑换, false: 未兑换
     * @param convertResponse 包含所有弹窗需要的数据
     * @param isInsufficientCoins 金币是否不足
     */
    private fun showConvertCashResultDialog(
        isExchanged: Boolean,
        convertResponse: ConvertCashResponse,
        isInsufficientCoins: Boolean = true
    ) {
        // Any exception while building or showing the dialog is logged, and no dialog is shown.
        try {
            val dialog = ExchangeRestrictionDialog()

            // 计算当前余额：总金币数 - 已兑换金额（单位：分）
            val totalBalance = assetInfo?.cash ?: 0L
            val exchangedInCents = convertResponse.exchangedCents.coerceAtLeast(0)
            // Balance left for the progress bar: cash from the last asset emission minus the
            // amount just exchanged, with a negative exchangedCents clamped to 0 first. For
            // example, cash 1500 and exchangedCents 300 give 1200 out of the 2000 threshold.
            val currentBalanceInCents = totalBalance - exchangedInCents
            // Same unit as the cash values, matching the "20 元" progress title at 100 fen per
            // yuan.
            val exchangeThreshold = 2000

            // Converted to Int, then clamped so that a negative balance shows an empty bar.
            val currentProgressCurrent = currentBalanceInCents.toInt().coerceAtLeast(0)

            // The exchanged variant puts the exchanged amount in the title and the remaining
            // balance in amount. The insufficient variant shows coinsNeeded in gold-coin mode with
            // a cash label. The remaining case, which the observer uses for hourExceeded, is the
            // insufficient layout with isShowTitle false.
            val config = if (isExchanged) {
                // 金币已兑换：exchangedCents 有值
                val exchangedCashInCents = convertResponse.exchangedCents.coerceAtLeast(0)
                val exchangedCashYuan = MoneyUtils.fenToYuanString(exchangedCashInCents)
                ExchangeRestrictionDialog.Config(
                    title = "金币已兑换${exchangedCashYuan}",
                    subtitle = "看视频赚现金",
                    amount = currentBalanceInCents,
                    isGoldCoinMode = false,
                    exchangeAmount = exchangedCashInCents.toDouble(),
                    progressCurrent = currentProgressCurrent,
                    progressMax = exchangeThreshold,
                    progressTitle = "攒够 20 元马上提现",
                    showProgressLabel = false,
                    buttonText = "看视频得金币"
                )
            } else if (isInsufficientCoins) {
                // 金币不足：coinsNeeded 有值
                val coinsNeeded = convertResponse.coinsNeeded.coerceAtLeast(0)
                val coinsNeededDouble = coinsNeeded.toDouble()
                // The label shows the full totalBalance while the bar uses currentBalanceInCents.
                val currentBalance = MoneyUtils.fenToYuanString(totalBalance)
                ExchangeRestrictionDialog.Config(
                    title = "金币不足 无法兑换",
                    subtitle = "看视频赚金币",
                    isGoldCoinMode = true,
                    exchangeAmount = coinsNeededDouble,
                    progressCurrent = currentProgressCurrent,
                    progressMax = exchangeThreshold,
                    progressTitle = "攒够 20 元马上提现",
                    showProgressLabel = true,
                    progressText = currentBalance,
                    buttonText = "看视频得金币"
                )
            } else {
                // 金币不足
                val coinsNeeded = convertResponse.coinsNeeded.coerceAtLeast(0)
                val coinsNeededDouble = coinsNeeded.toDouble()
                val currentBalance = MoneyUtils.fenToYuanString(totalBalance)
                ExchangeRestrictionDialog.Config(
                    isShowTitle = false,
                    title = "金币不足 无法兑换",
                    subtitle = "看视频赚金币",
                    isGoldCoinMode = true,
                    exchangeAmount = coinsNeededDouble,
                    progressCurrent = currentProgressCurrent,
                    progressMax = exchangeThreshold,
                    progressTitle = "攒够 20 元马上提现",
                    showProgressLabel = true,
                    progressText = currentBalance,
                    buttonText = "看视频得金币"
                )
            }

            dialog.setConfig(config)
            // Shown on parentFragmentManager under a fixed tag; each result creates and shows a
            // new dialog instance.
            dialog.show(parentFragmentManager, "ConvertCashResultDialog")
        } catch (e: Exception) {
            LogCatUtils.e("MeFragment", "showConvertCashResultDialog error: ${e.message}")
        }
    }

    /**
     * Removes the login observer again in case it is still set; LiveData treats removal of an
     * observer it does not hold as a no-op.
     */
    override fun onDestroy() {
        super.onDestroy()

        loginStateObserver?.let { observer ->
            UserManager.isLoggedIn.removeObserver(observer)
        }
        loginStateObserver = null
    }

    /**
     * Detaches everything before super.onDestroyView, while binding can still be read. Clearing
     * the field lets onResume register the login observer again on the next view.
     */
    override fun onDestroyView() {
        loginStateObserver?.let { UserManager.isLoggedIn.removeObserver(it) }
        loginStateObserver = null
        pageChangeCallback?.let { binding.viewPager.unregisterOnPageChangeCallback(it) }
        pageChangeCallback = null
        appBarOffsetListener?.let { binding.appBar.removeOnOffsetChangedListener(it) }
        appBarOffsetListener = null
        // Detaching the adapter lets the ViewPager2 release it and the page fragments it manages.
        binding.viewPager.adapter = null
        super.onDestroyView()
    }

    /**
     * Each resume marks the page as "mine" and records a page view. It then asks the view model to
     * refresh user info and assets when logged in, or to clear assets when not, and the results
     * return through the observers from initData. refreshUserHeader runs at once with current
     * UserManager data and runs again when userInfoRefreshed emits.
     */
    override fun onResume() {
        super.onResume()
        TrackContext.setPid("mine")
        Tracker.trackPV("mine")
        
        // 如果用户已登录，刷新用户信息
        if (UserManager.isLoggedIn()) {
            viewModel.refreshUserInfo()
        }
        if (UserManager.isLoggedIn()) {
            viewModel.refreshAsset()
        } else {
            viewModel.clearAsset()
        }

        refreshUserHeader()

        // Because the field is cleared in onDestroyView, a view recreated on the back stack
        // registers the observer again.
        if (loginStateObserver == null) {
            // Unlike in initData, registration here happens whether or not the user is logged in.
            loginStateObserver = LoginStateObserver(this)
            UserManager.isLoggedIn.observe(viewLifecycleOwner, loginStateObserver!!)
        }
    }

    /**
     * Within this class it is called only from initView, so the asset area reflects the login
     * state at the time the view was built.
     */
    fun updateLoginViews() {
        val isLoggedIn = UserManager.isLoggedIn()
        
        if(isLoggedIn) {
            // 用户已登录，显示资产区域，隐藏登录按钮
            binding.assetLayout.visibility = View.VISIBLE
            binding.assetNoLoginLayout.visibility = View.GONE

        }else {
            // 用户未登录，隐藏资产区域，显示登录按钮
            binding.assetLayout.visibility = View.GONE
            binding.assetNoLoginLayout.visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * 根据文本长度动态设置TextView的字体大小（sp单位）
         * @param textView 需要设置字体大小的TextView
         * @param text 要显示的文本
         */
        fun adjustTextSizeByLength(textView: TextView, text: String) {
            // Example: "12345.67" has length 8 and gets 16sp, while "123.45" has length 6 and gets
            // 24sp. Length counts UTF-16 chars, so a character outside the Basic Multilingual
            // Plane counts as two.
            val length = text.length
            val textSizeSp = when {
                length in 0..5 -> {
                    28f // 0-5个字符：28sp
                }
                length == 6 -> {
                    24f // 6个字符：24sp
                }
                length == 7 -> {
                    20f // 7个字符：20sp
                }
                length == 8 -> {
                    16f // 8个字符：16sp
                }
                else -> {
                    // 9个字符及以上：12sp
                    12f
                }
            }
            // COMPLEX_UNIT_SP scales with the user's system font size setting.
            textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, textSizeSp)
        }
    }
}
