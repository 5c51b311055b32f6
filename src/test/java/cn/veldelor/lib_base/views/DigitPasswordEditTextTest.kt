/*
 * Feeds whole entries to DigitPasswordEditText in each PasswordMode, with 1234 as the saved
 * password. It checks which PasswordCallback method each entry triggers, collecting the events in
 * order.
 */
package cn.veldelor.lib_base.views

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A full entry is checked against the saved password as the mode asks (as PasswordInputDialog uses it). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DigitPasswordEditTextTest {

    @Test
    fun fullEntryIsCheckedByMode() {
        val events = mutableListOf<String>()
        val edit = DigitPasswordEditText(RuntimeEnvironment.getApplication()).apply {
            setSavedPassword("1234")
            setPasswordCallback(object : PasswordCallback {
                override fun onPasswordVerified(success: Boolean) { events += "verified $success" }
                override fun onPasswordMismatch() { events += "mismatch" }
                override fun onFirstPasswordSet(password: String) { events += "first $password" }
            })
        }
        edit.setPasswordMode(PasswordMode.VERIFY)
        // Three digits against the four-digit saved password give no event, as the expected list
        // shows.
        edit.setText("123")
        edit.setText("1235")
        edit.clearInput()
        edit.setText("1234")
        edit.setPasswordMode(PasswordMode.CONFIRM_SET)
        // CONFIRM_SET compares the entry with the saved 1234, so 4321 reports a mismatch.
        edit.setText("4321")
        edit.setPasswordMode(PasswordMode.FIRST_SET)
        // The expected list shows this six-digit text reaching onFirstPasswordSet as 1234, so only
        // four digits are kept.
        edit.setText("123456")
        assertEquals(listOf("verified false", "verified true", "mismatch", "first 1234"), events)
    }
}
