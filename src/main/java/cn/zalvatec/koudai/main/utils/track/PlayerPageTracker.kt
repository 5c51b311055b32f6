/*
 * Sends player-page events to Tracker under one fixed PID. Each method sends one element name with
 * a small parameter map. The book-related clicks put book_id and chapter_id first and add any
 * extra pairs after them.
 */
package cn.zalvatec.koudai.main.utils.track

import cn.zalvatec.tracker.Tracker

/**
 * 播放页埋点工具（page = "player"）。
 */
object PlayerPageTracker {

    private const val PID = TrackPid.PLAYER

    /** 不带书籍信息的元素点击，例如 catalog_btn / timer_btn / speed_btn / more_btn。 */
    fun trackClick(element: String) = Tracker.trackClick(PID, element)

    /**
     * 带书籍与章节的元素点击；[extra] 追加在 book_id / chapter_id 之后。
     */
    fun trackElementClick(element: String, bookId: String, chapterId: String, vararg extra: Pair<String, Any?>) {
        // The extra pairs come later in mapOf, so an extra whose key is book_id or chapter_id
        // replaces the value given as an argument.
        Tracker.trackClick(PID, element, mapOf("book_id" to bookId, "chapter_id" to chapterId, *extra))
    }

    /** 播放控制（play_toggle / seek / prev_btn / next_btn / rewind_btn / forward_btn）。 */
    fun track(element: String, bookId: String, chapterId: String, vararg extra: Pair<String, Any?>) =
        trackElementClick(element, bookId, chapterId, *extra)

    /** 倍速选择。 */
    fun speedSelect(speed: Float) = Tracker.trackClick(PID, "speed_select", mapOf("speed" to speed))

    /** 定时关闭选项（15min / 30min / 60min / 90min / chapter_end / custom）。 */
    fun trackSleepTimerOption(option: String) = Tracker.trackClick(PID, "timer_option", mapOf("option" to option))

    /** 自定义定时确认，单位分钟。 */
    fun trackTimerCustomConfirm(totalMinutes: Int) =
        Tracker.trackClick(PID, "timer_custom_confirm", mapOf("minutes" to totalMinutes))

    /** 目录排序（asc / desc）。 */
    fun trackCatalogSort(sortOrder: String) = Tracker.trackClick(PID, "catalog_sort", mapOf("sort" to sortOrder))

    /** 更多 - 分享，[channel] 为分享渠道。 */
    fun trackShareBtn(channel: String) = Tracker.trackClick(PID, "share_btn", mapOf("channel" to channel))

    /** 更多 - 举报。 */
    fun trackReportBtn() = Tracker.trackClick(PID, "report_btn")
}
