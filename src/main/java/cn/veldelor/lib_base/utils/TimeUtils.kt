/*
 * Date helpers built on SimpleDateFormat in the default locale and time zone. A new format is made
 * on each call because SimpleDateFormat isn't thread-safe.
 */
package cn.veldelor.lib_base.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

object TimeUtils {

    /** Where a date lies against today, by calendar day. */
    enum class TimeComparisonResult { BEFORE, EQUAL, AFTER }

    private fun dayFormat() = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    /** [date] is "yyyy-MM-dd" (a time after it is ignored); throws ParseException when it is not a date. */
    fun compareWithCurrentDate(date: String): TimeComparisonResult {
        val format = dayFormat()
        // Both sides are re-formatted to zero-padded yyyy-MM-dd, where string order matches
        // calendar order, so the comparison is by day only.
        val c = format.format(format.parse(date)!!).compareTo(format.format(Date()))
        return when {
            c < 0 -> TimeComparisonResult.BEFORE
            c > 0 -> TimeComparisonResult.AFTER
            else -> TimeComparisonResult.EQUAL
        }
    }

    /** Whole days from today to [date] ("yyyy-MM-dd"); negative when it has passed, 0 when unreadable. */
    fun daysAfterToday(date: String): Int {
        val format = dayFormat()
        val target = runCatching { format.parse(date) }.getOrNull() ?: return 0
        val today = format.parse(format.format(Date()))!!
        // Both values are local midnights. Rounding absorbs 23- or 25-hour days around a clock
        // change: 90,000,000 ms is 1.04 days, which gives 1.
        return ((target.time - today.time) / 86_400_000.0).roundToInt()
    }

    fun getCurrentDateTime(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date())

    fun formatTime(millis: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(millis))
}
