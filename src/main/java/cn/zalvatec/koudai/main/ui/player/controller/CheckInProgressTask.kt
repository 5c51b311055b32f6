/*
 * Runnable whose kind picks both the cast of target and the action: 0 clears a binder's
 * user-seeking flag, 1 refreshes the convert helper, and any other value refreshes the listen
 * helper; a target of the wrong type throws ClassCastException.
 */
package cn.zalvatec.koudai.main.ui.player.controller

import cn.zalvatec.koudai.main.utils.ConvertCashFloatingHelper
import cn.zalvatec.koudai.main.utils.ListenCashFloatingHelper

/** Delayed follow-up: 0 ends a seek drag, 1 refreshes the convert ball, 2 the listen ball's tasks. */
class CheckInProgressTask(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (target as PlayerControlsBinder).isUserSeeking = false
            1 -> (target as ConvertCashFloatingHelper).refreshIfShowing()
            else -> (target as ListenCashFloatingHelper).refreshTaskIfLoggedIn()
        }
    }
}
