/*
 * Fetches withdrawal statistics, bypassing any cache when forceRefresh is set, and renders them as
 * two lines with the withdrawn amount bold and colored. A fetch error is logged and shown as
 * zeros.
 */
package cn.zalvatec.koudai.main.ui.cash

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

import androidx.core.content.ContextCompat

import cn.veldelor.lib_base.utils.LogCatUtils
import cn.zalvatec.koudai.R

internal suspend fun CashFragment.loadWithdrawalStatistics(forceRefresh: Boolean) {
    val statistics = try {
        configRepository.getStatistics(forceRefresh)
    } catch (e: Exception) {
        LogCatUtils.e("CashFragment", "loadWithdrawalStatistics error", e)
        null
    }

    // The fetch suspends, so the fragment may be detached or its view gone by now; requireContext
    // and cashBinding must not be touched then.
    if (!isAdded || view == null) return

    val totalUsers = statistics?.totalUserCount ?: 0L
    val totalWithdraw = statistics?.totalWithdrawAmount ?: 0L
    val totalWithdrawText = totalWithdraw.toString()

    cashBinding.tvWithdrawalStatisticsLine1.text = "累计已有${totalUsers}人"

    val fullText = "成功提现 $totalWithdrawText 元"
    val spannableString = SpannableString(fullText)

    if (totalWithdrawText.isNotEmpty()) {
        // The amount starts after the four prefix characters and a space; for 1234 the text is
        // 成功提现 1234 元 and the spans cover [5, 9).
        val startIndex = 5
        val endIndex = startIndex + totalWithdrawText.length
        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.color_E40000)),
            startIndex,
            endIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            StyleSpan(Typeface.BOLD),
            startIndex,
            endIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    cashBinding.tvWithdrawalStatisticsLine2.text = spannableString
}
