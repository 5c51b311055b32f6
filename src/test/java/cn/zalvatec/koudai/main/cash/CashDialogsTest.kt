/*
 * Robolectric tests of the cash tab's reward dialogs, showing them on a FragmentActivity and
 * checking what survives the activity being recreated or sent to the background and brought back.
 * Each test reads the views of the dialog the fragment manager holds under a tag, so after
 * recreation it checks the restored instance rather than the one it created.
 */
package cn.zalvatec.koudai.main.cash

import android.app.Application
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import cn.veldelor.lib_base.utils.dp
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.main.ui.ad.AdTestSupport
import cn.zalvatec.koudai.main.ui.cash.dialogs.ConvertCashResultDialog
import cn.zalvatec.koudai.main.ui.cash.dialogs.ListenCashPendingDialog
import cn.zalvatec.koudai.main.ui.cash.dialogs.WatchVideoEarnDialog
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The cash tab's reward dialogs as Android keeps them: recreated with their page, and brought back from the background. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CashDialogsTest {
    /**
     * One controller per test; after recreate, page.get() returns the new activity, which is why
     * text looks fragments up again each time.
     */
    private val page = Robolectric.buildActivity(FragmentActivity::class.java)

    @Before
    fun setUp() {
        AdTestSupport.initApp()
        // The theme is set on the activity once setup has run, before any dialog inflates its
        // views.
        page.setup().get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
    }

    /**
     * Runs every task queued on the main looper, so the fragment transactions that show() queues
     * have finished.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Finds the dialog by tag in the current activity's fragment manager and reads a TextView's
     * text from its view.
     */
    private fun text(tag: String, id: Int) =
        (page.get().supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun aRecreatedDialogShowsTheAmountItWasOpenedWith() {
        ConvertCashResultDialog.newSuccessInstance(1234).show(page.get().supportFragmentManager, "convert")
        WatchVideoEarnDialog.newInstance(300).show(page.get().supportFragmentManager, "earn")
        idle()
        // Destroys the activity and builds a new one; the dialogs are restored by the fragment
        // manager, so the amounts shown must come from what they were created with.
        page.recreate()
        idle()
        // The amount 1234 given to the success dialog is shown as "12.34", that is, divided by 100
        // with two decimals.
        assertEquals("12.34", text("convert", R.id.tvCount))
        assertEquals("300", text("earn", R.id.tvMainAmount))
    }

    @Test
    fun thePendingDialogStays40dpUpWhenTheAppComesBack() {
        val dialog = ListenCashPendingDialog.newInstance("0.30")
        dialog.show(page.get().supportFragmentManager, "pending")
        idle()
        // Two full background and foreground cycles; the check below needs the offset to still be
        // right after the second return.
        repeat(2) { page.pause().stop().restart().start().resume() }
        idle()
        // A window y of -40dp puts the dialog 40dp above the place it would otherwise take.
        assertEquals(-40.dp(), dialog.dialog!!.window!!.attributes.y)
    }
}
