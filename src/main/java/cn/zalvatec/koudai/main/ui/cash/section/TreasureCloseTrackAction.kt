/*
 * Sends the treasure popup close click, tagged with stage "reward" when field is true and
 * "countdown_end" otherwise.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import cn.zalvatec.tracker.Tracker

class TreasureCloseTrackAction(
    val field: Boolean,
) : () -> Unit {
    override fun invoke() {
        val stage = if (field) "reward" else "countdown_end"
        Tracker.trackClick("withdraw", "treasure_popup_close", mapOf("stage" to stage))
    }
}
