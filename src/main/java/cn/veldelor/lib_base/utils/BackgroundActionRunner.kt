package cn.veldelor.lib_base.utils

import cn.zalvatec.koudai.main.utils.track.DebugLogOverlay

/**
 * Work posted by the debug tools, chosen by kind: 4 moves the queued business log lines into
 * [DebugLogOverlay].
 */
class BackgroundActionRunner(private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 4) DebugLogOverlay.flush()
    }
}
