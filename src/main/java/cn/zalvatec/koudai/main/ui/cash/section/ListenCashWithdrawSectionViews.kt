/*
 * Lists the views the listen-for-cash section uses, so the section can be built from the cash page
 * binding or from any other holder that supplies these views.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.veldelor.lib_base.views.shape.view.ShapeTextView

/** ListenCashWithdrawSection 的 View 抽象接口（听书领现金卡片）。 */
interface ListenCashWithdrawSectionViews {
    val root: View
    val tvListenCashTitle: TextView
    val tvListenCashSubtitle: TextView
    val tvListenCashFloatBadge: ShapeTextView
    val tvListenCashAction: ShapeTextView
    val rvListenCashRewardList: RecyclerView
    val clListenCashWithdrawEntry: View
    val tvListenCashSavedHint: TextView
    val tvListenCashWithdrawEntry: TextView
}
