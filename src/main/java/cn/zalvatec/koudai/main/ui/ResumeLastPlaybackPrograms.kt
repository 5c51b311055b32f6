/*
 * Fetches the programs of albumId from the repository with the fixed arguments 1 and 500.
 */
package cn.zalvatec.koudai.main.ui

import cn.zalvatec.koudai.main.ui.qtfm.api.QtfmRepository
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmProgram

internal suspend fun resumeLastPlaybackPrograms(repository: QtfmRepository, albumId: Long): List<QtfmProgram>? =
    repository.getChannelOnDemandPrograms(albumId, 1, 500)
