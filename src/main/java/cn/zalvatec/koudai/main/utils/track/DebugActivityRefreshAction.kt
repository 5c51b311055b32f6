/*
 * Posts a UI-thread refresh for the tracker tab (mode 0) or logs tab (other modes), applied only
 * while that tab shows.
 */
package cn.zalvatec.koudai.main.utils.track

class DebugActivityRefreshAction(
    private val activity: TrackerDebugActivity,
    private val mode: Int
) : () -> kotlin.Unit {
    override fun invoke() {
        when (mode) {
            0 -> activity.runOnUiThread(DebugActivityScrollRunnable(activity, 0))
            else -> activity.runOnUiThread(DebugActivityScrollRunnable(activity, 1))
        }
    }
}
