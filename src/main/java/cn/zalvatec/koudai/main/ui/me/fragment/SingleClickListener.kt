/*
 * Debounces a view's clicks before handing them to the wrapped listener, timing them by the
 * last-click time stored on the view.
 */
package cn.zalvatec.koudai.main.ui.me.fragment

import android.view.View
import cn.veldelor.lib_base.utils.lastClickTime

/**
 * Passes a click on only when at least [delayTime] ms have passed since the last click on the view.
 */
class SingleClickListener(
    private val clickListener: View.OnClickListener,
    private val delayTime: Long = 500L
) : View.OnClickListener {
    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        if (now - v.lastClickTime >= delayTime) clickListener.onClick(v)
        // Renewed even when the click was dropped, so with the 500 ms default, taps 300 ms apart
        // keep being dropped.
        v.lastClickTime = now
    }
}
