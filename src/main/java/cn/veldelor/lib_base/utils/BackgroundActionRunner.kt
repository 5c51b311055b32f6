/*
 * Runs the step for its kind. Kinds other than 4 are ignored, with no error.
 */
package cn.veldelor.lib_base.utils

import cn.zalvatec.koudai.main.utils.track.DebugLogOverlay

/**
 * A task posted to the main thread; [kind] picks it.
 * 4: move the debug logs waiting in DebugLogOverlay into its list.
 */
class BackgroundActionRunner(private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            4 -> DebugLogOverlay.flushPending()
        }
    }
}
