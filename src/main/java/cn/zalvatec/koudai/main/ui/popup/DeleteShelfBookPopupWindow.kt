/*
 * Small focusable popup whose whole content view acts as the delete button; a tap dismisses the
 * popup first, then runs the callback from the secondary constructor or setOnDeleteClickListener.
 * show centres it over the anchor by measuring the content and offsetting upward from the
 * drop-down position.
 */
package cn.zalvatec.koudai.main.ui.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.databinding.PopupDeleteShelfBookBinding

/**
 * 长按书籍卡片时弹出的"删除"浮层；点删除先关闭浮层再执行删除回调。
 */
class DeleteShelfBookPopupWindow(context: Context) : PopupWindow(
    PopupDeleteShelfBookBinding.inflate(LayoutInflater.from(context)).root,
    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
) {
    /**
     * Set only by the secondary constructor; null otherwise.
     */
    var albumInfo: DeleteAlbumInfo? = null
        private set
    private var onDelete: (() -> Unit)? = null

    init {
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        contentView.singleClick {
            dismiss()
            onDelete?.invoke()
        }
    }

    constructor(context: Context, albumInfo: DeleteAlbumInfo, onDelete: () -> Unit) : this(context) {
        this.albumInfo = albumInfo
        this.onDelete = onDelete
    }

    fun setOnDeleteClickListener(listener: () -> Unit) {
        onDelete = listener
    }

    fun show(anchor: View) = showPopupWindow(anchor, anchor.width, anchor.height, anchor.width, anchor.height)

    /**
     * Centres the popup over an anchor of the given size; the last two sizes bound the offsets.
     */
    fun showPopupWindow(anchor: View, anchorWidth: Int, anchorHeight: Int, maxX: Int, maxY: Int) {
        // Measured unconstrained so the natural size is known before the popup is shown.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // Example: anchor 300 wide, content 100 gives x = 100; content wider than the anchor gives
        // a negative value, which is clamped to 0.
        val x = ((anchorWidth - contentView.measuredWidth) / 2).coerceIn(0, maxOf(0, maxX))
        // The drop-down starts at the anchor's bottom, and rising by (anchorHeight +
        // contentHeight) / 2 centres it; e.g. anchor 200, content 60 gives y = 130, so the top
        // sits 70 below the anchor's top.
        val y = ((anchorHeight + contentView.measuredHeight) / 2).coerceAtMost(maxOf(0, maxY))
        showAsDropDown(anchor, x, -y)
    }
}
