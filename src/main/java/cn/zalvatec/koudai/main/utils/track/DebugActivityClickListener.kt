/*
 * Handles every click on the tracker debug screen, with mode choosing the action: show the tracker
 * tab, show the logs tab, clear the current tab's buffer, copy its entries to the clipboard, or
 * close the screen. The activity's currentTab decides which shared buffer a clear or copy touches,
 * TrackerDebugOverlay or DebugLogOverlay, and each buffer is changed only under its own lock.
 */
package cn.zalvatec.koudai.main.utils.track

class DebugActivityClickListener(
    private val activity: TrackerDebugActivity,
    private val mode: Int
) : android.view.View.OnClickListener {
    override fun onClick(p1: android.view.View) {
        when (mode) {
            0 -> {
                // Tapping the tab already shown does nothing, so the list is not rebuilt and
                // scrolled again; otherwise the tab styles are updated before the refresh, so the
                // highlighted tab and the list agree.
                if (activity.currentTab != TrackerDebugActivity.Tab.TRACKER) {
                    activity.currentTab = TrackerDebugActivity.Tab.TRACKER
                    activity.updateTabStyles()
                    activity.refreshEvents(forceScroll = true)
                }
            }
            1 -> {
                if (activity.currentTab != TrackerDebugActivity.Tab.LOGS) {
                    activity.currentTab = TrackerDebugActivity.Tab.LOGS
                    activity.updateTabStyles()
                    activity.refreshEvents(forceScroll = true)
                }
            }
            2 -> {
                when (activity.currentTab) {
                    TrackerDebugActivity.Tab.TRACKER -> {
                        // The list and counter are reset inside the same lock, so code that also
                        // takes this lock sees both reset together; listeners are notified only
                        // after the lock is released.
                        synchronized(TrackerDebugOverlay.lock) {
                            TrackerDebugOverlay.events.clear()
                            TrackerDebugOverlay.counter = 0
                        }
                        TrackerDebugOverlay.notifyChanged()
                    }
                    TrackerDebugActivity.Tab.LOGS    -> {
                        synchronized(DebugLogOverlay.lock) {
                            DebugLogOverlay.events.clear()
                            DebugLogOverlay.counter = 0
                        }
                        DebugLogOverlay.notifyChanged()
                    }
                }
                android.widget.Toast.makeText(activity, "已清空", android.widget.Toast.LENGTH_SHORT).show()
                // No forced scroll here, since the refreshed list has just been emptied.
                activity.refreshEvents(forceScroll = false)
            }
            3 -> {
                // At most this many entries go into the report; e.g. with 400 entries actual is
                // 150 and total 400, so the toast reports a partial copy, while with 90 entries
                // both are 90.
                val copyCount = 150
                val label: String
                // report holds the copied text, the number of copied entries and the total entry count
                val report = when (activity.currentTab) {
                    TrackerDebugActivity.Tab.TRACKER -> {
                        val r = TrackerDebugOverlay.buildLogReport(copyCount)
                        // The copied count is the buffer size capped at copyCount, and the total
                        // is the uncapped size.
                        val actual = minOf(synchronized(TrackerDebugOverlay.lock) { TrackerDebugOverlay.events.size }, copyCount)
                        val total = synchronized(TrackerDebugOverlay.lock) { TrackerDebugOverlay.events.size }
                        label = "kdct_tracker"
                        Triple(r, actual, total)
                    }
                    TrackerDebugActivity.Tab.LOGS    -> {
                        val r = DebugLogOverlay.buildLogReport(copyCount)
                        val actual = minOf(synchronized(DebugLogOverlay.lock) { DebugLogOverlay.events.size }, copyCount)
                        val total = synchronized(DebugLogOverlay.lock) { DebugLogOverlay.events.size }
                        label = "kdct_debug_log"
                        Triple(r, actual, total)
                    }
                }
                // Any Throwable from the clipboard write is caught and shown as a long toast, so a
                // failed copy does not escape the click handler.
                try {
                    val cm = activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                    cm.setPrimaryClip(android.content.ClipData.newPlainText(label, report.first))
                    // A partial copy (fewer copied than held) gets a message that also names the
                    // total.
                    val msg = if (report.second < report.third)
                        "已复制最近 ${report.second} 条（共 ${report.third} 条），可粘贴到飞书"
                    else
                        "已复制 ${report.second} 条，可粘贴到飞书"
                    android.widget.Toast.makeText(activity, msg, android.widget.Toast.LENGTH_SHORT).show()
                } catch (t: Throwable) {
                    android.widget.Toast.makeText(activity, "复制失败（内容过大）：请先「清空」再复现少量步骤后重试", android.widget.Toast.LENGTH_LONG).show()
                }
            }
            else -> activity.finish()
        }
    }
}
