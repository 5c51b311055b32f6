/*
 * Checks TimeUtils' date comparisons against the current day. Input strings are built relative to
 * today, so the results do not depend on when the tests run.
 */
package cn.veldelor.lib_base.utils

import cn.veldelor.lib_base.utils.TimeUtils.TimeComparisonResult
import org.junit.Assert.assertEquals
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class TimeUtilsTest {

    /**
     * Formats the date offset days from now with pattern. Adding to DAY_OF_YEAR rolls over months
     * and years, so an offset of 400 lands in a later year.
     */
    private fun day(offset: Int, pattern: String = "yyyy-MM-dd"): String {
        val calendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, offset) }
        return SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.time)
    }

    @Test
    fun datesCompareWithTodayByCalendarDay() {
        assertEquals(TimeComparisonResult.BEFORE, TimeUtils.compareWithCurrentDate(day(-1)))
        assertEquals(TimeComparisonResult.EQUAL, TimeUtils.compareWithCurrentDate(day(0)))
        // The time of day does not count: late tonight is still today.
        assertEquals(TimeComparisonResult.EQUAL, TimeUtils.compareWithCurrentDate(day(0) + " 23:59:59"))
        assertEquals(TimeComparisonResult.AFTER, TimeUtils.compareWithCurrentDate(day(1)))
        assertEquals(TimeComparisonResult.AFTER, TimeUtils.compareWithCurrentDate(day(400)))
    }

    @Test
    fun daysAfterTodayCountsWholeDays() {
        // Counts whole days: 6 days ahead gives 6, today gives 0, and past days come out negative.
        assertEquals(6, TimeUtils.daysAfterToday(day(6)))
        assertEquals(0, TimeUtils.daysAfterToday(day(0)))
        assertEquals(-2, TimeUtils.daysAfterToday(day(-2)))
    }
}
