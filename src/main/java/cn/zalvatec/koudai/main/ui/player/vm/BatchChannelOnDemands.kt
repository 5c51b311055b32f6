/*
 * Fetches several on-demand albums in one repository call and returns the string-keyed map, or
 * null, unchanged.
 */
package cn.zalvatec.koudai.main.ui.player.vm

import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand

/**
 * 批量获取专辑
 */
suspend fun PlayerDetailViewModel.fetchBatchChannelOnDemands(ids: List<Long>): Map<String, QtfmChannelOnDemand>? {
    val resultList: Map<String, QtfmChannelOnDemand>? = qtfmRepository.getBatchChannelOnDemands(ids)
    return resultList
}
