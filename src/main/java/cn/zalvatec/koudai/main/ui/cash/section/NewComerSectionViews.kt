/*
 * Exposes, as read-only properties, the title and look labels, a container view, four face text
 * fields and a bottom shape layout used by a newcomer section.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import android.view.View
import android.widget.TextView
import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout
import cn.veldelor.lib_base.views.shape.view.ShapeTextView

interface NewComerSectionViews {
    val tvNewComerTitle: ShapeTextView
    val tvNewComerLook: ShapeTextView
    val llNewComer: View
    val tvNewComerFaceTitle: TextView
    val tvNewComerFaceTime: TextView
    val tvNewComerFaceContent: TextView
    val tvNewComerFace: TextView
    val clNewComerBottom: ShapeConstraintLayout
}
