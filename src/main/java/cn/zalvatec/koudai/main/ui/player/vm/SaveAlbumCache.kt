/*
 * Stores an album's detail and program list in preferences as Gson JSON, keyed by album id, and
 * loadAlbumCache reads the detail key back. Each write has its own try block, so a failed detail
 * save is only logged and the program list is still saved.
 */
package cn.zalvatec.koudai.main.ui.player.vm

import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmProgram
import cn.zalvatec.koudai.main.utils.PlaybackHistoryManager

/**
 * 保存专辑详情与章节列表缓存
 */
fun PlayerDetailViewModel.saveAlbumCache(
    requestedAlbumId: Long,
    albumDetailResult: QtfmChannelOnDemand,
    programs: List<QtfmProgram>
) {
    // 保存专辑信息
    try {
        val dtoJson = PlaybackHistoryManager.gson.toJson(albumDetailResult)
        // Renaming this key breaks detail cache reads.
        SharedPreferencesUtil.putString("qtfm_channel_detail_cache_$requestedAlbumId", dtoJson)
    } catch (e: Exception) {
        LogCatUtils.e("PlaybackHistoryManager", "保存青听专辑详情缓存失败", e)
    }

    // 保存章节列表
    try {
        val programsJson = PlaybackHistoryManager.gson.toJson(programs)
        SharedPreferencesUtil.putString("qtfm_program_list_cache_$requestedAlbumId", programsJson)
    } catch (e: Exception) {
        LogCatUtils.e("PlaybackHistoryManager", "保存青听节目列表缓存失败", e)
    }
}
