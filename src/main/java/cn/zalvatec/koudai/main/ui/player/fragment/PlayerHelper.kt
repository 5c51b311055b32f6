/*
 * Opens the player for the current album from a chosen program, taking the album and source from
 * the hosting AlbumDetailActivity.
 */
package cn.zalvatec.koudai.main.ui.player.fragment

import android.content.Context
import cn.zalvatec.koudai.main.ui.player.AlbumDetailActivity
import cn.zalvatec.koudai.main.ui.player.PlayerDetailActivity
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmProgram

object PlayerHelper {
    /** 从专辑目录的某一章开始播放该专辑的节目列表（打开播放页） */
    fun playProgramList(context: Context, program: QtfmProgram) {
        // With any other context this silently does nothing.
        val activity = context as? AlbumDetailActivity ?: return
        PlayerDetailActivity.startWithAlbum(activity, activity.album, program.id, activity.source)
    }
}
