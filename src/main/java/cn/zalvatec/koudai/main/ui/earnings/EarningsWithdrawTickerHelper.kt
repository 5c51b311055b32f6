/*
 * Fills a ViewFlipper with one row per fixed withdrawal record and rotates the rows as a ticker.
 * setup must run first: it clears the flipper, inflates each row with an avatar and coloured text
 * from buildTickerText, sets the animations and interval, and starts flipping when there is more
 * than one row. start and stop can then resume or pause the same flipper, for example as the page
 * is shown or hidden, without rebuilding its rows.
 */
package cn.zalvatec.koudai.main.ui.earnings

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.core.content.ContextCompat
import cn.zalvatec.koudai.R

/**
 * 提现信息滚动条帮助类
 * 用于生成并管理赚钱页面的提现记录滚动展示
 */
object EarningsWithdrawTickerHelper {

    // 模拟数据：用户Id后1位 和 提现金额（元）
    private val mockRecords = listOf(
        "2" to "0.18",
        "7" to "0.3",
        "3" to "0.13",
        "2" to "0.25",
        "6" to "0.5",
        "9" to "0.16",
        "1" to "0.18",
        "8" to "0.39",
        "4" to "0.12",
        "3" to "1.11",
        "6" to "0.21",
        "2" to "0.19",
        "3" to "0.2",
        "8" to "0.15",
        "6" to "0.72",
        "3" to "0.17",
        "2" to "0.1",
        "5" to "2.76",
        "4" to "0.23",
        "1" to "0.56"
    )

    // 头像资源列表
    private val tickerAvatarResIds = listOf(
        R.drawable.img_earnings_ticker_avatar_1,
        R.drawable.img_earnings_ticker_avatar_2,
        R.drawable.img_earnings_ticker_avatar_3,
        R.drawable.img_earnings_ticker_avatar_4,
        R.drawable.img_earnings_ticker_avatar_5,
        R.drawable.img_earnings_ticker_avatar_6,
        R.drawable.img_earnings_ticker_avatar_7,
        R.drawable.img_earnings_ticker_avatar_8,
        R.drawable.img_earnings_ticker_avatar_9,
        R.drawable.img_earnings_ticker_avatar_10,
        R.drawable.img_earnings_ticker_avatar_11,
        R.drawable.img_earnings_ticker_avatar_12,
        R.drawable.img_earnings_ticker_avatar_13,
        R.drawable.img_earnings_ticker_avatar_14,
        R.drawable.img_earnings_ticker_avatar_15,
        R.drawable.img_earnings_ticker_avatar_16,
        R.drawable.img_earnings_ticker_avatar_17,
        R.drawable.img_earnings_ticker_avatar_18,
        R.drawable.img_earnings_ticker_avatar_19,
        R.drawable.img_earnings_ticker_avatar_20,
        R.drawable.img_earnings_ticker_avatar_21
    )

    /**
     * 构建滚动条文本（金额部分使用不同颜色）
     * @param uidLastDigit 用户Id后1位
     * @param amountYuan 提现金额（元）
     * @param amountColor 金额颜色
     * @param normalColor 普通文字颜色
     * @return 带颜色的文本
     */
    private fun buildTickerText(
        uidLastDigit: String,
        amountYuan: String,
        amountColor: Int,
        normalColor: Int
    ): CharSequence {
        // The prefix length marks where the amount begins. For digit "2" the prefix is 用户 (2
        // chars), seven asterisks, "2" and 成功提现 (4 chars), which makes 14 chars.
        val prefix = "用户*******" + uidLastDigit + "成功提现"
        val fullText = prefix + amountYuan + "元"

        // Two ForegroundColorSpans are laid on this text: white over the whole string, then the
        // amount colour over the amount only.
        val spannable = SpannableString(fullText)

        // 默认整体使用普通文字颜色
        spannable.setSpan(
            ForegroundColorSpan(normalColor),
            0,
            fullText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // For "0.18" the amount spans indices 14 to 18 (end exclusive), so the trailing 元 keeps
        // the normal colour.
        val amountStart = prefix.length
        val amountEnd = amountStart + amountYuan.length
        // This span is added after the full-length one and covers a subrange of it.
        spannable.setSpan(
            ForegroundColorSpan(amountColor),
            amountStart,
            amountEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return spannable
    }

    /**
     * 为 ViewFlipper 填充提现记录子项并配置动画
     */
    fun setup(context: Context, flipper: ViewFlipper) {
        // Clearing first means a second setup call on the same flipper replaces the rows instead
        // of appending 20 more.
        flipper.removeAllViews()

        // With no records, any running flip is halted and the flipper is left empty.
        if (mockRecords.isEmpty()) {
            flipper.stopFlipping()
            return
        }

        // The colours are resolved once and shared by every row.
        val amountColor = ContextCompat.getColor(context, R.color.color_FFFC95)
        val normalColor = ContextCompat.getColor(context, R.color.white)

        val inflater = LayoutInflater.from(context)
        // Each row is inflated with the flipper as its parent for layout params, but it is
        // attached by the addView call further down.
        mockRecords.forEachIndexed { index, (uidLastDigit, amountYuan) ->
            val child = inflater.inflate(R.layout.item_earnings_withdraw_ticker, flipper, false)

            val avatarIv = child.findViewById<ImageView>(R.id.ivTickerAvatar)
            // The avatar index wraps around the 21 avatars. With 20 records, index 19 uses the
            // 20th avatar, so wrapping only happens once there are more records than avatars.
            val avatarIndex = index % tickerAvatarResIds.size
            avatarIv.setImageResource(tickerAvatarResIds[avatarIndex])

            val tvText = child.findViewById<TextView>(R.id.tvTickerText)
            tvText.text = buildTickerText(uidLastDigit, amountYuan, amountColor, normalColor)

            flipper.addView(child)
        }

        // 动画与间隔
        flipper.inAnimation = AnimationUtils.loadAnimation(context, R.anim.earnings_ticker_in)
        flipper.outAnimation = AnimationUtils.loadAnimation(context, R.anim.earnings_ticker_out)
        // The interval is in milliseconds, so each row stays for 2.5 seconds.
        flipper.flipInterval = 2500

        // Flipping a single row would only replay its own animation, so one record stays static.
        if (mockRecords.size > 1) {
            flipper.startFlipping()
        } else {
            flipper.stopFlipping()
        }
    }

    fun start(flipper: ViewFlipper) {
        // It checks the row count because the flipper may not have been filled by setup, or may
        // hold a single row. It skips the call when the flipper is already flipping.
        if (flipper.childCount > 1 && !flipper.isFlipping) {
            flipper.startFlipping()
        }
    }

    fun stop(flipper: ViewFlipper) {
        // The guard makes repeated stop calls harmless.
        if (flipper.isFlipping) {
            flipper.stopFlipping()
        }
    }
}
