/*
 * Runnable that does width-dependent work chosen by field: 0 repositions the extra-earn progress
 * text from a ProgressState, and 1 or any other value sizes the six-column reward grid of the
 * withdraw or earn section from the RecyclerView's measured width.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import androidx.recyclerview.widget.RecyclerView
import cn.veldelor.lib_base.utils.ProgressViewUtil
import cn.veldelor.lib_base.utils.dp

class CashSectionPostTask(
    val section: CashSection,
    val payload: Any?,
    val field: Int,
) : Runnable {
    override fun run() {
        when (field) {
            0 -> {
                val extraSection = section as ListenExtraEarnSection
                val item = payload as ListenExtraEarnSection.ProgressState

                ProgressViewUtil.updateProgressTextPosition(
                    extraSection.binding.progressView,
                    extraSection.binding.clProgress,
                    item.currentProgress,
                    item.maxProgress
                )
            }
            1 -> {
                val withdrawSection = section as ListenCashWithdrawSection
                val container = payload as RecyclerView

                // 扣除 7 个 12dp 间距后均分为 6 列
                val itemMargin = 12.dp() * 7
                // Clamped at zero and guarded below, so an unmeasured width leaves the adapter
                // untouched. For example, a width of 1000 px with 12.dp() = 36 px gives 1000 - 252
                // = 748, so itemWidth is 124.
                val availableWidth = (container.width - itemMargin).coerceAtLeast(0)
                val itemWidth = availableWidth / 6
                if (itemWidth > 0) {
                    val adapter = withdrawSection.adapter
                    adapter.itemWidth = itemWidth
                    adapter.notifyDataSetChanged()
                }
                container.setPadding(
                    12.dp(),
                    container.getPaddingTop(),
                    12.dp(),
                    container.getPaddingBottom()
                )
            }
            else -> {
                val earnSection = section as ListenEarnSection
                val container = payload as RecyclerView

                val itemMargin = 12.dp() * 7
                // This branch sets the width and notifies the adapter whatever the result, after
                // updating the side padding to 12dp.
                val itemWidth = (container.width - itemMargin) / 6
                val adapter = earnSection.adapter
                adapter.itemWidth = itemWidth
                container.setPadding(
                    12.dp(),
                    container.getPaddingTop(),
                    12.dp(),
                    container.getPaddingBottom()
                )
                adapter.notifyDataSetChanged()
            }
        }
    }
}
