/*
 * Claim action for the treasure reward dialog: it tracks the click with field, then runs
 * treasureChestRewardFlow in the fragment's view lifecycle scope.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import androidx.lifecycle.lifecycleScope
import cn.zalvatec.koudai.main.ui.cash.dialogs.TreasureChestRewardDialog
import cn.zalvatec.koudai.main.utils.track.WithdrawTracker
import kotlinx.coroutines.launch

class TreasureClaimAction(
    val field: Int,
    val section: TreasureChestSection,
    val dialog: TreasureChestRewardDialog,
) : () -> Unit {
    override fun invoke() {
        WithdrawTracker.trackClick("claim", field)
        // Using the view lifecycle scope cancels the flow when the fragment's view is destroyed.
        section.fragment.viewLifecycleOwner.run {
            lifecycleScope
        }.launch {
            treasureChestRewardFlow(section, dialog)
        }
    }
}
