/*
 * Reads an album's cached detail and program list synchronously from local storage and returns
 * them as a pair. The detail is Gson JSON stored under the same key that saveAlbumCache writes,
 * and the programs come from PlaybackHistoryManager.
 */
package cn.zalvatec.koudai.main.ui.player.vm

import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmProgram
import cn.zalvatec.koudai.main.utils.PlaybackHistoryManager

/**
 * 同步读取专辑缓存
 */
fun PlayerDetailViewModel.loadAlbumCache(requestedAlbumId: Long): Pair<QtfmChannelOnDemand?, List<QtfmProgram>> {
    // 1. 读取专辑信息，失败时记为 null
    val detailDto: QtfmChannelOnDemand? = try {
        val detailKey = "qtfm_channel_detail_cache_$requestedAlbumId"
        val detailCache = SharedPreferencesUtil.getString(detailKey, "")
        // An empty string means nothing was cached, so the detail is null and no parse is
        // attempted.
        if (detailCache.isNotEmpty()) {
            PlaybackHistoryManager.gson.fromJson(detailCache, QtfmChannelOnDemand::class.java)
        } else {
            null
        }
    } catch (e: Exception) {
        // Read or parse errors are logged and treated as no cache.
        LogCatUtils.e("PlaybackHistoryManager", "读取青听专辑详情缓存失败", e)
        null
    }

    // 2. 节目列表缓存
    val programs = cn.zalvatec.koudai.main.utils.PlaybackHistoryManager.getCachedPrograms(requestedAlbumId)

    return Pair(detailDto, programs)
}
