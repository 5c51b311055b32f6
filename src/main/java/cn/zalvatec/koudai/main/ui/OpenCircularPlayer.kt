/*
 * Loads the album for the given id, or the first hot-rank entry, and opens the player with it. A
 * failed or empty load still opens the player, without an album.
 */
package cn.zalvatec.koudai.main.ui

import android.app.Activity
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.zalvatec.koudai.main.ui.player.PlayerDetailActivity
import cn.zalvatec.koudai.main.ui.qtfm.api.QtfmRepository

/** Opens the player with the given album (or the first hot-rank album when there is none). */
internal suspend fun openCircularPlayer(albumId: Long?, activity: Activity) {
    val repository = QtfmRepository()
    val album = try {
        if (albumId != null) loadChannelOnDemandDetail(repository, albumId)
        else loadHotRankList(repository)?.firstOrNull()
    } catch (e: Exception) {
        LogCatUtils.e("MainActivity", "open player: album $albumId not loaded", e)
        null
    }
    // The load suspends, so the activity may have closed meanwhile; nothing is started then.
    if (activity.isFinishing || activity.isDestroyed) return
    if (album != null) PlayerDetailActivity.startWithAlbum(activity, album) else PlayerDetailActivity.start(activity)
}
