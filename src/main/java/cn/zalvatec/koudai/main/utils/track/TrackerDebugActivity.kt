/*
 * Shows the records of TrackerDebugOverlay or DebugLogOverlay, whichever tab is current, as one
 * text block. While the page is started it registers refresh callbacks with both overlays and
 * clears them in onStop, so records that arrive while the page is hidden appear at the next
 * onStart. Clicks go through DebugActivityClickListener, with a mode given by each view's position
 * in the list.
 */
package cn.zalvatec.koudai.main.utils.track

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ActivityTrackerDebugBinding

/**
 * Debug 埋点调试页：「埋点」与「日志」两个 Tab，列出 [TrackerDebugOverlay] / [DebugLogOverlay]
 * 记下的内容，可清空、复制。
 */
class TrackerDebugActivity : AppCompatActivity() {

    enum class Tab { TRACKER, LOGS }

    /**
     * Read by both refreshEvents and updateTabStyles, so a tab switch has to change this value
     * before calling them.
     */
    var currentTab = Tab.TRACKER
    lateinit var scrollEvents: ScrollView
    private lateinit var tvEvents: TextView
    private lateinit var tabTracker: TextView
    private lateinit var tabLogs: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ActivityTrackerDebugBinding.inflate(layoutInflater).root)
        scrollEvents = findViewById(R.id.scrollEvents)
        tvEvents = findViewById(R.id.tvEvents)
        tabTracker = findViewById(R.id.tabTracker)
        tabLogs = findViewById(R.id.tabLogs)
        // Modes of DebugActivityClickListener: 0/1 switch tab, 2 clear, 3 copy, other finish.
        listOf(tabTracker, tabLogs, findViewById<View>(R.id.btnClear), findViewById<View>(R.id.btnCopy), findViewById<View>(R.id.tvBack))
            .forEachIndexed { mode, view -> view.setOnClickListener(DebugActivityClickListener(this, mode)) }
        updateTabStyles()
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart and cleared in onStop, so the overlays hold this page only while it is
        // started; the integers are modes of DebugActivityRefreshAction.
        TrackerDebugOverlay.onChanged = DebugActivityRefreshAction(this, 0)
        DebugLogOverlay.onChanged = DebugActivityRefreshAction(this, 1)
        refreshEvents(forceScroll = true)
    }

    override fun onStop() {
        TrackerDebugOverlay.onChanged = null
        DebugLogOverlay.onChanged = null
        super.onStop()
    }

    fun updateTabStyles() {
        for ((tab, view) in listOf(Tab.TRACKER to tabTracker, Tab.LOGS to tabLogs)) {
            val selected = tab == currentTab
            view.setTextColor(if (selected) 0xFF333333.toInt() else 0xFF999999.toInt())
            view.typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
    }

    fun refreshEvents(forceScroll: Boolean) {
        tvEvents.text = when (currentTab) {
            // Shows at most MAX_SHOWN (200) of the newest records; the report itself states the
            // total count.
            Tab.TRACKER -> TrackerDebugOverlay.buildLogReport(MAX_SHOWN)
            Tab.LOGS -> DebugLogOverlay.buildLogReport(MAX_SHOWN)
        }
        // Posted so the scroll runs after the new text has been laid out.
        if (forceScroll) scrollEvents.post(DebugActivityScrollRunnable(this, 2))
    }

    private companion object {
        const val MAX_SHOWN = 200
    }
}
