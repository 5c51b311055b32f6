/*
 * Shows each of the two styles of WithdrawalResultDialog in a real fragment host and checks that
 * the card's rows lie one under another. Native graphics mode is on, so views are measured and
 * laid out with real sizes. shown() hosts the dialog and flushes its start, and assertStacked()
 * compares the bounds of each pair of neighbouring rows. The single test runs the failure card
 * first and then the success card.
 */
package cn.zalvatec.koudai.main.ui.earnings.dialogs

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Both styles of the result card stack their rows as the dialog's code describes, none drawn over another. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WithdrawalResultDialogTest {

    /**
     * Hosts the dialog in a set-up FragmentActivity with an AppCompat theme, then idles the main
     * looper so the queued show transaction runs before the caller reads the binding.
     */
    private fun shown(dialog: WithdrawalResultDialog): WithdrawalResultDialog {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        dialog.show(host.supportFragmentManager, "result")
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    private fun name(view: View) = view.resources.getResourceEntryName(view.id)

    /**
     * For rows a, b, c it checks the pairs (a, b) and (b, c). Each upper row must have a non-zero
     * height and end no lower than the next row starts, and a failure message names both views by
     * their resource entry names.
     */
    private fun assertStacked(vararg rows: View) = rows.toList().zipWithNext { upper, lower ->
        assertTrue("${name(upper)} above ${name(lower)}", upper.height > 0 && upper.bottom <= lower.top)
    }

    @Test
    fun failureAndSuccessCardsStackTheirRows() {
        with(shown(WithdrawalResultDialog.newFailureInstance(cardTitle = "提现失败")).binding) {
            assertStacked(tvCardTitle, viewDivider, llCardAmount, tvCardTip)
            // tagMax is not part of the stacked chain; it only has to start above the divider.
            assertTrue(tagMax.top < viewDivider.top)
        }
        with(shown(WithdrawalResultDialog.newSuccessInstance()).binding) {
            assertStacked(llCardAmount, viewDivider, tvCardWithdrawInfo)
            assertTrue(tvCardTitle.bottom <= viewDivider.top)
        }
    }
}
