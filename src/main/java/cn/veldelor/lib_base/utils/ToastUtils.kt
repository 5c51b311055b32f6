/*
 * Shows centered app-wide toasts, built either from a shared layout or from a styled TextView,
 * using the application context stored by init(). Plain and gold-coin toasts share the toast field
 * and the pending durationRunnable. Each new one first cancels the previous toast and removes the
 * pending callback, then builds a fresh Toast. The gold-coin variant sets its own on-screen time
 * with main-thread callbacks: it cancels early for short durations and re-shows every two seconds
 * for long ones.
 */
package cn.veldelor.lib_base.utils

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes

import cn.veldelor.lib_base.views.shape.layout.ShapeLinearLayout
import cn.zalvatec.koudai.lib_base.R

import me.jessyan.autosize.utils.AutoSizeUtils

object ToastUtils {

    /**
     * Set by init(). Plain and gold-coin toasts throw while it is null; the resource-id and styled
     * variants silently do nothing.
     */
    private var applicationContext: Context? = null

    /**
     * 控制显示时长的延时runnable引用
     */
    private var durationRunnable: Runnable? = null
    /**
     * The last plain or gold-coin toast shown, kept so the next call or cancel() can dismiss it;
     * styled toasts are not kept here.
     */
    private var toast: Toast? = null

    /**
     * Bound to the main looper, so the delayed cancel and re-show callbacks run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * 延长显示Toast
     */
    private fun scheduleExtendedShow(durationMs: Long) {
        // Also the spacing between re-shows. elapsedMs starts at one interval because
        // showToastWithImage has already shown the toast once. For 6000 ms the toast is shown at
        // 0, 2 and 4 s; then elapsedMs reaches 6000 and scheduling stops.
        val intervalMs = 2000L
        var elapsedMs = intervalMs

        fun scheduleNext() {
            if (elapsedMs >= durationMs) return

            // Only one callback is pending at a time, and durationRunnable always points to it so
            // the next toast call can remove it.
            durationRunnable = Runnable {
                toast?.show()
                elapsedMs += intervalMs
                scheduleNext()
            }.also {
                handler.postDelayed(it, intervalMs)
            }
        }

        scheduleNext()
    }

    private fun showToast(message: String, duration: Int) {
        val ctx = applicationContext ?: throw IllegalStateException("ToastUtils not initialized. Call init() first.")
        // Removes any pending cancel or re-show left by a gold-coin toast, so it cannot act on the
        // toast built below.
        durationRunnable?.let { handler.removeCallbacks(it) }
        toast?.cancel()

        val inflater = LayoutInflater.from(ctx)
        // The shared layout is reused here, with the image and coin views hidden below.
        val view = inflater.inflate(R.layout.toast_layout, null)
        val ivImage = view.findViewById<ImageView>(R.id.iv_toast_image)
        val tvGoldCoin = view.findViewById<TextView>(R.id.tv_toast_gold_coin)
        val tvMessage = view.findViewById<TextView>(R.id.tv_toast_message)
        val layout = view.findViewById<ShapeLinearLayout>(R.id.toast_layout)

        ivImage.visibility = View.GONE
        tvGoldCoin.visibility = View.GONE
        tvMessage.visibility = View.VISIBLE
        tvMessage.text = message

        layout.setPadding(
            AutoSizeUtils.dp2px(ctx, 16f),
            AutoSizeUtils.dp2px(ctx, 14f),
            AutoSizeUtils.dp2px(ctx, 16f),
            AutoSizeUtils.dp2px(ctx, 14f)
        )

        (tvMessage.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            // Clears the message's top margin for the text-only form.
            it.topMargin = AutoSizeUtils.dp2px(ctx, 0f)
            tvMessage.layoutParams = it
        }

        val t = Toast(ctx)
        t.setGravity(Gravity.CENTER, 0, 0)
        t.setDuration(duration)
        t.setView(view)
        toast = t
        // Rounds the background corners with the radius from 8.dpF(); the gold-coin variant does
        // not make this call.
        layout.getShapeDrawableBuilder().setRadius(8.dpF()).intoBackground()
        toast?.show()
    }

    private fun showToastWithImage(goldCoin: String, message: String, durationMs: Long) {
        val ctx = applicationContext ?: throw IllegalStateException("ToastUtils not initialized. Call init() first.")
        toast?.cancel()
        durationRunnable?.let { handler.removeCallbacks(it) }

        val view = LayoutInflater.from(ctx).inflate(R.layout.toast_layout, null)
        val ivImage = view.findViewById<ImageView>(R.id.iv_toast_image)
        val tvGoldCoin = view.findViewById<TextView>(R.id.tv_toast_gold_coin)
        val tvMessage = view.findViewById<TextView>(R.id.tv_toast_message)
        val layout = view.findViewById<ShapeLinearLayout>(R.id.toast_layout)

        layout.setPadding(AutoSizeUtils.dp2px(ctx, 24f), AutoSizeUtils.dp2px(ctx, 16f), AutoSizeUtils.dp2px(ctx, 24f), AutoSizeUtils.dp2px(ctx, 16f))
        ivImage.visibility = View.VISIBLE
        tvGoldCoin.visibility = View.VISIBLE
        // Example: goldCoin "50" is shown as "+50金币".
        tvGoldCoin.text = "+${goldCoin}金币"

        // An empty message hides the text view, leaving only the image and the coin amount.
        if (message.isNotEmpty()) {
            tvMessage.visibility = View.VISIBLE
            tvMessage.text = message
        } else {
            tvMessage.visibility = View.GONE
        }

        val t = Toast(ctx)
        t.setGravity(Gravity.CENTER, 0, 0)
        // Always short; the real on-screen time comes from the callbacks scheduled below.
        t.setDuration(Toast.LENGTH_SHORT)
        t.setView(view)
        toast = t
        t.show()

        // Up to 2000 ms, one callback cancels the toast early, e.g. after 1500 ms for
        // showShortGoldCoin; longer values re-show it every two seconds instead.
        if (durationMs <= 2000) {
            durationRunnable = Runnable {
                toast?.cancel()
                toast = null
            }.also { handler.postDelayed(it, durationMs) }
        } else {
            scheduleExtendedShow(durationMs)
        }

        // 播放音频
        CoinPlayUtils.playAudio(ctx)
    }

    /**
     * Dismisses the current plain or gold-coin toast and drops the reference to it.
     */
    fun cancel() {
        toast?.cancel()
        toast = null
    }

    fun init(context: Context) {
        // Keeps the application context, so an Activity passed here is not retained by this
        // object.
        applicationContext = context.applicationContext
    }

    /**
     * 视频未完整观看时弹出Toast
     */
    fun showIncompleteVideoWatchToast() {
        val text = "完整观看视频\n即可获得丰厚奖励"
        val spannable = SpannableStringBuilder(text)

        // The text is 15 characters long (6, a newline, then 8), so this 20dp size covers the
        // whole string.
        spannable.setSpan(
            AbsoluteSizeSpan(20, true),
            0,
            15,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Here it is 11, which makes the highlighted range 11–15 and the white range 0–11.
        val rewardStartIndex = text.indexOf("丰厚奖励")
        val rewardEndIndex = rewardStartIndex + "丰厚奖励".length

        spannable.setSpan(
            ForegroundColorSpan(0xFFFFDD00.toInt()),
            rewardStartIndex,
            rewardEndIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannable.setSpan(
            ForegroundColorSpan(Color.WHITE),
            0,
            rewardStartIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        showShortStyled(spannable)
    }


    fun showLong(message: String) = showToast(message, Toast.LENGTH_LONG)

    fun showLong(@StringRes messageResId: Int) {
        // Does nothing before init().
        applicationContext?.getString(messageResId)?.let { showLong(it) }
    }

    /**
     * 显示带金币和图片的长Toast，持续6s
     * 时长大于2s时通过重复显示延长Toast
     */
    fun showLongGoldCoin(goldCoin: String, message: String = "") = showToastWithImage(goldCoin, message, 6000)

    fun showShort(message: String) = showToast(message, Toast.LENGTH_SHORT)

    fun showShort(@StringRes messageResId: Int) {
        applicationContext?.getString(messageResId)?.let { showShort(it) }
    }

    /**
     * 显示带金币和图片的短Toast，持续1.5s
     */
    fun showShortGoldCoin(goldCoin: String, message: String = "") = showToastWithImage(goldCoin, message, 1500)

    /**
     * Shows a standalone centered short toast from a plain TextView. It is not stored in toast, so
     * other calls do not cancel it and it does not cancel them. Before init() it returns without
     * showing anything.
     */
    fun showShortStyled(spanned: Spanned) {
        val ctx = applicationContext ?: return
        val bg = GradientDrawable().apply {
            setColor(0xCC000000.toInt())
            cornerRadius = AutoSizeUtils.dp2px(ctx, 8f).toFloat()
        }
        val textView = TextView(ctx).apply {
            text = spanned
            gravity = Gravity.CENTER
            // Applies to text outside any AbsoluteSizeSpan; size spans inside spanned override it.
            textSize = 20f
            setTypeface(null, Typeface.BOLD)
            setLineSpacing(AutoSizeUtils.dp2px(ctx, 12f).toFloat(), 1.0f)
            setTextColor(Color.WHITE)
            setPadding(AutoSizeUtils.dp2px(ctx, 48f), AutoSizeUtils.dp2px(ctx, 24f), AutoSizeUtils.dp2px(ctx, 48f), AutoSizeUtils.dp2px(ctx, 24f))
            background = bg
        }

        val t = Toast(ctx)
        t.setGravity(Gravity.CENTER, 0, 0)
        t.setDuration(Toast.LENGTH_SHORT)
        t.setView(textView)
        t.show()
    }
}
