/*
 * Lets a floating view be dragged inside its parent and tapped to run an action. A touch counts as
 * a drag only once it moves more than touchSlop pixels from where it went down, and the Ref
 * holders keep the down point, starting translation and drag flag between events. While dragging,
 * translation is clamped through TrackerDebugOverlay.clampTranslation; on release the view
 * animates to the nearer side edge, and a release without a drag runs onClick.
 */
package cn.zalvatec.koudai.main.utils.track

import android.view.MotionEvent
import android.view.View

import kotlin.jvm.internal.Ref

class DraggableOverlayTouchListener(
    private val downRawX: Ref.FloatRef,
    private val downRawY: Ref.FloatRef,
    private val startX: Ref.FloatRef,
    private val startY: Ref.FloatRef,
    private val dragging: Ref.BooleanRef,
    private val touchSlop: Int,
    private val onClick: TrackerActionFunction
) : android.view.View.OnTouchListener {
    override fun onTouch(
        p1: android.view.View,
        p2: android.view.MotionEvent
    ): kotlin.Boolean {
        when (p2.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Raw screen coordinates are used because the view moves under the finger, so
                // view-relative coordinates would shift with it.
                downRawX.element = p2.rawX
                downRawY.element = p2.rawY
                startX.element = p1.translationX
                startY.element = p1.translationY
                dragging.element = false
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = p2.rawX - downRawX.element
                val dy = p2.rawY - downRawY.element
                // Once the slop is passed, dragging stays true until the next down. E.g. with
                // touchSlop 8, a move of dx 5, dy 9 starts a drag.
                if (!dragging.element && (kotlin.math.abs(dx) > touchSlop || kotlin.math.abs(dy) > touchSlop)) {
                    dragging.element = true
                }
                if (dragging.element) {
                    val parentView = p1.parent as? View
                    val maxW = parentView?.width ?: 0
                    val maxH = parentView?.height ?: 0

                    // Translation is the start offset plus the total movement since down, not a
                    // per-event delta, so error does not build up over many moves.
                    p1.translationX = TrackerDebugOverlay.clampTranslation(
                        viewLeft = p1.left,
                        translation = startX.element + dx,
                        viewRight = p1.right,
                        parentSize = maxW
                    )
                    // The vertical bound reuses the same helper, passing top and bottom as the
                    // left and right parameters.
                    p1.translationY = TrackerDebugOverlay.clampTranslation(
                        viewLeft = p1.top,
                        translation = startY.element + dy,
                        viewRight = p1.bottom,
                        parentSize = maxH
                    )
                }
            }

            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                if (dragging.element) {
                    val parent = p1.parent as? android.view.View
                    val parentW = parent?.width ?: 0
                    // With no parent width, the snap is skipped and the view stays where the drag
                    // ended.
                    if (parentW > 0) {
                        // Snap to whichever horizontal edge the view's center is closer to
                        val margin = 16 * p1.resources.displayMetrics.density
                        // With parentW 1080, margin 48 (density 3), right 300 and left 100, the
                        // right-edge target is 732 and the left-edge target is -52.
                        val rightEdgeTranslation = parentW - margin - p1.right
                        var targetTranslation = margin - p1.left
                        // Compares the view's current center with the parent's middle; e.g. left
                        // 100, translationX 400 and width 200 give 600, more than 540, so it snaps
                        // right.
                        if (p1.left + p1.translationX + p1.width / 2f > parentW / 2f) {
                            targetTranslation = rightEdgeTranslation
                        }
                        val targetTranslationX = TrackerDebugOverlay.clampTranslation(
                            viewLeft = p1.left,
                            translation = targetTranslation,
                            viewRight = p1.right,
                            parentSize = parentW
                        )
                        p1.animate().translationX(targetTranslationX).setDuration(180).start()
                    }
                } else if (p2.actionMasked == MotionEvent.ACTION_UP) {
                    // Only an ACTION_UP without a drag counts as a tap; a cancel without a drag
                    // does nothing.
                    onClick()
                }
            }

            else -> return false
        }
        // Handled actions return true, and consuming ACTION_DOWN is what keeps the rest of the
        // gesture coming to this listener.
        return true
    }
}
