/*
 * Runs one of three actions on a captured object chosen by mode: read an AudioPlayerManager's
 * position as Long, force a credential refresh, or open TrackerDebugActivity.
 */
package cn.zalvatec.koudai.main.utils.track

import android.app.Activity
import android.content.Intent

import cn.veldelor.lib_base.AudioPlayerManager

class TrackerActionFunction(
    private val captured: Any?,
    private val mode: Int
) : () -> Any? {
    override fun invoke(): Any? = when (mode) {
        0 -> (captured as AudioPlayerManager).currentPosition.value!!.toLong()
        1 -> {
            val provider = captured as StsCredentialProvider
            // Only the call that flips refreshing from false to true schedules a refresh, so
            // concurrent calls do not start duplicates.
            if (provider.refreshing.compareAndSet(false, true)) {
                provider.scheduleRefresh(true)
            }
            Unit
        }
        else -> {
            val activity = captured as Activity
            activity.startActivity(Intent(activity, TrackerDebugActivity::class.java))
        }
    }
}
