/*
 * Slides a label view horizontally so its centre sits over the current progress point of a bar,
 * clamped so the label stays within the bar's span. The time-based variant converts milliseconds
 * to whole seconds and delegates. Widths and lefts are read from the laid-out views, so results
 * only make sense after both have been measured.
 */
package cn.veldelor.lib_base.utils

import android.view.View
import kotlin.ranges.coerceIn

/**
 * 进度条通用工具类
 * 用于处理进度条位置更新等通用功能
 */
object ProgressViewUtil {
    
    /**
     * 根据当前进度计算并更新进度文本容器的位置
     *
     * @param progressView 进度条View
     * @param progressTextContainer 进度文本容器
     * @param currentProgress 当前进度值
     * @param maxProgress 最大进度值
     */
    fun updateProgressTextPosition(
        progressView: View,
        progressTextContainer: View,
        currentProgress: Int,
        maxProgress: Int
    ) {
        // A zero or negative max would divide by zero or invert the ratio, so the label is left
        // where it is.
        if (maxProgress <= 0) return

        val progressViewWidth = progressView.width
        val containerWidth = progressTextContainer.width
        val progressViewLeft = progressView.left
        val containerLeft = progressTextContainer.left

        // 进度条总宽度
        val progressBarWidth = progressViewWidth.toFloat()

        // 当前进度占总宽度的百分比
        val progressRatio = currentProgress.toFloat() / maxProgress.toFloat()

        // 当前进度应该对应的位置（相对于进度条起始位置）
        val currentProgressPositionInView = progressRatio * progressBarWidth

        // 进度文本容器层的宽度
        val containerRelativeWidth = containerWidth.toFloat()

        // 当前进度文本容器层应当处于的位置
        val targetContainerPosition = currentProgressPositionInView - (containerRelativeWidth / 2)

        // 进度文本容器层相对于进度条的偏移量
        val containerOffsetFromProgressBar = (containerLeft - progressViewLeft).toFloat()

        // 计算translationX
        val translationX = targetContainerPosition - containerOffsetFromProgressBar

        // 限制translationX在合理范围内（不能超出进度条）
        val minTranslationX = -containerOffsetFromProgressBar
        // Example: a bar 200 wide, a label 40 wide whose left is 10 past the bar's left, and
        // progress 50/100 give target 80 and translationX 70, inside the range -10 to 150.
        val maxTranslationX = progressBarWidth - containerRelativeWidth - containerOffsetFromProgressBar

        val finalTranslationX = translationX.coerceIn(minTranslationX, maxTranslationX)

        progressTextContainer.translationX = finalTranslationX
    }

    /**
     * 根据播放时间更新进度文本容器的位置
     *
     * @param progressView 进度条View
     * @param progressTextContainer 进度文本容器
     * @param currentPositionMs 当前播放位置(毫秒)
     * @param durationMs 总时长(毫秒)
     */
    fun updateProgressTextPositionByTime(
        progressView: View,
        progressTextContainer: View,
        currentPositionMs: Long,
        durationMs: Long
    ) {
        if (durationMs <= 0) return

        // 将毫秒转换为秒，转换为整数进行运算
        val currentSeconds = (currentPositionMs / 1000).toInt()
        // Integer division drops sub-second parts; a duration under 1000 ms gives totalSeconds 0,
        // which the delegate ignores.
        val totalSeconds = (durationMs / 1000).toInt()

        updateProgressTextPosition(progressView, progressTextContainer, currentSeconds, totalSeconds)
    }
}
