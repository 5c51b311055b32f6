/*
 * Adds a draggable debug button to an activity's decor view, except on the debug page itself. The
 * button carries a tag, and the posted add checks for that tag first, so calling this several
 * times on one page leaves a single button.
 */
package cn.zalvatec.koudai.main.utils.track

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * Debug 悬浮按钮：在 [activity] 上挂一个可拖动的「埋点」按钮（每页一个），点击打开 [TrackerDebugActivity]。
 */
fun TrackerDebugOverlay.attachButton(activity: Activity) {
    if (activity is TrackerDebugActivity) return
    val parent = activity.window.decorView as? ViewGroup ?: return
    val button = TextView(activity).apply {
        tag = "kdct_tracker_debug_btn"
        text = "埋点"
        setTextColor(Color.WHITE)
        setBackgroundColor(0x99000000.toInt())
        setPadding(24, 12, 24, 12)
        // The Ref objects hold the drag state across touch events for
        // DraggableOverlayTouchListener; the scaled touch slop is the distance used to tell a drag
        // from a tap.
        setOnTouchListener(DraggableOverlayTouchListener(Ref.FloatRef(), Ref.FloatRef(), Ref.FloatRef(), Ref.FloatRef(),
            Ref.BooleanRef(), ViewConfiguration.get(activity).scaledTouchSlop, TrackerActionFunction(activity, 2)))
    }
    val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
        Gravity.END or Gravity.CENTER_VERTICAL)
    parent.post {
        if (parent.findViewWithTag<View>("kdct_tracker_debug_btn") == null) parent.addView(button, params)
    }
}
