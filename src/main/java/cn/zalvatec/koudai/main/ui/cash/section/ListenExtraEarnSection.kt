/*
 * Drives the cash page's extra-listening earn card. It sums the coins stored by each reward config
 * whose "reward_<durationSeconds>" id is claimed, caps the total at 3000, and shows it on a
 * progress bar, a highlighted description and a button. setup wires the button first. update
 * recomputes off the main thread and posts the results back, setExtraListenerClaimed refreshes at
 * once after the extra reward is taken, and onDestroyView cancels pending work. All paths end in
 * computeProgressState and applyProgressState, which choose between the player, a reward ad, or a
 * disabled button.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import android.graphics.Color
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import cn.veldelor.lib_ad.config.AdSlotKey
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.TextColorUtil
import cn.veldelor.lib_base.utils.UserManager
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.FragmentCashBinding
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager
import cn.zalvatec.koudai.main.ui.cash.config.RewardClaimManager
import cn.zalvatec.koudai.main.ui.cash.config.RewardConfigManager
import cn.zalvatec.koudai.main.ui.cash.model.RewardConfig
import cn.zalvatec.koudai.main.ui.cash.vm.CashViewModel
import cn.zalvatec.koudai.main.utils.PlayerNavigationHelper
import cn.zalvatec.koudai.main.utils.track.WithdrawTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ListenExtraEarnSection(
    private val fragment: Fragment,
    internal val binding: FragmentCashBinding,
    cashViewModel: CashViewModel,
    private val navigateToHome: () -> Unit
) : CashSection {

    data class ProgressState(
        val currentProgress: Int,
        val maxProgress: Int,
        val buttonText: String
    )

    data class EarnTextState(
        val text: String,
        val highlightTargets: Array<String>
    )

    private val highlightColor = Color.parseColor("#FF9500")
    private val defaultTextColor = ContextUtil.requireContext().getColor(R.color.color_818181)
    /**
     * Holds only the most recently launched update coroutine so onDestroyView can cancel it.
     */
    private var updateJob: Job? = null

    fun setup() {
        // Starts the card at 0 of 3000 until an update or claim refresh supplies real totals.
        binding.progressView.setProgress(0, 3000)
        binding.tvEarnExtProgress.text = "0/3000"
        binding.clGoToEarn.singleClick(500L) {
            // Recomputed at click time from today's claimed ids rather than from the last
            // displayed state; e.g. claimed configs storing 1200 and 2000 sum to 3200, capped to
            // 3000, which takes the ad branch.
            val readyCoins =
                RewardConfigManager.getRewardConfigs().filter { config ->
                    RewardClaimManager.getTodayClaimedIds()
                        .contains("reward_${config.durationSeconds}")
                }.sumOf { config ->
                    config.extraStoredCoins
                }.coerceAtMost(3000)
            if (readyCoins >= 3000) {
                WithdrawTracker.trackClick("audiobook_extra")
                // Not logged in: send the user home instead of showing the reward ad
                if (!UserManager.isLoggedIn()) {
                    navigateToHome()
                    return@singleClick
                }
                // Full and logged in: open the reward ad for this slot with 3000 as the amount.
                RewardAdManager.launch(
                    fragment.requireContext(),
                    AdSlotKey.LISTEN_EXTRA.adKey,
                    RewardAdManager.AdScene.OTHER,
                    3000
                )
            } else {
                WithdrawTracker.trackClick("audiobook_extra")
                // Below 3000 the button sends the user to the player to keep listening.
                PlayerNavigationHelper.navigateToPlayerPage(fragment, false)
            }
        }
    }

    fun update(totalPlaybackTime: Long, isClaimed: Boolean) {
        updateJob =
            fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
                val rewardConfigs = RewardConfigManager.getRewardConfigs()
                val claimedIds = RewardConfigManager.currentClaimedIds()
                val totalReward = rewardConfigs.filter { config ->
                    claimedIds.contains("reward_${config.durationSeconds}")
                }.sumOf { config ->
                    config.extraStoredCoins
                }
                // Playback seconds are truncated to Int for the lookup; a null result is handled
                // below with zero targets.
                val nextConfigInfo =
                    RewardProgressHelper.findNextConfigInfo(rewardConfigs, totalPlaybackTime.toInt())

                val earnText =
                    "已攒${if (totalReward > 3000) 3000 else totalReward}金币，存满3000看视频可领"
                val earnTextState = if (nextConfigInfo != null) {
                    // Seconds still missing to reach the next config, floored at 0; e.g. duration
                    // 600 with 450 played gives 150.
                    val extraTime =
                        (nextConfigInfo.config.durationSeconds - totalPlaybackTime.toInt()).coerceAtLeast(
                            0
                        )
                    RewardProgressHelper.formatRemainingTime(extraTime)
                    EarnTextState(
                        text = earnText,
                        highlightTargets = arrayOf(
                            totalReward.toString(),
                            extraTime.toString(),
                            nextConfigInfo.config.extraStoredCoins.toString()
                        )
                    )
                } else {
                    EarnTextState(
                        text = earnText,
                        highlightTargets = arrayOf(totalReward.toString(), "0", "0")
                    )
                }

                val progressState = computeProgressState(claimedIds, rewardConfigs)

                // View writes happen only after switching back to the main thread.
                withContext(Dispatchers.Main) {
                    TextColorUtil.highlightNumbersAndKeywords(
                        binding.tvEarnExtDesc,
                        earnTextState.text,
                        earnTextState.highlightTargets,
                        highlightColor,
                        defaultTextColor
                    )
                    applyProgressState(progressState, isClaimed)
                }
            }
    }

    fun setExtraListenerClaimed() {
        // Marked first so the isClaimed check in applyProgressState already sees it; the refresh
        // touches views directly, so callers must be on the main thread.
        RewardClaimManager.markAsClaimed("listen_extra")
        val rewardConfigs = RewardConfigManager.getRewardConfigs()
        applyProgressState(computeProgressState(RewardConfigManager.currentClaimedIds(), rewardConfigs), isExtraClaimed = true)
    }

    override fun onDestroyView() {
        // Stops a pending update from writing to views after they are destroyed.
        updateJob?.cancel()
        updateJob = null
    }

    fun applyProgressState(state: ProgressState, isExtraClaimed: Boolean) {
        binding.progressView.setProgress(state.currentProgress, state.maxProgress)
        binding.progressView.post {
            binding.tvEarnExtProgress.text =
                "${state.currentProgress}/${state.maxProgress}"
        }
        binding.tvEarnExtProgress.text = "${state.currentProgress}/${state.maxProgress}"
        // Enabled while progress is under 3000, or while the extra reward is unclaimed both in the
        // manager and in the flag; e.g. 3000 with isExtraClaimed true disables it, while 2500
        // stays enabled even if claimed.
        if ((!RewardClaimManager.isClaimed("listen_extra") && !isExtraClaimed) || state.currentProgress < 3000) {
            binding.clGoToEarn.isEnabled = true
            binding.tvExtToEarn.alpha = 1f
            binding.tvExtToEarn.text = state.buttonText
        } else {
            // Full and claimed: show the tomorrow label, disable and dim the button, and replace
            // the description with the claimed total.
            binding.tvExtToEarn.text = "明日继续"
            binding.clGoToEarn.isEnabled = false
            binding.tvExtToEarn.alpha = 0.5f
            binding.tvEarnExtDesc.text ="已领取3000金币"
        }
    }

    private fun computeProgressState(
        claimedIds: Collection<String>,
        rewardConfigs: List<RewardConfig>
    ): ProgressState {
        // Same claimed-config sum as the click handler, capped so progress never exceeds the 3000
        // maximum; reaching it switches the label to the claim text.
        val totalReward = rewardConfigs.filter { config ->
            claimedIds.contains("reward_${config.durationSeconds}")
        }.sumOf { config ->
            config.extraStoredCoins
        }.coerceAtMost(3000)
        val buttonText = if (totalReward >= 3000) "去领取" else "去听书"
        return ProgressState(totalReward, 3000, buttonText)
    }

    companion object
}
