/*
 * Applies the per-item width to the dialog's chest adapter once the list has a width.
 */
package cn.zalvatec.koudai.main.ui.cash.dialogs

import androidx.recyclerview.widget.RecyclerView

// 按 Item 数量均分 RecyclerView 宽度
class TreasureChestWidthRunnable(
    private val recyclerView: RecyclerView,
    private val dialog: TreasureChestRewardDialog
) : Runnable {
    override fun run() {
        val width = recyclerView.width
        // Counting at least 1 item avoids division by zero; 1000 px over 3 items gives 333.
        val totalItems = (dialog.treasureChestAdapter?.itemCount ?: 0).coerceAtLeast(1)
        val itemWidth = width / totalItems
        if (width > 0) {
            dialog.treasureChestAdapter?.setItemWidth(itemWidth)
        }
    }
}
