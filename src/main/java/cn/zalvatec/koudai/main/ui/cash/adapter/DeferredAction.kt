/*
 * Runs one of two deferred computations chosen by an integer kind. Kind 0 treats the target as a
 * progress view holder and sets its progress bar width from the position value. Kind 1 treats the
 * target as a list and reports whether the position is a valid index. Any other kind does nothing
 * and returns Unit.
 */
package cn.zalvatec.koudai.main.ui.cash.adapter

import androidx.core.view.isVisible

class DeferredAction(val position: Int, val kind: Int, val target: Any?) : () -> Any? {
    constructor(position: Int, sources: List<*>) : this(position, KIND_PRESENT, sources)

    override fun invoke(): Any? {
        return when (kind) {
            KIND_PROGRESS_WIDTH -> {
                // 根据进度值调整进度条宽度
                val holder = target as ContinuousListenProgressAdapter.ProgressViewHolder
                val totalWidth = holder.binding.clRewardBubble.width
                var gapWidth = 0
                if (holder.binding.spaceBubbleGap.isVisible) {
                    gapWidth = holder.binding.spaceBubbleGap.width
                    if (gapWidth <= 0) {
                        gapWidth = holder.binding.spaceBubbleGap.layoutParams.width
                    }
                }
                // Before the line is measured, its width is estimated as the gap plus the bubble
                // width.
                val lineWidth = holder.binding.vLineBg.width.takeIf { it > 0 } ?: (gapWidth + totalWidth)

                var rawBarWidth = 0
                // At 100 or more with a positive line width, the bar spans the line. Otherwise, at
                // 50 or more with a positive bubble width, it spans half the bubble: a 300 px
                // bubble gives 150. Every other case leaves it at 0.
                when {
                    position >= 100 && lineWidth > 0 -> rawBarWidth = lineWidth
                    position >= 50 && totalWidth > 0 -> rawBarWidth = totalWidth / 2
                }

                val progressBar = holder.binding.vLineProgress
                val lp = progressBar.layoutParams
                lp.width = rawBarWidth
                progressBar.layoutParams = lp
                Unit
            }
            KIND_PRESENT -> {
                val sources = target as List<*>
                // This is true only when position is at or before the last index. For an empty list
                // lastIndex is -1, so it is false.
                position <= sources.lastIndex
            }
            else -> {
                Unit
            }
        }
    }
    companion object {
        private const val KIND_PROGRESS_WIDTH = 0
        private const val KIND_PRESENT = 1
    }
}
