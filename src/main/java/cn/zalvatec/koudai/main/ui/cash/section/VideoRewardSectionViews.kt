package cn.zalvatec.koudai.main.ui.cash.section

import android.widget.TextView
import cn.veldelor.lib_base.views.shape.view.ShapeTextView

/**
 * VideoRewardSection 的 View 抽象接口。
 *
 * - Section 仅通过接口访问 View，不直接持有 FragmentCashBinding 引用；
 * - 状态由 [VideoRewardSection.render] 渲染。
 */
interface VideoRewardSectionViews {
    /** 视频文案（顶部一行） */
    val tvVideoEarnDesc: TextView

    /** "最高X" 子文案 */
    val tvHighestCoin: TextView

    /** "看视频"按钮（置灰 + 明日再来 / 可点击） */
    val tvLook: ShapeTextView
}
