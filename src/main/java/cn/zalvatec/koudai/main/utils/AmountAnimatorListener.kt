/*
 * Animator listener for the coin count: its start makes the helper's amount view visible, and its
 * end snaps the view to the final value.
 */
package cn.zalvatec.koudai.main.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class AmountAnimatorListener(
    private val helper: ConvertCashFloatingHelper,
    private val endAmount: Int,
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        helper.coinAmountView?.text = "+${endAmount}"
        // Keeps the helper's recorded amount matching the text just shown.
        helper.displayedCoinAmount = endAmount
    }
    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        helper.coinAmountView?.visibility = View.VISIBLE
    }
}
