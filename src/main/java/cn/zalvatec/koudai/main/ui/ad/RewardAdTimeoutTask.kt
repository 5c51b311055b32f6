/*
 * Timed fallbacks for RewardAdActivity run from its handler. Kind 0 delegates to handleTimeout.
 * Kind 1 forces the close flow, and any other kind closes after a missed resume or focus. Both
 * fallbacks act only if closing is unfinished and adShowTime is above zero, that is, the ad was
 * shown.
 */
package cn.zalvatec.koudai.main.ui.ad

import cn.veldelor.lib_ad.unified.UnifiedAdInfo
import cn.veldelor.lib_base.utils.LogCatUtils

class RewardAdTimeoutTask(
    val activity: RewardAdActivity,
    val kind: Int,
) : Runnable {
    override fun run() {
        val self = activity
        when (kind) {
            0 -> self.handleTimeout()
            1 -> {
                self.forceExitTask = null
                if (!self.isCloseFinished && self.adShowTime > 0L) {
                    LogCatUtils.w("RewardAdActivity", "强制退出兜底：关闭流程未完成")
                    // Removes any pending closeTask from the handler so it does not also run after
                    // this forced close.
                    self.closeTask?.let { self.handler.removeCallbacks(it) }
                    self.closeTask = null
                    self.isClosePending = false
                    self.resetCloseState()
                    self.prepareClose()
                    // When no adInfo is stored, a placeholder carrying only showCustomExt is
                    // passed to handleAdClose.
                    val info = self.adInfo ?: UnifiedAdInfo(showCustomExt = self.showCustomExt)
                    self.handleAdClose(info, false)
                }
            }
            else -> {
                self.resumeCloseTask = null
                if (!self.isCloseFinished && self.adShowTime > 0L) {
                    LogCatUtils.d("RewardAdActivity", "onResume/focus 兜底：触发关闭")
                    self.isWaitingForResume = false
                    self.prepareClose()
                    val info = self.adInfo ?: UnifiedAdInfo(showCustomExt = self.showCustomExt)
                    self.handleAdClose(info, false)
                }
            }
        }
    }
}
