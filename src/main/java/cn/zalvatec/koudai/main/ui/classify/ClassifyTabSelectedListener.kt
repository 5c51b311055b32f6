/*
 * Restyles a tab's custom view whenever TabLayout reports a change of selection, finding the
 * binding by tab position in ClassifyFragment.tabBindings.
 */
package cn.zalvatec.koudai.main.ui.classify

import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import cn.zalvatec.koudai.R
import com.google.android.material.tabs.TabLayout

/** Styles ClassifyFragment's tabs: the selected one large, dark and with its indicator. */
class ClassifyTabSelectedListener(private val fragment: ClassifyFragment) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) = style(tab, true)

    override fun onTabUnselected(tab: TabLayout.Tab?) = style(tab, false)

    /**
     * Reselecting a tab keeps its current style.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {}

    private fun style(tab: TabLayout.Tab?, selected: Boolean) {
        // A null tab, or a position with no binding (for example after the bindings are cleared),
        // is ignored.
        val b = fragment.tabBindings.getOrNull(tab?.position ?: return) ?: return
        // The sizes are in dp, so they do not follow the user's font scale, and both states stay
        // bold.
        b.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (selected) 20f else 16f)
        b.titleText.setTextColor(b.root.context.getColor(if (selected) R.color.color_333333 else R.color.color_818181))
        b.titleText.typeface = Typeface.DEFAULT_BOLD
        b.indicatorView.visibility = if (selected) View.VISIBLE else View.GONE
    }
}
