/*
 * Keeps the newest debug tracker events in memory for the debug page. install sends tracker events
 * to record and business logs to DebugLogOverlay. record formats each event under lock, trims the
 * queue to MAX_EVENTS and then calls onChanged. buildLogReport copies the events under the same
 * lock, so it never sees a queue that is only half updated.
 */
package cn.zalvatec.koudai.main.utils.track

import cn.veldelor.lib_base.utils.DebugLogSink
import cn.zalvatec.tracker.TrackerDebugSink
import java.text.SimpleDateFormat
import java.util.ArrayDeque
import java.util.Date
import java.util.Locale

/**
 * Debug 埋点浮层状态：
 * - 记录每条即将上报的埋点（[TrackerDebugSink]，需 TrackerConfig.debug）；
 * - 超出上限时丢弃最旧的一条；序号 [counter] 在清空后从 1 重新计。
 */
object TrackerDebugOverlay {

    private const val MAX_EVENTS = 500

    /** Every read and write of [events] and [counter] holds this lock. */
    val lock = Any()
    val events = ArrayDeque<String>()
    var counter = 0

    /** Told (on any thread) whenever [events] changes; the debug page sets it while shown. */
    @Volatile
    var onChanged: (() -> Unit)? = null

    private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)

    /** 接入调试钩子：埋点记入本浮层，LogCatUtils 的业务日志记入 [DebugLogOverlay]。 */
    fun install() {
        TrackerDebugSink.setListener(::record)
        DebugLogSink.setListener(DebugLogOverlay::append)
    }

    private fun record(flat: Map<String, String>) {
        synchronized(lock) {
            counter++
            val name = flat["eid"] ?: flat["sys_action"]?.let { "${flat["sys_category"]}/$it" }.orEmpty()
            events.addLast(
                "#$counter ${timeFormat.format(Date())} ${flat["eventType"]} ${flat["pid"].orEmpty()} $name\n" +
                    flat.entries.joinToString("\n") { (k, v) -> "$k=$v" }
            )
            // Drops the oldest entries so at most 500 remain; counter keeps rising, so with
            // counter 620 the oldest kept entry is #121.
            while (events.size > MAX_EVENTS) events.removeFirst()
        }
        // Called after the lock is released, so the callback never runs while the lock is held.
        notifyChanged()
    }

    fun notifyChanged() {
        onChanged?.invoke()
    }

    /** 最近 [maxCount] 条埋点的文本，供调试页展示与复制。 */
    fun buildLogReport(maxCount: Int): String {
        val (snapshot, total) = synchronized(lock) { events.toList().takeLast(maxCount.coerceAtLeast(0)) to events.size }
        if (snapshot.isEmpty()) {
            return "暂无埋点。\n\n请先操作 App 复现问题，再回来查看（仅 Debug 包记录）。"
        }
        return buildString {
            append("共 $total 条")
            if (snapshot.size < total) append("，以下为最近 ${snapshot.size} 条")
            append("\n\n")
            append(snapshot.joinToString("\n\n"))
        }
    }

    /**
     * Keeps a view (at viewLeft..viewRight without translation) inside 0..parentSize; with no
     * parent size the translation is left as it is.
     */
    fun clampTranslation(viewLeft: Int, translation: Float, viewRight: Int, parentSize: Int): Float {
        if (parentSize <= 0) return translation
        // Example: viewLeft 100, viewRight 300 and parentSize 1080 allow a translation from -100
        // up to 780.
        return translation.coerceAtMost((parentSize - viewRight).toFloat()).coerceAtLeast(-viewLeft.toFloat())
    }
}
