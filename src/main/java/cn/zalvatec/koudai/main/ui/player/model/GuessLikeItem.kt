/*
 * Pairs an on-demand channel with a display type so a multi-type list adapter can pick a layout
 * for each entry.
 */
package cn.zalvatec.koudai.main.ui.player.model

import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand

import com.chad.library.adapter.base.entity.MultiItemEntity

data class GuessLikeItem(
    val album: QtfmChannelOnDemand,
    override val itemType: Int
) : MultiItemEntity {
    companion object {
        /**
         * itemType is expected to hold one of these two values.
         */
        const val TYPE_LARGE = 1
        const val TYPE_SMALL = 2
    }
}
