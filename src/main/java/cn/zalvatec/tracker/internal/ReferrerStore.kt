/*
 * Keeps the current page id and the one before it in memory; each page view shifts current into
 * referrer under one lock.
 */
package cn.zalvatec.tracker.internal

/**
 * 页面关系上下文（进程内内存态，不落盘）。
 *
 * onPageView 时更新：上一个当前页面成为 referrer。
 */
internal class ReferrerStore {
    private val lock = Any()
    @Volatile private var currentPid: String? = null
    @Volatile private var referrerPid: String? = null

    /**
     * Returns the page being replaced, or null on the first view.
     */
    fun onPageView(pid: String): String? {
        synchronized(lock) {
            val prev = currentPid
            referrerPid = prev
            currentPid = pid
            return prev
        }
    }

    fun currentPage(): String? = currentPid

    fun referrer(): String? = referrerPid
}
