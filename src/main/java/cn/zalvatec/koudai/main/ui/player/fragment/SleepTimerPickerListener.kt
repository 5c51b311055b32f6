/*
 * Copies each picker's new value into the fragment's sleep-timer hour or minute field.
 */
package cn.zalvatec.koudai.main.ui.player.fragment

import android.widget.NumberPicker

class SleepTimerPickerListener(
    private val fragment: SleepTimerBottomSheetFragment,
    private val pickerIndex: Int
) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        // Index 0 sets hours; any other index, not only 1, sets minutes.
        if (pickerIndex == 0) fragment.hours = newVal else fragment.minutes = newVal
    }
}
