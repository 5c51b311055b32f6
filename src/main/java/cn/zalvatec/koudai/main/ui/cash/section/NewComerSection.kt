/*
 * Drives the new-comer seven-day check-in card on the cash page. newComerCheckIn, which
 * onFragmentVisible also runs, loads the check-in task through the view model. It then keeps the
 * result in item, renders the card, pushes the data into an open NewComerDialog and fires
 * onCheckInTaskLoaded. Taps on the card open the dialog from item. The dialog's button checks in
 * today, or once today is done, launches a reward ad to fill a missed day. setup must run once to
 * wire the taps, and the three setters must be called first for the reminder prompt and the load
 * callback to take effect.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import cn.veldelor.lib_ad.config.AdSlotKey
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.UserManager
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.databinding.FragmentCashBinding
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager
import cn.zalvatec.koudai.main.ui.cash.api.CashRepository
import cn.zalvatec.koudai.main.ui.cash.dialogs.NewComerDialog
import cn.zalvatec.koudai.main.ui.cash.model.NewComerItem
import cn.zalvatec.koudai.main.ui.cash.model.RewardItem
import cn.zalvatec.koudai.main.ui.cash.vm.CashViewModel
import kotlinx.coroutines.launch

/**
 * 新人七天签到卡片：展示今日/明日可领与签满可提现金额，点击打开签到弹窗；漏签的天可看视频补签。
 */
class NewComerSection(
    private val fragment: Fragment,
    private val binding: FragmentCashBinding,
    private val viewModel: CashViewModel
) : CashSection {

    /**
     * views is built once from the binding. item is null until a load finishes, and it becomes
     * null again whenever a load returns null.
     */
    private val views: NewComerSectionViews = binding.toNewComerSectionViews()
    private var item: NewComerItem? = null
    private var openCalendarReminder: (() -> Unit)? = null
    private var reminderRepo: CashRepository? = null
    private var onCheckInTaskLoaded: (() -> Unit)? = null

    fun setOpenCalendarReminder(action: () -> Unit) { openCalendarReminder = action }
    fun setReminderRepo(repository: CashRepository) { reminderRepo = repository }
    fun setOnCheckInTaskLoaded(action: () -> Unit) { onCheckInTaskLoaded = action }

    fun setup() {
        views.tvNewComerLook.singleClick(500L) { showCheckInDialog() }
        views.clNewComerBottom.singleClick(500L) { showCheckInDialog() }
    }

    /** 拉取签到状态并刷新卡片 */
    fun newComerCheckIn() {
        // A logged-out user gets a hidden card and no request is made, and onCheckInTaskLoaded is
        // not called in that case.
        if (!UserManager.isLoggedIn()) {
            views.llNewComer.visibility = View.GONE
            return
        }
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            val data = viewModel.checkInTask()
            item = data
            render(data)
            (fragment.childFragmentManager.findFragmentByTag(DIALOG_TAG) as? NewComerDialog)?.let { d -> data?.let(d::setData) }
            onCheckInTaskLoaded?.invoke()
        }
    }

    fun onFragmentVisible() = newComerCheckIn()

    /** 听书档位变化：提示今日听书还可领的金币 */
    fun bindToRewards(rewards: List<RewardItem>) {
        // Only unclaimed tiers count. For example, coins of 10 (claimed), 20 and 30 give 50 and
        // the text "还可领50金币". An empty list or all claimed gives 0 and the "已领完" text.
        val left = rewards.filterNot { it.isClaimed }.sumOf { it.coinAmount }
        binding.tvNewComerContent.text = if (left > 0) "今日听书还可领${left}金币" else "今日听书金币已领完"
    }

    private fun render(data: NewComerItem?) {
        // Only non-null data with isNew true shows the card, and every other case hides the whole
        // card.
        if (data == null || !data.isNew) {
            views.llNewComer.visibility = View.GONE
            return
        }
        views.llNewComer.visibility = View.VISIBLE
        views.tvNewComerTitle.text = "新人七天签到"
        views.tvNewComerFaceTitle.text = "今日可领${data.todayCoin}金币"
        views.tvNewComerFaceTime.text = "明日可领${data.tomorrowCoin}金币"
        views.tvNewComerFace.text = "${data.superCoin}元"
        views.tvNewComerFaceContent.text = "签满7天可提现${data.superCoin}元"
        views.tvNewComerLook.text = data.statusButton
    }

    private fun showCheckInDialog() {
        // Before the first load ends, or after a load that returned null, a tap does nothing.
        val data = item ?: return
        val dialog = NewComerDialog.newInstance()
        dialog.setData(data)
        dialog.setCallback(object : NewComerDialog.NewComerDialogCallback {
            override fun onCheckInClick() = onDialogButton(dialog)
        })
        // Showing under DIALOG_TAG is what lets newComerCheckIn find this dialog and update it.
        dialog.show(fragment.childFragmentManager, DIALOG_TAG)
    }

    private fun onDialogButton(dialog: NewComerDialog) {
        // Until today is checked in, the button only checks in. On success the toast uses
        // todayCoin from the data loaded before this check-in, and then the assets and the card
        // reload. If reminderRepo was never set, the reminder prompt is skipped.
        if (!dialog.isTodayCheckInCompleted()) {
            fragment.viewLifecycleOwner.lifecycleScope.launch {
                if (viewModel.checkIn()) {
                    ToastUtils.showShortGoldCoin(item?.todayCoin?.toString().orEmpty())
                    viewModel.loadAssetInfo()
                    newComerCheckIn()
                    // 首次签到后引导开启签到提醒
                    if (reminderRepo?.getReminderStatus()?.isReminder == false) openCalendarReminder?.invoke()
                } else {
                    ToastUtils.showShort("签到失败，请稍候再试")
                }
            }
            return
        }
        // 今日已签：有漏签则看视频补签，否则关闭
        val patch = dialog.getUncheckedTaskIndices() ?: return dialog.dismiss()
        RewardAdManager.launch(
            fragment.requireContext(),
            AdSlotKey.CHECK_IN_PATCH.adKey,
            RewardAdManager.AdScene.NEW_COMER_CHECK_IN,
            targetIndex = patch["index"] as? Int
        )
    }

    private companion object {
        const val DIALOG_TAG = "NewComerDialog"
    }
}
