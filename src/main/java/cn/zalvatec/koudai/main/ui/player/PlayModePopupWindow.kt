/*
 * Drop-down list of the four play modes, built in code: each row is a TextView whose click sets
 * that mode on the shared AudioPlayerManager and dismisses the popup. The popup sizes itself to
 * its content and opens under the anchor given to show.
 */
package cn.zalvatec.koudai.main.ui.player

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.veldelor.lib_base.AudioPlayerManager
import cn.veldelor.lib_base.PlayMode

/**
 * 播放模式弹窗：列出四种模式，点选即设置到播放器并关闭。
 */
class PlayModePopupWindow(activity: FragmentActivity) : PopupWindow(activity) {

    private val player = AudioPlayerManager.getInstance(activity)

    init {
        contentView = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            // Rows appear in MODES order, one per pair of mode and label.
            MODES.forEach { (mode, label) ->
                addView(TextView(activity).apply {
                    text = label
                    setPadding(40, 24, 40, 24)
                    setOnClickListener {
                        player.setPlayMode(mode)
                        dismiss()
                    }
                })
            }
        }
        // a light panel: the theme's default popup background is dark under the list's dark text
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable and outside-touchable, so a tap outside or Back dismisses the popup without
        // changing the mode.
        isFocusable = true
        isOutsideTouchable = true
    }

    fun show(anchor: View) {
        showAsDropDown(anchor)
    }

    companion object {
        private val MODES = listOf(
            PlayMode.SEQUENCE to "顺序播放",
            PlayMode.LOOP to "单曲循环",
            PlayMode.LIST_LOOP to "列表循环",
            PlayMode.SHUFFLE to "随机播放"
        )
    }
}
