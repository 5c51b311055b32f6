package cn.zalvatec.koudai.main.utils.track

import kotlin.text.isBlank

object TrackContext {
    @Volatile
    private var pid: String = ""

    /**
     * Blank ids are ignored so the last real page id is kept.
     */
    fun setPid(pid: String) {
        if (pid.isBlank()) return
        this.pid = pid
    }

    fun getPid(): String = pid

    /** Sets every field of the context; the page id is its only one. */
    fun setAll(pid: String) = setPid(pid)

    /**
     * Returns fallback until a non-blank id has been set.
     */
    fun hostPage(fallback: String = ""): String {
        val current = pid
        return if (current.isBlank()) fallback else current
    }
}
