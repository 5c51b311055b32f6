/*
 * Shows a bottom sheet of sleep-timer presets. It reads the remaining time from the shared
 * AudioPlayerManager and hands the user's choice back to the host through callback properties.
 * initView sets the first highlight and status text from either isChapterEndMode or the remaining
 * milliseconds. It then keeps the switch, countdown and highlight in step by collecting the
 * manager's remaining-time stream. updateOptionStates and updateCountdownText both read binding,
 * so they may only run while the view exists. Preset taps clear the manager's timer and report
 * their minutes, chapter end reports null, and turning the switch off cancels through the manager
 * and onTimerCancel.
 */
package cn.zalvatec.koudai.main.ui.player.fragment

import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import cn.veldelor.lib_base.AudioPlayerManager
import cn.veldelor.lib_base.ui.dialogs.BaseBottomSheetDialogFragment
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.FragmentSleepTimerOptionsBottomSheetBinding
import cn.zalvatec.koudai.main.utils.track.PlayerPageTracker
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/**
 * 自定义定时选项底部弹窗 Fragment
 */
class SleepTimerOptionsBottomSheetFragment : BaseBottomSheetDialogFragment<FragmentSleepTimerOptionsBottomSheetBinding>() {

    companion object {
        const val TAG = "SleepTimerOptionsBottomSheetFragment"
        fun newInstance(): SleepTimerOptionsBottomSheetFragment {
            return SleepTimerOptionsBottomSheetFragment()
        }
    }

    /**
     * Receives 15, 30, 60 or 90 for a preset, or null when the chapter-end option is tapped.
     */
    var onOptionSelected: ((Int?) -> Unit)? = null

    // 自定义按钮回调
    var onCustomSelected: (() -> Unit)? = null

    // 取消定时回调
    var onTimerCancel: (() -> Unit)? = null

    // 章节末尾选项
    var isChapterEndMode: Boolean = false

    // 当前选中的分钟数
    private var currentSelectedMinutes: Int? = null

    private var audioPlayerManager: AudioPlayerManager? = null

    /**
     * Before the view is created only the field is stored, because updateOptionStates needs
     * binding. initView reassigns this field in both of its branches, from isChapterEndMode or
     * from the remaining time.
     */
    fun setCurrentSelectedMinutes(minutes: Int?) {
        currentSelectedMinutes = minutes
        if (view != null && isAdded) {
            updateOptionStates()
        }
    }

    /**
     * Example: on a screen 2400 pixels tall this returns 1200; toInt truncates the float product.
     */
    override fun getMaxHeight(): Int {
        // 设置最大高度为屏幕高度的50%
        return (resources.displayMetrics.heightPixels * 0.5f).toInt()
    }

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentSleepTimerOptionsBottomSheetBinding {
        return FragmentSleepTimerOptionsBottomSheetBinding.inflate(inflater, container, false)
    }

    override fun initView() {
        // The manager is kept in a field so that the preset click handlers and the remaining-time
        // collector below use the same instance.
        audioPlayerManager = AudioPlayerManager.getInstance(ContextUtil.requireContext())
        binding.run {
            // 关闭按钮
            ivClose.singleClick {
                dismiss()
            }

            // 初始化开关状态
            if (isChapterEndMode) {
                // 章节末尾模式：开关开启，显示"后停止播放"
                switchTimer.isChecked = true
                currentSelectedMinutes = null
                tvTimerStatus.text = "后停止播放"
            } else {
                // 定时模式：根据是否有定时设置开关状态
                val remaining = audioPlayerManager?.sleepTimerRemainingTime?.value
                val isTimerActive = remaining != null && remaining > 0

                // The switch is set here, before its change listener is attached further down, so
                // this first assignment does not call cancelSleepTimer.
                switchTimer.isChecked = isTimerActive

                // 初始化选中状态
                if (remaining != null && remaining > 0) {
                    // Integer division truncates. For example, 1,790,000 ms gives 1790 seconds and
                    // then 29 minutes, which falls in 29..31 and selects the 30 preset. A
                    // remainder such as 45 minutes matches no range, so nothing is highlighted.
                    val totalMinutes = (remaining / 1000 / 60).toInt()
                    // 根据总分钟数确定选中的选项（允许±1分钟误差）
                    currentSelectedMinutes = when {
                        totalMinutes in 14..16 -> 15
                        totalMinutes in 29..31 -> 30
                        totalMinutes in 59..61 -> 60
                        totalMinutes in 89..91 -> 90
                        else -> null
                    }
                } else {
                    currentSelectedMinutes = null
                }

                // 更新状态文本显示
                updateCountdownText(remaining)
            }

            // 开关监听器
            switchTimer.setOnCheckedChangeListener { _, isChecked ->
                if (!isChecked) {
                    cancelSleepTimer()
                }
            }

            // 监听播放器服务的sleep timer变化
            audioPlayerManager?.let {
                // The collection runs in the fragment's lifecycleScope and stops when that scope
                // is cancelled. Each emission redraws the switch and the countdown.
                lifecycleScope.launch {
                    it.sleepTimerRemainingTime.collect { remainingTime ->
                        // 如果已经在章节末尾模式，不处理
                        if (isChapterEndMode) {
                            return@collect
                        }
                        val isTimeActive = remainingTime != null && remainingTime > 0
                        // Setting isChecked to false from code also fires the change listener
                        // above, so a timer reaching zero or null runs cancelSleepTimer and
                        // onTimerCancel.
                        switchTimer.isChecked = isTimeActive
                        updateCountdownText(remainingTime)

                        // 如果定时结束，清除选中状态
                        if (!isTimeActive) {
                            currentSelectedMinutes = null
                            updateOptionStates()
                        }
                    }
                }
            }

            // 15分钟选项
            tvOption15.singleClick {
                PlayerPageTracker.trackSleepTimerOption("15min")
                // Any running timer on the manager is cleared before the chosen minutes are passed
                // to the host. The chapter-end option below skips this step.
                audioPlayerManager?.cancelSleepTimer()
                onOptionSelected?.invoke(15)
                dismiss()
            }

            // 30分钟选项
            tvOption30.singleClick {
                PlayerPageTracker.trackSleepTimerOption("30min")
                audioPlayerManager?.cancelSleepTimer()
                onOptionSelected?.invoke(30)
                dismiss()
            }

            // 60分钟选项
            tvOption60.singleClick {
                PlayerPageTracker.trackSleepTimerOption("60min")
                audioPlayerManager?.cancelSleepTimer()
                onOptionSelected?.invoke(60)
                dismiss()
            }

            // 90分钟选项
            tvOption90.singleClick {
                PlayerPageTracker.trackSleepTimerOption("90min")
                audioPlayerManager?.cancelSleepTimer()
                onOptionSelected?.invoke(90)
                dismiss()
            }

            // 本集结束
            tvOptionChapterEnd.singleClick {
                PlayerPageTracker.trackSleepTimerOption("chapter_end")

                // 不取消定时，保持当前状态
                onOptionSelected?.invoke(null)
                dismiss()
            }

            // 自定义
            tvOptionCustom.singleClick {
                // 设置跳转页面埋点
                PlayerPageTracker.trackSleepTimerOption("custom")
                onCustomSelected?.invoke()
                dismiss()
            }

            // 初始更新选项状态
            updateOptionStates()
        }
    }

    /**
     * 更新选项状态（选中/非选中）
     */
    private fun updateOptionStates() {
        binding.run {
            // 先重置所有选项为非选中状态
            val options = listOf(
                tvOption15 to 15,
                tvOption30 to 30,
                tvOption60 to 60,
                tvOption90 to 90,
                tvOptionChapterEnd to null
            )

            // Every option is reset first, so at most one option stays highlighted after the
            // selection step.
            options.forEach { (textView, _) ->
                textView.setBackgroundResource(R.drawable.bg_timer_option_normal)
                textView.setTextColor(0xFF333333.toInt())
            }

            // 设置选中状态
            val selectedTextView = when {
                isChapterEndMode -> tvOptionChapterEnd
                currentSelectedMinutes != null -> {
                    when (currentSelectedMinutes) {
                        15 -> tvOption15
                        30 -> tvOption30
                        60 -> tvOption60
                        90 -> tvOption90
                        else -> null
                    }
                }

                else -> null
            }

            // Uses requireContext, so this must only run while the fragment is attached.
            selectedTextView?.apply {
                setBackgroundResource(R.drawable.bg_timer_option_selected)
                setTextColor(requireContext().getColor(R.color.color_FF4444))
            }

            // 如果定时被取消，设置点击拦截
            if (!isChapterEndMode && currentSelectedMinutes == null && !switchTimer.isChecked) {
                // The touch listener blocks the switch only while no timer is running; it is
                // removed again whenever a timer is active.
                switchTimer.setOnTouchListener { _, _ -> true }
            } else {
                switchTimer.setOnTouchListener(null)
            }
        }
    }

    /**
     * 更新倒计时显示
     */
    private fun updateCountdownText(remainingTimeMillis: Long?) {
        binding.run {
            if (remainingTimeMillis != null && remainingTimeMillis > 0) {
                // Despite its name, this value is in milliseconds; every TimeUnit conversion below
                // treats it as milliseconds.
                val totalSeconds = remainingTimeMillis
                val hours = TimeUnit.MILLISECONDS.toHours(totalSeconds)
                val minutes = TimeUnit.MILLISECONDS.toMinutes(totalSeconds) % 60
                val seconds = TimeUnit.MILLISECONDS.toSeconds(totalSeconds) % 60

                // Example: 3,725,000 ms gives 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5
                // seconds, shown as 1:02:05. For 125,000 ms the hour part is 0, so the text is
                // 2:05.
                val timeStr = if (hours > 0) {
                    String.format("%d:%02d:%02d", hours, minutes, seconds)
                } else {
                    String.format("%d:%02d", minutes, seconds)
                }
                
                
                val fullText = "$timeStr 后停止播放"
                // 使用 SpannableString 设置颜色
                val spannableString = android.text.SpannableString(fullText)
                // fullText starts with timeStr, so startIndex is 0. Only the time part is colored;
                // for "2:05" the span covers indices 0 to 4.
                val startIndex = fullText.indexOf(timeStr)
                val endIndex = startIndex + timeStr.length
                
                // 设置红色
                spannableString.setSpan(
                    android.text.style.ForegroundColorSpan(requireContext().getColor(R.color.color_FF4444)),
                    startIndex,
                    endIndex,
                    android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                
                tvTimerStatus.text = spannableString
            } else {
                tvTimerStatus.text = "选择时长"
            }
        }
    }

    /**
     * 取消定时
     */
    private fun cancelSleepTimer() {
        val player =
            AudioPlayerManager.getInstance(requireContext())
        // Both branches call cancelSleepTimer on the manager and then onTimerCancel. Only the
        // chapter-end branch also clears isChapterEndMode, which lets the collector above handle
        // later emissions again.
        if (isChapterEndMode) {
            // 取消章节末尾模式
            isChapterEndMode = false
            // 取消定时任务
            player.cancelSleepTimer()
            onTimerCancel?.invoke()
        } else {
            // 取消普通定时
            player.cancelSleepTimer()
            onTimerCancel?.invoke()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it sits in onCreate and
        // not in initView.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }


}
