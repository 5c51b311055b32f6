/*
 * Observer that stores each drink-task status on the section, shows the last config's mount,
 * renders the status, and restarts the countdown coroutine only while some reward is unclaimed.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import cn.zalvatec.koudai.main.ui.cash.model.DrinkTaskStatus
import kotlinx.coroutines.launch

class DrinkStatusObserver(
    val section: DrinkWaterSection,
) : Observer<DrinkTaskStatus?> {
    override fun onChanged(
        it: DrinkTaskStatus?,
    ) {
        section.latestStatus = it
        it?.configList?.lastOrNull()?.let { config ->
            // 显示最后一档配置的数量
            section.binding.tvDrinkWaterCoinCount.text = config.mount.toString()
        }
        section.renderStatus(it)

        // The old countdown is always cancelled first, so at most one runs, and a null or empty
        // status leaves none running.
        section.countdownJob?.cancel(); section.countdownJob = null
        val config = it
        if (config != null && config.configList.isNotEmpty()) {
            // A null claimed flag counts as unclaimed.
            val allClaimed = config.configList.all { it2 -> it2.claimed == true }
            if (!allClaimed) {
                // 有未领取奖励 → 启动倒计时更新
                section.countdownJob = section.fragment.viewLifecycleOwner.lifecycleScope.launch {
                    section.startCountdownUpdate()
                }
            }
        }
    }
}
