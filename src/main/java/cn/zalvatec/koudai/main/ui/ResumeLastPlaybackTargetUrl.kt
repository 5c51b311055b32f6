/*
 * Resolves the audio URL for targetProgram by combining albumId with that program's id.
 */
package cn.zalvatec.koudai.main.ui

import cn.zalvatec.koudai.main.ui.qtfm.api.QtfmRepository
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmProgram

internal suspend fun resumeLastPlaybackTargetUrl(
    repository: QtfmRepository,
    albumId: Long,
    targetProgram: QtfmProgram
): String? = repository.getProgramAudioUrl(albumId, targetProgram.id)
