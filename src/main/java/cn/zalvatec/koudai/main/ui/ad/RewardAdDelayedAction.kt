/*
 * Runs deferred ad-close steps for RewardAdActivity on its handler. The kind picks which
 * pending-task field is cleared before dispatchAdClose is called, and each kind calls it only
 * while the close is unfinished. Kind 1 first needs window focus; without it, kind 1 posts a
 * kind-3 instance after 400 ms.
 */
package cn.zalvatec.koudai.main.ui.ad

import cn.veldelor.lib_ad.unified.UnifiedAdInfo

class RewardAdDelayedAction(
    val activity: RewardAdActivity,
    val adInfo: UnifiedAdInfo,
    val kind: Int,
) : Runnable {
    override fun run() {
        val d = adInfo
        val self = activity
        when (kind) {
            0 -> {
                self.closeDispatchTask = null
                if (!self.isCloseFinished) self.dispatchAdClose(d)
            }
            1 -> {
                self.closeDispatchTask = null
                if (!self.isCloseFinished) {
                    if (self.isWindowFocused) {
                        self.dispatchAdClose(d)
                    } else {
                        // Without window focus, retry the close after a short delay
                        val r = RewardAdDelayedAction(self, d, 3)
                        self.focusWaitTask = r
                        self.handler.postDelayed(r, 400L)
                    }
                }
            }
            2 -> {
                // Kind 2 also lowers isClosePending, so closeTask and the pending flag are reset
                // together before dispatch.
                self.closeTask = null
                self.isClosePending = false
                if (!self.isCloseFinished) self.dispatchAdClose(d)
            }
            else -> {
                self.focusWaitTask = null
                if (!self.isCloseFinished) self.dispatchAdClose(d)
            }
        }
    }
}
