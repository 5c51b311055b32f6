/*
 * Fetches recommended on-demand albums for a channel and returns the list, or null, unchanged.
 */
package cn.zalvatec.koudai.main.ui.player.vm

import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand

/**
 * 猜你喜欢
 */
suspend fun PlayerDetailViewModel.fetchGuessLikeAlbums(channelId: Long): List<QtfmChannelOnDemand>? {
    // Always page 1, so only the first page of recommendations is fetched.
    val recommendApiResult = qtfmRepository.getChannelOnDemandRecommends(
        channelId = channelId,
        page = 1
    )
    return recommendApiResult
}
