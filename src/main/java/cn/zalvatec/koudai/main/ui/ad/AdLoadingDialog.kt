/*
 * Shows a dialog on a transparent window whose progress bar keeps cycling from 0 to 100 while the
 * dialog is visible. init inflates the layout and puts a rounded background and a
 * RoundedProgressDrawable into a LayerDrawable. show resets the progress and starts a main-thread
 * runnable that advances the bar every frameDelayMs and reposts itself. dismiss clears the running
 * flag and removes the pending callback, which ends that loop.
 */
package cn.zalvatec.koudai.main.ui.ad

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import cn.zalvatec.koudai.R

class AdLoadingDialog(context: Context) : Dialog(context) {

    private val mainHandler = Handler(Looper.getMainLooper())
    private var progress = 0f
    private val progressStep: Float
    private val frameDelayMs = 16L

    private lateinit var progressBar: android.widget.ProgressBar

    /**
     * Read by progressRunnable on every tick; once it is false, the runnable returns without
     * reposting, so the animation stops.
     */
    private var running = false

    init {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_ad_loading)
        progressBar = findViewById(R.id.progressBar)

        val dm = context.resources.displayMetrics
        val radius = 8f * dm.density
        
        val background = android.graphics.drawable.GradientDrawable().apply {
            setColor(Color.parseColor("#FFE3E3"))
            cornerRadius = radius
        }

        val progressDrawable = RoundedProgressDrawable(
            Color.parseColor("#FF9797"), // 浅色
            Color.parseColor("#FF4444"), // 深色
            radius
        )

        val layerDrawable = android.graphics.drawable.LayerDrawable(
            arrayOf(background, progressDrawable)
        )
        // The background and progress ids let ProgressBar find its layers; the progress layer is
        // the one it scales by level.
        layerDrawable.setId(0, android.R.id.background)
        layerDrawable.setId(1, android.R.id.progress)
        progressBar.progressDrawable = layerDrawable

        // 3000 / 16 = 187.5 frames, so each step is 100 / 187.5 ≈ 0.533 and one full sweep takes
        // about three seconds.
        progressStep = 100f / (3000f / frameDelayMs.toFloat())

        // The back key cancels the dialog, but touches outside it do not.
        setCancelable(true)
        setCanceledOnTouchOutside(false)
    }

    private val progressRunnable = object : Runnable {
        override fun run() {
            if (!running) return
            // The modulo wraps the value back near 0 after it passes 100, so the bar restarts
            // instead of stopping when full.
            progress = (progress + progressStep) % 100f
            progressBar.progress = progress.toInt()
            mainHandler.postDelayed(this, frameDelayMs)
        }
    }

    override fun show() {
        super.show()
        // The width is set after super.show, so the shown window spans the full screen width.
        window?.setLayout(
            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        )
        running = true
        progress = 0f
        progressBar.progress = 0
        mainHandler.post(progressRunnable)
    }

    override fun dismiss() {
        running = false
        mainHandler.removeCallbacks(progressRunnable)
        super.dismiss()
    }
}
