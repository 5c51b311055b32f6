/*
 * Declares the views the listen-to-earn card needs, so a section can drive them without depending
 * on one binding; tvExtToEarn may be null.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.veldelor.lib_base.views.shape.view.ShapeTextView

/** ListenEarnSection 的 View 抽象接口（听书赚金币卡片）。 */
interface ListenEarnSectionViews {
    /** 额外奖励入口，部分布局没有 */
    val tvExtToEarn: ShapeTextView?
    val tvGoListen: ShapeTextView
    val rvRewardList: RecyclerView
    val tvEarnDesc: TextView
}
