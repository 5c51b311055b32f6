package cn.zalvatec.koudai.main.utils.track

import android.os.Handler
import android.os.Looper
import cn.veldelor.lib_base.utils.BackgroundActionRunner
import java.text.SimpleDateFormat
import java.util.ArrayDeque
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Debug 业务日志浮层状态：
 * - 收集 Debug 包内通过 LogCatUtils 输出的业务日志；
 * - 超出上限时丢弃最旧日志，并记录丢弃条数。
 */
object DebugLogOverlay {

    /** 浮层当前是否显示。 */
    @Volatile
    var visible: Boolean = false

    /**
     * Oldest entries sit at the head; every read and write of logs and droppedCount must hold
     * lock.
     */
    private val logs = ArrayDeque<String>()
    val lock = Any()
    /**
     * Copy-on-write so appenders on any thread never block the reader that drains it on flush.
     */
    private val pendingLogs = CopyOnWriteArrayList<String>()
    @Volatile
    private var flushScheduled = false
    private var droppedCount = 0
    /** The stored lines and the count of dropped ones, as the debug page clears them. */
    val events: ArrayDeque<String> get() = logs
    var counter: Int by ::droppedCount
    /** Told (on any thread) whenever the stored lines change; the debug page sets it while shown. */
    @Volatile
    var onChanged: (() -> Unit)? = null
    /**
     * SimpleDateFormat is not thread-safe, so calls to format must stay on one thread or under
     * lock.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * With maxCount 50 and 120 stored logs, the report shows the newest 50, numbered 71 to 120.
     */
    fun buildLogReport(maxCount: Int): String {
        // Size, slice and dropped count are read under one lock so the header and numbering agree.
        val (snapshot, total, dropped) = synchronized(lock) {
            val n = logs.size
            val l = if (logs.size <= maxCount) {
                logs.toList()
            } else {
                logs.toList().takeLast(maxCount)
            }
            Triple(l, n, droppedCount)
        }
        // An empty snapshot also results when maxCount is zero or negative, even if logs exist.
        if (snapshot.isEmpty()) {
            return buildString {
                append("暂无业务日志。\n\n请先操作 App 复现问题，再回来查看。\n")
                append("建议：点「清空」→ 只做一步操作 → 再打开本页。\n\n")
                append("说明：此处收集 Debug 包内 LogCatUtils 输出（非系统完整 logcat）。\n")
                append("崩溃 / Native / 系统级问题仍需 adb。")
            }
        }
        return buildString {
            append("共 $total 条")
            if (snapshot.size < total) {
                append("，以下为最近 ${snapshot.size} 条")
            }
            if (dropped > 0) {
                append("；已超上限丢弃最旧 $dropped 条")
            }
            append('\n')

            // 每条日志前加上其在全部日志中的序号
            append(
                snapshot.mapIndexed { index, entry ->
                    "──────── ${total - snapshot.size + index + 1} ────────\n$entry"
                }.joinToString("\n\n")
            )
        }
    }

    fun notifyChanged() {
        onChanged?.invoke()
    }

    /** DebugLogSink listener: queues one line and schedules the flush that stores it. */
    fun append(level: String, tag: String, message: String) {
        val time = synchronized(lock) { timeFormat.format(Date()) }
        pendingLogs.add("$time $level/$tag\n$message")
        scheduleFlush()
    }

    /**
     * Coalesces bursts: many appends within 300ms produce one posted flush.
     */
    fun scheduleFlush() {
        if (pendingLogs.isEmpty()) return
        // flushScheduled is only a volatile flag, so two threads racing here can each post a
        // flush.
        if (flushScheduled) return
        flushScheduled = true
        // 300ms 后在主线程执行；flushScheduled 防止重复排队
        mainHandler.postDelayed(BackgroundActionRunner(4), 300L)
    }

    /** Run by the posted flush: pending logs join the list, the oldest beyond MAX_LOGS are dropped. */
    fun flushPending() {
        flushScheduled = false
        val batch = pendingLogs.toList()
        repeat(batch.size) { pendingLogs.removeAt(0) }
        synchronized(lock) {
            logs.addAll(batch)
            while (logs.size > MAX_LOGS) {
                logs.removeFirst()
                droppedCount++
            }
        }
        notifyChanged()
    }

    private const val MAX_LOGS = 2000
}
