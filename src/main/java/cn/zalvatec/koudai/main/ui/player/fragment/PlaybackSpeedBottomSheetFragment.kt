/*
 * Offers a bottom sheet for choosing one of six playback speeds by dragging a SeekBar, tapping a
 * speed label or pressing reset, and passes the choice to AudioPlayerManager. `initView` fetches
 * the manager, snaps the player's current speed to the nearest option and sets the bar so that
 * each option is 100 progress units apart. It then wires the listeners. Every path refreshes the
 * text through `updateSpeedText` and the label colours through `highlightSpeedLabel`. Dragging
 * only previews a speed; the speed is applied on release or on a tap. Taps are debounced per view
 * with a 500 ms window.
 */
package cn.zalvatec.koudai.main.ui.player.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.viewbinding.ViewBinding
import cn.veldelor.lib_base.AudioPlayerManager
import cn.veldelor.lib_base.ui.dialogs.BaseBottomSheetDialogFragment
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.FragmentPlaybackSpeedBottomSheetBinding
import cn.zalvatec.koudai.main.utils.track.PlayerPageTracker
import cn.zalvatec.tracker.Tracker
import kotlin.math.abs

/**
 * 播放速度底部弹窗Fragment
 * 支持播放速度调节：0.5倍、1倍（标准）、1.5倍、2倍、2.5倍、3倍
 * 高度为屏幕高度的50%
 *
 */
class PlaybackSpeedBottomSheetFragment : BaseBottomSheetDialogFragment<ViewBinding>() {

    companion object {
        const val TAG = "PlaybackSpeedBottomSheetFragment"

        fun newInstance(): PlaybackSpeedBottomSheetFragment {
            return PlaybackSpeedBottomSheetFragment()
        }
    }

    /**
     * Assigned at the start of `initView`, so `applySpeed` can only run after that.
     */
    private lateinit var audioPlayerManager: AudioPlayerManager

    // 支持的播放速度选项
    private val speedOptions = listOf(0.5f, 1.0f, 1.5f, 2.0f, 2.5f, 3.0f)

    /**
     * Caps the sheet at half the screen height; a 2400 px tall screen gives 1200.
     */
    override fun getMaxHeight(): Int {
        return (resources.displayMetrics.heightPixels * 0.5f).toInt()
    }

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): ViewBinding {
        return FragmentPlaybackSpeedBottomSheetBinding.inflate(inflater, container, false)
    }

    override fun initView() {
        audioPlayerManager = AudioPlayerManager.getInstance(ContextUtil.requireContext())
        val binding = getBinding() as FragmentPlaybackSpeedBottomSheetBinding

        // A click within 500 ms of the previous click on the same view is ignored. The timestamp
        // is still stored, so a burst of fast taps keeps pushing the window forward.
        binding.ivClose.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTimeMillis - getLastClickTime(it)} delayTime = 500")
            if (currentTimeMillis - getLastClickTime(it) >= 500) {
                dismiss()
            }
            setLastClickTime(it, currentTimeMillis)
        }
        // Reset uses index 1 (1.0x), and its progress of 100 is that index times 100.
        binding.tvReset.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTimeMillis - getLastClickTime(it)} delayTime = 500")
            if (currentTimeMillis - getLastClickTime(it) >= 500) {
                // 直接设置为1.0倍速（默认速度）
                val currentSpeed = speedOptions[1]
                updateSpeedText(currentSpeed)
                highlightSpeedLabel(1)
                // Setting progress in code reaches `onProgressChanged` with `fromUser` false, so
                // the listener does not preview or apply a second time.
                binding.seekBarSpeed.progress = 100
                applySpeed(currentSpeed, true)
            }
            setLastClickTime(it, currentTimeMillis)
        }

        // 从播放控制器获取当前播放速度
        val currentSpeed = audioPlayerManager.getCurrentPlaybackSpeed()

        //  找到最接近当前速度的选项（避免浮点数精度问题）
        var closestIndex = 0
        // Strict `<` keeps the lower index on a tie. A current speed of 1.3 has a difference of
        // 0.3 from 1.0 and 0.2 from 1.5, so it selects index 2 (1.5x).
        var minDiff = Float.MAX_VALUE
        speedOptions.forEachIndexed { index, speed ->
            val diff = abs(speed - currentSpeed)
            if (diff < minDiff) {
                minDiff = diff
                closestIndex = index
            }
        }

        //  初始化显示为最接近的选项
        updateSpeedText(speedOptions[closestIndex])
        //  设置 SeekBar 的最大值为 500（对应 0-5 个档位）
        binding.seekBarSpeed.max = (speedOptions.size - 1) * 100
        // With six options the max is 500, and option `i` sits at progress `i * 100`.
        binding.seekBarSpeed.progress = closestIndex * 100
        // 初始化颜色高亮
        highlightSpeedLabel(closestIndex)

        //  只处理用户的手动滑动
        binding.seekBarSpeed.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags are previewed here; no speed is applied until
                // `onStopTrackingTouch`.
                if (fromUser) {
                    // 用户滑动时实时更新文本和颜色
                    val selectedIndex = findNearestSpeedIndex(progress)
                    val speed = speedOptions[selectedIndex]
                    updateSpeedText(speed)
                    highlightSpeedLabel(selectedIndex)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            // On release the bar snaps to the nearest step and that speed is applied with a toast.
            // Snapping in code does not call this method again.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // 释放手指时，自动吸附到最近的整数倍并应用速度
                seekBar?.let {
                    val selectedIndex = findNearestSpeedIndex(it.progress)
                    val speed = speedOptions[selectedIndex]

                    // 自动吸附到刻度位置
                    binding.seekBarSpeed.progress = selectedIndex * 100

                    updateSpeedText(speed)
                    highlightSpeedLabel(selectedIndex)
                    applySpeed(speed, showToast = true)
                }
            }
        })

        // 设置文本点击事件，点击后同时更新SeekBar和文本
        val speedLabels = listOf(
            binding.tvSpeed05,
            binding.tvSpeed10,
            binding.tvSpeed15,
            binding.tvSpeed20,
            binding.tvSpeed25,
            binding.tvSpeed30
        )

        // Label `i` maps to `speedOptions[i]` and progress `i * 100`, so the order of the list
        // must match `speedOptions`.
        speedLabels.forEachIndexed { index, textView ->
            textView.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTimeMillis - getLastClickTime(it)} delayTime = 500")
                if (currentTimeMillis - getLastClickTime(it) >= 500) {
                    val speed = speedOptions[index]
                    updateSpeedText(speed)
                    highlightSpeedLabel(index)
                    binding.seekBarSpeed.progress = index * 100
                    applySpeed(speed, showToast = true)
                }
                setLastClickTime(it, currentTimeMillis)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be called in `onCreate`, before the dialog is created, for the style to take
        // effect.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }

    /**
     * 根据进度值找到最接近的播放速度索引
     * @param progress SeekBar的进度值（0-500）
     * @return 速度选项的索引（0-5）
     */
    private fun findNearestSpeedIndex(progress: Int): Int {
        // Adding 50 before the integer division rounds to the nearest step: 149 gives 199 / 100 =
        // 1, and 150 gives 2. `coerceIn` keeps the result within 0..5.
        val index = (progress + 50) / 100 // 四舍五入到最近的索引
        return index.coerceIn(0, speedOptions.lastIndex)
    }


    /**
     * 高亮显示当前选中的速度标签
     */
    private fun highlightSpeedLabel(selectedIndex: Int) {
        // Every call recolours all six labels, so exactly the selected label is red and the others
        // are grey.
        val defaultColor = requireContext().getColor(R.color.color_999999)
        val selectedColor = requireContext().getColor(R.color.color_FF4444)

        val binding = getBinding() as FragmentPlaybackSpeedBottomSheetBinding
        val speedLabels = listOf(
            binding.tvSpeed05,
            binding.tvSpeed10,
            binding.tvSpeed15,
            binding.tvSpeed20,
            binding.tvSpeed25,
            binding.tvSpeed30
        )

        speedLabels.forEachIndexed { index, textView ->
            textView.setTextColor(if (index == selectedIndex) selectedColor else defaultColor)
        }
    }

    /**
     * 更新播放速度显示
     */
    private fun updateSpeedText(speed: Float) {
        // One decimal place, so 0.5f gives "0.5倍速" and 3.0f gives "3.0倍速".
        val speedText = "%.1f倍速".format(speed)
        val binding = getBinding() as FragmentPlaybackSpeedBottomSheetBinding
        binding.tvCurrentSpeed.text = speedText
    }

    /**
     * 应用播放速度
     */
    private fun applySpeed(speed: Float, showToast: Boolean) {
        // The tracking event and the speed change happen on every apply, even when the chosen
        // speed equals the current one.
        PlayerPageTracker.speedSelect(speed)
        audioPlayerManager.setPlaybackSpeed(speed)

        if (showToast) {
            // The toast repeats the applied speed with one decimal, for example "已生效1.5倍速播放".
            val speedText = "已生效%.1f倍速播放".format(speed)
            ToastUtils.showShort(speedText)
        }
    }

}
