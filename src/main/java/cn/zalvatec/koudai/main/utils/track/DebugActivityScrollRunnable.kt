/*
 * Refreshes and scrolls the list for mode 0 (tracker) or 1 (logs) only while that tab is current;
 * other modes just scroll events to the bottom.
 */
package cn.zalvatec.koudai.main.utils.track

class DebugActivityScrollRunnable(
    private val activity: TrackerDebugActivity,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> if (activity.currentTab == TrackerDebugActivity.Tab.TRACKER) activity.refreshEvents(forceScroll = true)
            1 -> if (activity.currentTab == TrackerDebugActivity.Tab.LOGS) activity.refreshEvents(forceScroll = true)
            else -> activity.scrollEvents.fullScroll(android.view.View.FOCUS_DOWN)
        }
    }
}
