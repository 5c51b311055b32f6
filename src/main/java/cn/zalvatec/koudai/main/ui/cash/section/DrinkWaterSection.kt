/*
 * Drives the drink-water card on the cash page from the latest DrinkTaskStatus. An observer keeps
 * latestStatus up to date. renderStatus uses the wall clock to work out the open slot, the next
 * slot and the button text, and a ticker re-renders every second. A tap inside an open slot claims
 * it through the repository, then reloads assets and the status. A tap outside a slot repeats the
 * tip shown on the card.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.databinding.FragmentCashBinding
import cn.zalvatec.koudai.main.ui.cash.DrinkWaterTaskActivity
import cn.zalvatec.koudai.main.ui.cash.model.DrinkTaskConfig
import cn.zalvatec.koudai.main.ui.cash.model.DrinkTaskStatus
import cn.zalvatec.koudai.main.ui.cash.vm.CashViewModel
import java.util.Calendar
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 喝水打卡板块：每个时段可打卡一次；时段外点击只提示下一时段，错过的时段在喝水任务页看视频补领。
 */
class DrinkWaterSection(
    val fragment: Fragment,
    val binding: FragmentCashBinding,
    private val viewModel: CashViewModel
) : CashSection {

    var latestStatus: DrinkTaskStatus? = null
    var countdownJob: Job? = null
    /**
     * Blocks a second claim request while one is in flight. It is reset in finally, so a thrown
     * error does not leave claims blocked.
     */
    private var claiming = false

    fun setup() {
        viewModel.getDrinkTaskStatus().observe(fragment.viewLifecycleOwner, DrinkStatusObserver(this))
        binding.btnDrinkWater.singleClick(500L) { onDrinkClick() }
        binding.tvDrinkWaterTip.singleClick(500L) {
            fragment.startActivity(Intent(fragment.requireContext(), DrinkWaterTaskActivity::class.java))
        }
    }

    /** 当前时段（未领取）的配置 */
    private fun currentCup(status: DrinkTaskStatus, now: Long): DrinkTaskConfig? =
        status.configList.firstOrNull { it.claimed != true && now in millisOf(it.startTime)..millisOf(it.endTime) }

    private fun nextCup(status: DrinkTaskStatus, now: Long): DrinkTaskConfig? =
        status.configList.filter { millisOf(it.startTime) > now }.minByOrNull { millisOf(it.startTime) }

    fun renderStatus(status: DrinkTaskStatus?) {
        if (status == null) return
        val now = System.currentTimeMillis()
        val claimed = status.configList.count { it.claimed == true }
        binding.tvDrinkWaterDesc.text = "今日已喝${claimed}/${status.configList.size}杯"
        val current = currentCup(status, now)
        val next = nextCup(status, now)
        binding.tvDrinkWaterTip.text = when {
            current != null -> "第${status.configList.indexOf(current) + 1}杯可打卡，领${current.mount}金币"
            // take(5) keeps the HH:mm part of an HH:mm:ss time.
            next != null -> "下一杯${next.startTime.take(5)}开始"
            else -> "今日喝水已结束，明日再来"
        }
        binding.btnDrinkWater.text = when {
            current != null -> "喝水打卡"
            next != null -> formatCountdown(millisOf(next.startTime) - now)
            else -> "明日再来"
        }
    }

    /** 每秒刷新一次，时段切换时按钮与提示随之变化 */
    suspend fun startCountdownUpdate() {
        // Never ends on its own; it runs until the coroutine running it is cancelled.
        while (true) {
            renderStatus(latestStatus)
            delay(1000L)
        }
    }

    private fun onDrinkClick() {
        // If there is no status yet, a tap only requests one.
        val status = latestStatus ?: return viewModel.loadDrinkTaskStatus()
        val cup = currentCup(status, System.currentTimeMillis())
        if (cup == null) {
            // 不在可打卡时段：提示与卡片上一致
            ToastUtils.showShort(binding.tvDrinkWaterTip.text.toString())
            return
        }
        if (claiming) return
        claiming = true
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            try {
                // The success toast shows the reward from the local config of the slot found
                // above, not an amount returned by the server.
                if (viewModel.cashRepository.claimDrinkTask()) {
                    ToastUtils.showShort("打卡成功，+${cup.mount}金币")
                    viewModel.loadAssetInfo()
                } else {
                    ToastUtils.showShort("打卡失败，请稍后重试")
                }
                viewModel.loadDrinkTaskStatus()
            } finally {
                claiming = false
            }
        }
    }

    override fun onDestroyView() {
        countdownJob?.cancel()
        countdownJob = null
    }

    private companion object {
        /** "HH:mm" 或 "HH:mm:ss" 在今天的时间戳 */
        fun millisOf(time: String): Long {
            // Expects at least an hour and a minute as integers; a missing or non-numeric part
            // throws. The date fields stay as today's, so 09:30 maps to today at 09:30:00.000.
            val parts = time.split(":").map { it.toInt() }
            return Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, parts[0])
                set(Calendar.MINUTE, parts[1])
                set(Calendar.SECOND, parts.getOrElse(2) { 0 })
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis
        }

        fun formatCountdown(millis: Long): String {
            val s = millis / 1000
            // Example: 3,725,000 ms gives 3725 s, shown as 01:02:05后开始.
            return String.format("%02d:%02d:%02d后开始", s / 3600, s / 60 % 60, s % 60)
        }
    }
}
