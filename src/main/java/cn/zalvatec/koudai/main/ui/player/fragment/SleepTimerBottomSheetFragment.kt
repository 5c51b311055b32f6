/*
 * A bottom sheet that lets the user pick a sleep-timer duration with two wheels, hours 0–23 and
 * minutes 0–59. The hours and minutes fields hold the selection: setInitialTime can seed them
 * before or after the view exists, initView copies them into the pickers, and each picker's change
 * listener writes back to its field. Confirm reports the total in minutes to PlayerPageTracker,
 * passes hours and minutes to onConfirmClick, then dismisses. Cancel only invokes onCancelClick
 * and dismisses.
 */
package cn.zalvatec.koudai.main.ui.player.fragment

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker

import androidx.viewbinding.ViewBinding

import cn.veldelor.lib_base.ui.dialogs.BaseBottomSheetDialogFragment
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.FragmentSleepTimerBottomSheetBinding
import cn.zalvatec.koudai.main.utils.track.PlayerPageTracker

/**
 * 自定义定时关闭时间选择底部弹窗
 * 支持小时和分钟的独立滚轮选择
 */
class SleepTimerBottomSheetFragment : BaseBottomSheetDialogFragment<FragmentSleepTimerBottomSheetBinding>() {

    // ========== 时间数据 ==========
    var hours: Int = 0
    /**
     * Plain fields, not saved state; both the confirm handler and setInitialTime read and write
     * them directly.
     */
    var minutes: Int = 0
    companion object {
        const val TAG = "SleepTimerBottomSheetFragment"

        /**
         * 创建 Fragment 实例
         */
        fun newInstance(): SleepTimerBottomSheetFragment {
            return SleepTimerBottomSheetFragment()
        }

        /**
         * Public wrapper so other screens can reuse the wheel styling while stylePicker itself
         * stays private.
         */
        fun applyPickerStyle(picker: NumberPicker) = stylePicker(picker)

        /**
         * 样式化 NumberPicker
         */
        private fun stylePicker(picker: NumberPicker) {
            // 移除系统默认的分割线
            try {
                // Reflection on NumberPicker's private divider field; if the field is absent or
                // inaccessible, the exception is swallowed and the default divider stays.
                val field = NumberPicker::class.java.getDeclaredField("mSelectionDivider")
                field.isAccessible = true
                field.set(picker, ColorDrawable(Color.TRANSPARENT))
            } catch (e: Exception) {
                // 忽略异常
            }

            // 设置文字样式
            try {
                // Only EditText children are styled, since that child shows the selected value;
                // other children are left alone.
                for (i in 0 until picker.childCount) {
                    val child = picker.getChildAt(i)
                    if (child is EditText) {
                        child.setTextColor(Color.parseColor("#333333"))
                        child.textSize = 18f
                        child.typeface = Typeface.DEFAULT_BOLD
                        child.gravity = Gravity.CENTER
                        child.setBackgroundColor(Color.TRANSPARENT)
                    }
                }
            } catch (e: Exception) {
                // 忽略异常
            }
        }
    }

    // ========== 回调函数 ==========

    /**
     * 确认回调
     */
    var onConfirmClick: ((hours: Int, minutes: Int) -> Unit)? = null

    /**
     * 取消回调
     */
    var onCancelClick: (() -> Unit)? = null

    // ========== 生命周期方法 ==========

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentSleepTimerBottomSheetBinding {
        return FragmentSleepTimerBottomSheetBinding.inflate(inflater, container, false)
    }
    override fun getMaxHeight(): Int {
        // Caps the sheet at 40% of screen height, e.g. a 2000 px screen gives 800 px.
        return (resources.displayMetrics.heightPixels * 0.4f).toInt()
    }

    override fun initView() {

        // 使用 singleClick 设置取消和确认按钮的单击事件
        binding.tvCancel.singleClick(500L) {
            onCancelClick?.invoke()
            dismiss()
        }

        binding.tvConfirm.singleClick(500L) {
            // 记录自定义定时关闭的确认打点
            val totalMinutes = hours * 60 + minutes
            PlayerPageTracker.trackTimerCustomConfirm(totalMinutes)
            onConfirmClick?.invoke(hours, minutes)
            dismiss()
        }

        // 设置小时选择器
        binding.npHours.apply {
            // Array index equals the hour, so the picker's value can be stored in hours unchanged.
            val hourData = (0..23).map { "${it}小时" }.toTypedArray()
            minValue = 0
            maxValue = hourData.size - 1
            displayedValues = hourData
            value = hours
            stylePicker(this)
            setOnValueChangedListener { _, _, newVal -> hours = newVal }
        }

        binding.npMinutes.apply {
            // Same scheme as the hours wheel: index equals the minute.
            val minuteData = (0..59).map { "${it}分钟" }.toTypedArray()
            minValue = 0
            maxValue = minuteData.size - 1
            displayedValues = minuteData
            value = minutes
            stylePicker(this)
            setOnValueChangedListener { _, _, newVal -> minutes = newVal }
        }

        // 在布局完成后确保所有滚轮文字对齐
        binding.root.post {
            stylePicker(binding.npHours)
            stylePicker(binding.npMinutes)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before the dialog is built, for the theme to apply.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }

    /**
     * 设置默认时间
     */
    fun setInitialTime(minutes: Int) {
        // Splits a total into hours and minutes, e.g. 150 gives 2 and 30.
        hours = minutes / 60
        this.minutes = minutes % 60

        // 如果 View 已经创建，立即更新
        view?.let {
            // If the view does not exist yet, nothing is pushed; initView later reads the fields.
            // The clamping affects only the wheels, not the stored fields.
            if (isAdded) {
                binding.npHours.value = hours.coerceIn(0, 23)
                binding.npMinutes.value = this.minutes.coerceIn(0, 59)
            }
        }
    }



}
