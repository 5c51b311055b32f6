/*
 * Drives the continuous-listening reward card on the cash screen. loadData fetches the task status
 * from the view model, then renderHeader, renderProgress and updateAction redraw the coin amount,
 * the day strip and the button, and the visibility listener is told the card may have changed. A
 * button click is routed through the current Action: open the player, claim the reward, or show a
 * toast. onPlaybackTimeChanged reloads once per new playback minute until today's reward is
 * claimed. setup must run before loadData so the click handler and the adapter exist, and the
 * loading and claiming flags stop overlapping coroutines from starting.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.UserManager
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.databinding.FragmentCashBinding
import cn.zalvatec.koudai.main.ui.cash.CashFragment
import cn.zalvatec.koudai.main.ui.cash.adapter.ContinuousListenProgressAdapter
import cn.zalvatec.koudai.main.ui.cash.model.ContinuousListenDayStatus
import cn.zalvatec.koudai.main.ui.cash.model.ContinuousListeningTaskStatus
import cn.zalvatec.koudai.main.ui.cash.vm.CashViewModel
import cn.zalvatec.koudai.main.utils.PlayerNavigationHelper
import cn.zalvatec.koudai.main.utils.track.WithdrawTracker
import kotlinx.coroutines.launch
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 连续听书福利卡片。
 */
class ContinuousListeningSection(
    private val fragment: Fragment,
    private val binding: FragmentCashBinding,
    private val cashViewModel: CashViewModel,
    private val showReceiveCoinDialog: (amount: Int) -> Unit,
    private val navigateToHome: () -> Unit
) : CashSection {

    /**
     * Created once in setup; renderProgress does nothing while this is null.
     */
    private var progressAdapter: ContinuousListenProgressAdapter? = null
    /**
     * Set only after a successful non-null fetch; until then playback ticks trigger no reloads.
     */
    private var loaded: Boolean = false
    /**
     * Amount of the active day, set by renderHeader and shown in the coin dialog after a claim;
     * zero blocks claimReward.
     */
    private var claimAmount: Int = 0
    /**
     * Once true, playback ticks stop triggering reloads.
     */
    private var completedToday: Boolean = false
    private var claiming: Boolean = false
    private var loading: Boolean = false
    private var taskCardVisibilityListener: (() -> Unit)? = null

    /**
     * Starts at -1 so the first tick, at minute 0, already triggers a load.
     */
    private var lastMinute: Long = -1
    /**
     * Chosen by updateButton and read by handleAction, so a click does what the last render
     * showed.
     */
    private var action: Action = Action.LISTEN

    /**
     * The card stays hidden until a fetch succeeds; the null check means repeated calls keep the
     * existing adapter and layout manager.
     */
    fun setup() {
        binding.clContinuousListenBenefit.visibility = View.GONE
        binding.tvGoListenBtn.singleClick(500L) { handleAction() }
        if (progressAdapter == null) {
            progressAdapter = ContinuousListenProgressAdapter()
            binding.rvContinuousListenProgress.layoutManager =
                LinearLayoutManager(binding.rvContinuousListenProgress.context,
                    LinearLayoutManager.HORIZONTAL, false)
            binding.rvContinuousListenProgress.adapter = progressAdapter
        }
    }

    fun loadData() {
        // Logged-out users get a hidden card and a notification without any fetch.
        if (!UserManager.isLoggedIn()) {
            binding.clContinuousListenBenefit.visibility = View.GONE
            notifyTaskCardVisibilityChanged()
            return
        }

        // Calls made during a fetch are dropped, not queued.
        if (loading) {
            LogCatUtils.d("ContinuousListeningSection", "loadData 正在加载中，跳过重复调用")
            return
        }
        loading = true
        // Runs on the view lifecycle scope, so the work is cancelled when the fragment's view is
        // destroyed.
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            try {
                val taskStatus = cashViewModel.getContinuousListeningTask()
                if (taskStatus != null) {
                    binding.clContinuousListenBenefit.visibility = View.VISIBLE
                    renderHeader(taskStatus)
                    renderProgress(taskStatus)
                    updateAction(taskStatus)
                    completedToday = isClaimedToday(taskStatus)
                    loaded = true
                } else {
                    binding.clContinuousListenBenefit.visibility = View.GONE
                }
            } catch (e: Exception) {
                // Any failure hides the card rather than showing stale data.
                binding.clContinuousListenBenefit.visibility = View.GONE
            } finally {
                // Runs on every outcome, so the flag is always cleared and listeners always hear
                // about the final visibility.
                loading = false
                notifyTaskCardVisibilityChanged()
            }
        }
    }

    fun onPlaybackTimeChanged(totalSeconds: Long) {
        if (!loaded || completedToday) return
        // For example, 125 seconds gives minute 2; if lastMinute is 1 this reloads, and later
        // ticks within minute 2 are skipped.
        val currentMinute = totalSeconds / 60
        if (currentMinute > lastMinute) {
            lastMinute = currentMinute
            loadData()
        }
    }

    fun setOnTaskCardVisibilityChanged(listener: () -> Unit) {
        taskCardVisibilityListener = listener
    }

    private fun handleAction() {
        when (action) {
            Action.LISTEN -> {
                // LISTEN and CLAIM report the same tracking key.
                WithdrawTracker.trackTaskClick("daily_audiobook")
                startPlaying()
            }

            Action.CLAIM -> {
                WithdrawTracker.trackTaskClick("daily_audiobook")
                claimReward()
            }

            Action.WAIT -> {
                ToastUtils.showShort("已完成今日任务，明日再来")
            }
        }
    }

    private fun startPlaying() {
        PlayerNavigationHelper.navigateToPlayerPage(fragment, false)
    }

    private fun claimReward() {
        // Ignores repeat taps while a claim is running and claims with no known amount.
        if (claiming || claimAmount <= 0) return
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            try {
                claiming = true
                binding.tvGoListenBtn.isEnabled = false
                binding.tvGoListenBtn.alpha = 0.5f
                // The inner try turns a thrown error into false, so both kinds of failure take the
                // same path below.
                val success = try {
                    cashViewModel.claimContinuousListeningReward()
                } catch (e: Exception) {
                    false
                }

                // On success the button is not re-enabled here; the reload redraws it through
                // updateAction.
                if (success) {
                    showReceiveCoinDialog(claimAmount)
                    loadData()
                    // 刷新顶部资产信息
                    (fragment as? CashFragment)?.refreshAssetInfo()
                } else {
                    ToastUtils.showShort("领取失败，请稍后再试")
                    binding.tvGoListenBtn.isEnabled = true
                    binding.tvGoListenBtn.alpha = 1f
                }
            } finally {
                claiming = false
            }
        }
    }

    private fun renderHeader(status: ContinuousListeningTaskStatus) {
        // With no config, the amount is 0 and formatDateRange gets zero days, so the tag shows the
        // start date on both sides.
        if (status.config.isEmpty()) {
            claimAmount = 0
            binding.tvContinuousListenCoinCount.text = "0"
            binding.tvDateTag.text = formatDateRange(0, status.startDate)
            binding.tvContinuousListenDesc.text = "7天听书领大额金币"
            return
        }

        val claimedToday = isClaimedToday(status)
        // Once today is claimed, the previous index is used so the header keeps showing the amount
        // just taken. coerceIn keeps it in range, for example claimIndex 0 gives -1, which becomes
        // 0.
        val rawIndex = if (claimedToday) status.claimIndex - 1 else status.claimIndex
        val safeIndex = rawIndex.coerceIn(0, status.config.lastIndex)
        claimAmount = status.config.getOrNull(safeIndex)?.mount ?: 0
        binding.tvContinuousListenCoinCount.text = claimAmount.toString()
        binding.tvDateTag.text = formatDateRange(status.config.size, status.startDate)
        binding.tvContinuousListenDesc.text = "7天听书领大额金币"
    }

    private fun renderProgress(status: ContinuousListeningTaskStatus) {
        val progressAdapter = progressAdapter ?: return
        if (status.config.isEmpty()) {
            progressAdapter.setList(emptyList())
            return
        }

        val claimedToday = isClaimedToday(status)
        val claimable = status.canClaim
        // The active day counts as achieved if it is claimable or already claimed today.
        val achievedToday = claimedToday || claimable
        val rawIndex = if (claimedToday) status.claimIndex - 1 else status.claimIndex
        val activeIndex = rawIndex.coerceIn(0, status.config.lastIndex)
        // Capped at size, one past lastIndex, so on the last day no item gets the tomorrow label.
        val tomorrowIndex = (activeIndex + 1).coerceAtMost(status.config.size)
        // Example with 7 days, claimIndex 3, canClaim true and nothing claimed today: days 0 to 2
        // are claimed ("已领取"), day 3 is achieved but unclaimed ("待领取"), day 4 gets "明日领取", and
        // days 5 and 6 have no label.
        val items = status.config.mapIndexed { index, item ->
            val claimed = index < activeIndex || index == activeIndex && claimedToday
            val achieved = index < activeIndex || index == activeIndex && achievedToday
            val text = when {
                achievedToday && index == activeIndex -> if (claimedToday) "已领取" else "待领取"
                !achievedToday && index == activeIndex -> "今日领"
                index == tomorrowIndex -> "明日领取"
                index < activeIndex -> "已领取"
                index >= activeIndex -> null
                else -> null
            }
            ContinuousListenDayStatus(index, item.mount, achieved, claimed, text)
        }
        progressAdapter.setList(items)

        // 滚动到当前进度所在的天
        binding.rvContinuousListenProgress.post {
            val targetPosition = activeIndex.coerceAtLeast(0)
            (binding.rvContinuousListenProgress.layoutManager as? LinearLayoutManager)
                ?.scrollToPositionWithOffset(targetPosition, 0)
        }
    }

    private fun updateAction(status: ContinuousListeningTaskStatus) {
        // Order matters: an empty config wins first, then a pending claim beats the claimed-today
        // state.
        when {
            status.config.isEmpty() -> {
                updateButton(Action.LISTEN, true)
            }
            status.canClaim -> {
                updateButton(Action.CLAIM, true)
            }
            isClaimedToday(status) -> {
                updateButton(Action.WAIT, false)
            }
            else -> {
                updateButton(Action.LISTEN, true)
            }
        }
    }

    private fun updateButton(newAction: Action, enabled: Boolean) {
        action = newAction
        binding.tvGoListenBtn.isEnabled = enabled
        binding.tvGoListenBtn.alpha = if (enabled) 1f else 0.5f
        binding.tvGoListenBtn.text = when (newAction) {
            Action.LISTEN -> "去听书"
            Action.CLAIM -> "待领取"
            Action.WAIT -> "明日再来"
        }
    }


    private companion object {
        /**
         * Adds days minus one to the start, so 7 days ends six days after the start. An
         * unparseable start is returned as given, or as an empty string if null.
         */
        fun formatDateRange(days: Int, startDate: String?): String {
            val start = parseDate(startDate) ?: return startDate.orEmpty()
            val startCal = Calendar.getInstance().apply { time = start }
            val formatter = SimpleDateFormat("MM/dd", Locale.getDefault())
            val startText = formatter.format(start)
            startCal.add(Calendar.DAY_OF_YEAR, (days - 1).coerceAtLeast(0))
            return "$startText-${formatter.format(startCal.time)}"
        }

        /**
         * Compares year and day of year in the device's default time zone.
         */
        fun isClaimedToday(status: ContinuousListeningTaskStatus): Boolean {
            val claimDate = parseDate(status.claimDate) ?: return false
            val today = Date()
            val claimCalendar = Calendar.getInstance().apply { time = claimDate }
            val todayCalendar = Calendar.getInstance().apply { time = today }
            return claimCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR) &&
                    claimCalendar.get(Calendar.DAY_OF_YEAR) == todayCalendar.get(Calendar.DAY_OF_YEAR)
        }

        fun parseDate(value: String?): Date? {
            if (value.isNullOrBlank()) return null
            // Patterns are tried in order and the first that parses wins; parse reads from the
            // start of the text, so a date with a time usually matches the first pattern and the
            // time is dropped.
            val patterns = listOf("yyyy-MM-dd", "yyyy/MM/dd", "yyyy.MM.dd", "yyyy-MM-dd HH:mm:ss")
            patterns.forEach { pattern ->
                try {
                    return SimpleDateFormat(pattern, Locale.getDefault()).parse(value)
                } catch (_: ParseException) {
                    // continue
                }
            }
            return null
        }
    }

    private enum class Action {
        LISTEN, CLAIM, WAIT
    }

    private fun notifyTaskCardVisibilityChanged() {
        // Lets the owner react to the card being shown or hidden.
        taskCardVisibilityListener?.invoke()
    }
}
