/*
 * Pairs an on-demand album with a layout type, so a multi-item list adapter can show it as a large
 * or small entry.
 */
package cn.zalvatec.koudai.main.ui.me.model

import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 青少年模式内容项。
 * itemType 取值为 [TYPE_LARGE] 或 [TYPE_SMALL]。
 */
data class TeenModeItem(
    val album: QtfmChannelOnDemand,
    override val itemType: Int,
) : MultiItemEntity {
    /**
     * The constructor does not check itemType, so callers must pass one of these two values.
     */
    companion object {
        const val TYPE_LARGE = 1
        const val TYPE_SMALL = 2
    }
}
