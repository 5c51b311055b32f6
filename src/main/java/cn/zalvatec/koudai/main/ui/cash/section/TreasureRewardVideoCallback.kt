/*
 * Video-button handler for the treasure reward dialog: it tracks the click with the given value,
 * dismisses the dialog, then launches a rewarded ad for the GOLD_COIN_REVIEW_BUTTON slot.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import cn.veldelor.lib_ad.config.AdSlotKey
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager
import cn.zalvatec.koudai.main.ui.cash.dialogs.TreasureChestRewardDialog
import cn.zalvatec.koudai.main.utils.track.WithdrawTracker

class TreasureRewardVideoCallback(
    val dialog: TreasureChestRewardDialog,
    val section: TreasureChestSection,
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        WithdrawTracker.trackClick("video", value)
        // Dismissed first, so the dialog is gone before the ad opens.
        dialog.dismiss()
        val adKey = AdSlotKey.GOLD_COIN_REVIEW_BUTTON.adKey
        RewardAdManager.launch(
            section.fragment.requireContext(),
            adKey,
            RewardAdManager.AdScene.OTHER,
            -1
        )
    }
}
