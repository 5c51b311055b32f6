/*
 * Watches raw touches without consuming them: both branches return false, so the view still does
 * its own scrolling and clicks. For ClassifyContentFragment it tracks an upward pull that starts
 * while isAtTop holds, keeps the start y and the distance in the fragment's drag fields, and calls
 * finishDrag on release. When the list is not at the top, it realigns the header instead. For
 * FeedbackActivity (any other index), it stops nestedScrollView from intercepting the gesture from
 * down until up or cancel.
 */
package cn.zalvatec.koudai.main.ui.classify

import android.view.MotionEvent
import android.view.View
import cn.zalvatec.koudai.main.ui.me.activity.FeedbackActivity

// Touch listener shared by ClassifyContentFragment (index 0) and FeedbackActivity.
class ClassifyTouchHandler(
    val target: Any?,
    val index: Int
) : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (index) {
            0 -> {
                val fragment = target as ClassifyContentFragment
                when (event.action) {
                    // Action 0 is ACTION_DOWN. Tracking starts only when the list is at the top,
                    // with the offset reset to zero.
                    0 -> {
                        if (!fragment.isAtTop()) {
                            fragment.alignHeader()
                        } else {
                            val y = event.y
                            fragment.dragTracking = true
                            fragment.dragStartY = y
                            fragment.dragOffset = 0.0f
                        }
                    }
                    // Action 1 (ACTION_UP) and action 3 (ACTION_CANCEL) end a tracked drag once.
                    // finishDrag is skipped when no drag was started.
                    1, 3 -> {
                        if (fragment.dragTracking) {
                            fragment.dragTracking = false
                            fragment.finishDrag()
                        }
                    }
                    // Action 2 (ACTION_MOVE) also starts tracking, so a drag begins even when the
                    // down arrived while the list was not at the top.
                    2 -> {
                        if (!fragment.isAtTop()) {
                            fragment.alignHeader()
                        } else {
                            if (!fragment.dragTracking) {
                                val y = event.y
                                fragment.dragTracking = true
                                fragment.dragStartY = y
                                fragment.dragOffset = 0.0f
                            }
                            // The offset is the start y minus the current y, kept only for upward
                            // moves. For example, start 400 and current 250 gives 150, while
                            // current 450 gives 0.
                            val isUpward = fragment.dragStartY - event.y > 0.0f
                            var offset = fragment.dragStartY - event.y
                            if (!isUpward) {
                                offset = 0.0f
                            }
                            fragment.dragOffset = offset
                        }
                    }
                }
                return false
            }
            else -> {
                val activity = target as FeedbackActivity
                when (event.action) {
                    // Calling requestDisallowInterceptTouchEvent(true) keeps nestedScrollView and
                    // its parents from intercepting until up or cancel clears the request.
                    0 -> activity.binding.nestedScrollView.requestDisallowInterceptTouchEvent(true)
                    1, 3 -> activity.binding.nestedScrollView.requestDisallowInterceptTouchEvent(false)
                }
                return false
            }
        }
    }
}
