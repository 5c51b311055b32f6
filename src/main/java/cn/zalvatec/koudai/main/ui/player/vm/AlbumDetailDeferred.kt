/*
 * Fetches one on-demand album's detail from qtfmRepository and returns the result, or null,
 * unchanged.
 */
package cn.zalvatec.koudai.main.ui.player.vm

import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand

/**
 * 获取专辑详情
 */
suspend fun PlayerDetailViewModel.fetchAlbumDetail(requestedAlbumId: Long): QtfmChannelOnDemand? {
    val albumDetailResult = qtfmRepository.getChannelOnDemandDetail(requestedAlbumId)
    return albumDetailResult
}
