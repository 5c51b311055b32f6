/*
 * Run on a floating-ball tap; finishes the controller's activity whichever ball index it was built
 * with.
 */
package cn.zalvatec.koudai.main.ui.player.controller

/** Click on a floating ball of the player page (0 convert, 1 listen): the player closes so the earning page shows. */
class FloatingVisibilityCallback(private val controller: PlayerFloatingController, @Suppress("UNUSED_PARAMETER") ball: Int) : () -> Unit {
    override fun invoke() = controller.activity.finish()
}
