/*
 * Builds display texts from album items and from the newcomer check-in state. The check-in texts
 * look at each task's status against CHECKED_IN and, through isDay, at how the task's date
 * compares with today. The button text takes the first case that matches, in order: a fully
 * checked-in list comes before a missed day, and a missed day comes before today's check-in.
 */
package cn.zalvatec.koudai.main.utils

import cn.veldelor.lib_base.utils.TimeUtils
import cn.zalvatec.koudai.main.ui.cash.model.CheckInTask
import cn.zalvatec.koudai.main.ui.cash.model.NewComerItem
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand

/**
 * Texts shared by the album cards (category labels) and by the new-comer 7-day check-in (its
 * status and button texts, which the callers match by words such as 补签, 签到, 看视频, 明日, 去提现).
 */
object PublicUtils {

    private const val CHECKED_IN = "CHECKED_IN"

    /** The album's category as the cards show it: its first attribute, or "" when it has none. */
    fun getCategory(item: QtfmChannelOnDemand): String = item.attributes.firstOrNull()?.name.orEmpty()

    /** Category label of the grid cards; "" hides the label. */
    fun getClassifyLabel(item: QtfmChannelOnDemand): String = getCategory(item)

    /** Category label of the recommend and search cards: "未知" when the album has none. */
    fun formatCategory(item: QtfmChannelOnDemand): String = getCategory(item).ifEmpty { "未知" }

    /** Category and podcaster of a recommend card, e.g. "悬疑·主播". */
    fun buildCategoryText(item: QtfmChannelOnDemand): String =
        listOfNotNull(getCategory(item).takeIf { it.isNotEmpty() }, item.podcasters.firstOrNull()?.nickname)
            .joinToString("·").ifEmpty { "未知" }

    /**
     * True only when the date is non-blank, parses without throwing and compares as the given day;
     * a bad date matches no day, so that task is never counted as a missed day or as today.
     */
    private fun CheckInTask.isDay(day: TimeUtils.TimeComparisonResult) =
        checkInDate?.takeIf { it.isNotBlank() }?.let { runCatching { TimeUtils.compareWithCurrentDate(it) }.getOrNull() } == day

    /** The first past day that was not checked in (it can be made up by watching a video), or null. */
    fun findFirstPatchCheckInIndex(item: NewComerItem): Int? =
        item.checkInTasks.indexOfFirst { it.status != CHECKED_IN && it.isDay(TimeUtils.TimeComparisonResult.BEFORE) }.takeIf { it >= 0 }

    /** Where the withdrawal privilege stands: unlocked once every day is checked in, else the days left. */
    fun getNewComerStatusText(item: NewComerItem, isDialog: Boolean): String {
        // Example: 7 tasks with 5 checked in gives left = 2 and "再签到2天解锁提现特权"; the withdrawn case
        // is checked first, so it shows even while days are left.
        val left = item.checkInTasks.count { it.status != CHECKED_IN }
        return when {
            item.isWithdrawn -> "已提现"
            left > 0 -> "再签到${left}天解锁提现特权"
            isDialog -> "已解锁提现特权，去提现"
            else -> "已解锁提现特权，明天前去提现"
        }
    }

    /** The check-in button: withdraw when all days are done, make up a missed day, check in today, or a video until tomorrow. */
    fun checkInButtonText(item: NewComerItem, isDialog: Boolean): String = when {
        // The isNotEmpty check matters because all() is true on an empty list; an empty task list
        // falls through to the later cases.
        item.checkInTasks.isNotEmpty() && item.checkInTasks.all { it.status == CHECKED_IN } ->
            if (item.isWithdrawn) "明日再来" else "去提现"
        findFirstPatchCheckInIndex(item) != null -> "看视频补签"
        item.checkInTasks.any { it.status == CHECKED_IN && it.isDay(TimeUtils.TimeComparisonResult.EQUAL) } ->
            if (isDialog && item.adRewardAmount > 0) "看视频再领${item.adRewardAmount}金币" else "明日再来"
        else -> "立即签到"
    }

    fun getButtonText(item: NewComerItem, isDialog: Boolean): String = checkInButtonText(item, isDialog)
}
