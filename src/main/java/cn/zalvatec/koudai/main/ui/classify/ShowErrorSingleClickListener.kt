/*
 * Debounces taps on the error text with a timestamp stored on the view, and reloads the content
 * fragment once enough time has passed.
 */
package cn.zalvatec.koudai.main.ui.classify

import android.view.View
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime

/** A tap on ClassifyContentFragment's error text loads the page again; taps closer than [delayTime] ms count once. */
class ShowErrorSingleClickListener(
    private val targetView: View,
    private val delayTime: Long,
    private val fragment: ClassifyContentFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        if (now - getLastClickTime(targetView) >= delayTime) fragment.loadContent()
        // The time is stored even for ignored taps. With delayTime 500 and an older stored time,
        // taps at 0, 400 and 800 ms load only once, because each gap is under 500.
        setLastClickTime(targetView, now)
    }
}
