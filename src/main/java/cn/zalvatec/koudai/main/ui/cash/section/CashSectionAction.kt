/*
 * No-argument action whose field picks the work: 0 forwards a ListenCashRewardItem's id, amount,
 * ratio and min and max fen to the withdraw section's pending-claim callback, and any other value
 * releases the treasure section's reward dialog reference.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import cn.zalvatec.koudai.main.ui.cash.dialogs.TreasureChestRewardDialog
import cn.zalvatec.koudai.main.ui.cash.model.ListenCashRewardItem

class CashSectionAction(
    val section: CashSection,
    val payload: Any?,
    val field: Int,
) : () -> Unit {
    override fun invoke() {
        when (field) {
            0 -> {
                val withdrawSection = section as ListenCashWithdrawSection
                val item = payload as ListenCashRewardItem
                withdrawSection.callback.onListenCashPendingClaimClicked(
                    item.id,
                    item.amountYuan,
                    item.ratio,
                    item.minCashFen,
                    item.maxCashFen
                )
            }
            else -> {
                val treasureSection = section as TreasureChestSection
                val dialog = payload as TreasureChestRewardDialog
                // Clears only when the stored dialog is this same instance, so a newer dialog
                // stays referenced.
                if (treasureSection.rewardDialog === dialog) {
                    treasureSection.rewardDialog = null
                }
            }
        }
    }
}
