/*
 * Fetches an album's program list in a single request.
 */
package cn.zalvatec.koudai.main.ui.player.vm

import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmProgram

/**
 * 获取节目列表
 */
suspend fun PlayerDetailViewModel.fetchProgramList(requestedAlbumId: Long): List<QtfmProgram>? {
    // Only page 1 with size 500 is requested, so no further pages are loaded here.
    val newList = qtfmRepository.getChannelOnDemandPrograms(
        channelId = requestedAlbumId,
        page = 1,
        pagesize = 500
    )
    return newList
}
