/*
 * Keeps the convert and listen floating balls from covering each other. Each ball's touch listener
 * records itself as the last one pressed, and on release updatePositions moves the other ball.
 * Both helpers must be set and showing, or nothing happens.
 */
package cn.zalvatec.koudai.main.utils

import android.view.View
import com.petterp.floatingx.imp.scope.FxScopeControl
import com.petterp.floatingx.listener.IFxTouchListener
import com.petterp.floatingx.view.FxBasicContainerView

/**
 * 换现金球与听书可提现球的位置协调：两球重叠时，刚拖动的球不动，另一个移到它上方（放不下则下方）。
 */
object CashFloatingPositionCoordinator {
    enum class Ball { CONVERT, LISTEN }

    var convertHelper: ConvertCashFloatingHelper? = null
    var listenHelper: ListenCashFloatingHelper? = null
    private var lastMoved = Ball.CONVERT

    fun touchListener(ball: Ball): IFxTouchListener = object : IFxTouchListener {
        override fun onDown() { lastMoved = ball }
        override fun onUp() = updatePositions()
    }

    fun updatePositions() {
        val convert = container(convertHelper?.floatingControl) ?: return
        val listen = container(listenHelper?.floatingControl) ?: return
        val (fixed, moving) = if (lastMoved == Ball.CONVERT) convert to listen else listen to convert
        // Deferred to the fixed ball's message queue, so the check runs after the current touch
        // event.
        fixed.post {
            if (!overlaps(fixed, moving)) return@post
            val above = fixed.y - moving.height
            // Example: fixed y 500 and moving height 120 move the other ball to y 380; fixed y 80
            // gives -40, so it goes just below, at 80 plus the fixed height.
            moving.updateXY(moving.x, if (above >= 0f) above else fixed.y + fixed.height)
        }
    }

    private fun container(control: FxScopeControl?) = control?.view?.parent as? FxBasicContainerView

    /**
     * Strict comparisons, so edges that only touch do not count as overlap.
     */
    private fun overlaps(a: View, b: View) =
        a.x < b.x + b.width && b.x < a.x + a.width && a.y < b.y + b.height && b.y < a.y + a.height
}
