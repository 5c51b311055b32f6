/*
 * Lookup that returns one view from rootView, chosen by field from 0 to 5, with any other value
 * meaning tvHighestCoin.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.veldelor.lib_base.views.shape.view.ShapeTextView
import cn.zalvatec.koudai.R

class RootViewFinder(
    val rootView: View,
    val field: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (field) {
            // Only this case returns null when the view is missing; every other case throws
            // IllegalStateException naming the id.
            0 -> rootView.findViewById<ShapeTextView>(R.id.tvExtToEarn)
            // The search runs on each invoke, so the result reflects rootView's current hierarchy.
            1 -> rootView.findViewById<ShapeTextView>(R.id.tvGoListen)
                ?: throw IllegalStateException("tvGoListen not found")
            2 -> rootView.findViewById<RecyclerView>(R.id.rvRewardList)
                ?: throw IllegalStateException("rvRewardList not found")
            3 -> rootView.findViewById<TextView>(R.id.tvEarnDesc)
                ?: throw IllegalStateException("tvEarnDesc not found")
            4 -> rootView.findViewById<ShapeTextView>(R.id.tvLook)
                ?: throw IllegalStateException("tvLook not found")
            5 -> rootView.findViewById<TextView>(R.id.tvVideoEarnDesc)
                ?: throw IllegalStateException("tvVideoEarnDesc not found")
            else -> rootView.findViewById<TextView>(R.id.tvHighestCoin)
                ?: throw IllegalStateException("tvHighestCoin not found")
        }
    }
}
