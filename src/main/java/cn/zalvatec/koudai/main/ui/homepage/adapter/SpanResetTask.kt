/*
 * Runs as a deferred task that moves one staggered-grid item into the left or right span,
 * depending on its variant. It hands the span change to the adapter's applySpanIndex. It then
 * writes the layout params back so the view lays out again. For example, variant 2 ends in span 1.
 */
package cn.zalvatec.koudai.main.ui.homepage.adapter

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SpanResetTask(
    val holder: BaseViewHolder,
    val adapter: RecommendAdapter,
    val variant: Int
) : Runnable {
    override fun run() {
        // Variants 0, 1 and 4 pin the item to the first span, all others to the second
        when (variant) {
            0, 1, 4 -> {
                val lp = holder.itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams
                // The item is skipped if its params are not staggered-grid params or if it already
                // sits in the target span.
                if (lp != null && lp.spanIndex != 0) {
                    // Clearing full-span keeps the item to a single column before its span is set.
                    lp.isFullSpan = false
                    adapter.applySpanIndex(lp, 0)
                    holder.itemView.layoutParams = lp
                }
            }
            else -> {
                val lp = holder.itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams
                if (lp != null && lp.spanIndex != 1) {
                    lp.isFullSpan = false
                    adapter.applySpanIndex(lp, 1)
                    holder.itemView.layoutParams = lp
                }
            }
        }
    }
}
