/*
 * Passes flattened field maps to one optional listener, which setListener replaces or clears with
 * null.
 */
package cn.zalvatec.tracker

/**
 * 调试钩子：把即将发送的字段 map 回调出去。
 */
object TrackerDebugSink {
    /**
     * Volatile so that emit on one thread sees a listener set on another.
     */
    @Volatile private var listener: ((Map<String, String>) -> Unit)? = null

    /** listener 抛错被吞掉，不影响调用方。 */
    internal fun emit(flat: Map<String, String>) {
        try { listener?.invoke(flat) } catch (_: Throwable) { /* swallow */ }
    }

    fun setListener(listener: ((Map<String, String>) -> Unit)?) {
        this.listener = listener
    }
}
