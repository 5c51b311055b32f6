/*
 * Checks BaseActivity's setup order and its system-bar padding under Robolectric. A test activity
 * records its init hooks, window insets are dispatched by hand to the binding's root, and the
 * root's padding is read back. A subclass that turns the padding off must keep the root unpadded.
 */
package cn.veldelor.lib_base.ui

import android.app.Application
import android.view.View
import android.widget.FrameLayout
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModel
import androidx.viewbinding.ViewBinding
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BaseActivityTest {

    /**
     * A minimal ViewBinding around a FrameLayout, so the activity needs no layout resource.
     */
    class Binding(private val root: FrameLayout) : ViewBinding {
        override fun getRoot(): View = root
    }

    open class PaddedActivity : BaseActivity<Binding, ViewModel>() {
        /**
         * Records the order in which BaseActivity calls the three init hooks.
         */
        val calls = mutableListOf<String>()
        override fun getViewBinding() = Binding(FrameLayout(this))
        override fun createViewModel() = object : ViewModel() {}
        override fun initView() { calls += "view" }
        override fun initData() { calls += "data" }
        override fun initObserver() { calls += "observer" }
    }

    class SelfPaddingActivity : PaddedActivity() {
        override fun shouldApplySystemBarsPadding() = false
    }

    /**
     * Dispatches system-bar insets of 48 px top and 24 px bottom to the root and returns its top
     * padding. A result of 48 means the insets were applied as padding, and 0 means they were not.
     */
    private fun topPaddingAfterInsets(activity: BaseActivity<*, *>): Int {
        val insets = WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 48, 0, 24)).build()
        ViewCompat.dispatchApplyWindowInsets(activity.binding.root, insets)
        return activity.binding.root.paddingTop
    }

    @Test
    fun contentIsPaddedBySystemBarsOnlyWhenTheScreenAsks() {
        // setup() takes the activity through create, start and resume, so all three hooks have run
        // by the time calls is read.
        val padded = Robolectric.buildActivity(PaddedActivity::class.java).setup().get()
        assertEquals(listOf("view", "data", "observer"), padded.calls)
        assertEquals(48, topPaddingAfterInsets(padded))
        assertEquals(24, padded.binding.root.paddingBottom)

        val selfPadding = Robolectric.buildActivity(SelfPaddingActivity::class.java).setup().get()
        assertEquals(0, topPaddingAfterInsets(selfPadding))
    }
}
