/*
 * Returns the repository's channel-on-demand detail for albumId unchanged, null included.
 */
package cn.zalvatec.koudai.main.ui

import cn.zalvatec.koudai.main.ui.qtfm.api.QtfmRepository
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand

internal suspend fun loadChannelOnDemandDetail(repository: QtfmRepository, albumId: Long): QtfmChannelOnDemand? =
    repository.getChannelOnDemandDetail(albumId)
