/*
 * Sets up every screen in a single onCreate. In order: edge-to-edge drawing, the subclass's
 * binding set as content, optional system-bar padding on the root, the view model, the three init
 * hooks, and finally a posted insets request.
 */
package cn.veldelor.lib_base.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModel
import androidx.viewbinding.ViewBinding

/**
 * Screens draw edge to edge: the content is padded by the system bars unless
 * [shouldApplySystemBarsPadding] is false (the screen then pads its own top bar).
 * onCreate runs initView, initData, initObserver in that order.
 */
abstract class BaseActivity<VB : ViewBinding, VM : ViewModel> : AppCompatActivity() {

    /**
     * Both are set in onCreate; reading either one before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: VB
    lateinit var viewModel: VM

    abstract fun getViewBinding(): VB

    abstract fun createViewModel(): VM

    open fun shouldApplySystemBarsPadding(): Boolean = true

    open fun initView() {}

    open fun initData() {}

    open fun initObserver() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        binding = getViewBinding()
        setContentView(binding.root)
        if (shouldApplySystemBarsPadding()) {
            ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
                val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                // This padding replaces any padding the root's layout gave it.
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                // The insets are returned unconsumed, so child views still receive them.
                insets
            }
        }
        // Created before the hooks run, so initView can already use both binding and viewModel.
        viewModel = createViewModel()
        initView()
        initData()
        initObserver()
        // Insets set before the first layout can be missed; ask again once the content is attached.
        binding.root.post { requestInsetsOnCreate(this) }
    }

    /** true: dark status-bar text (for light backgrounds); false: light text. */
    fun setStatusBarTextColor(dark: Boolean) {
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = dark
    }

    companion object {
        @JvmStatic
        fun requestInsetsOnCreate(activity: BaseActivity<*, *>) {
            // The posted task can run after the screen has been destroyed, so it skips that case.
            if (!activity.isDestroyed) ViewCompat.requestApplyInsets(activity.binding.root)
        }
    }
}
