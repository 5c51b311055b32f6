/*
 * Routes a view click by the action code fixed at construction, passing the clicked view to
 * MyEarningsActivity handlers.
 */
package cn.zalvatec.koudai.main.ui.earnings

import android.view.View
import cn.zalvatec.tracker.Tracker

class EarningsClickListener(val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                MyEarningsActivity.showRiskBlockedDialog2(view)
            }

            1 -> {
                MyEarningsActivity.onSecondaryClick(view)
            }

            else -> {
                // Any action other than 0 and 1 only logs this click event.
                Tracker.trackClick("login", "agree_popup_abandon")
            }
        }
    }
}
