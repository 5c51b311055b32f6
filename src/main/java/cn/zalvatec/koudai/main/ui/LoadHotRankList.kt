/*
 * Asks the repository for a channel-on-demand list with fixed arguments, passing the string
 * "byupdate" last, and returns the result unchanged.
 */
package cn.zalvatec.koudai.main.ui

import cn.zalvatec.koudai.main.ui.qtfm.api.QtfmRepository
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand

internal suspend fun loadHotRankList(repository: QtfmRepository): List<QtfmChannelOnDemand>? =
    repository.getChannelOnDemands(
        1,
        21,
        null,
        null,
        null,
        null,
        "byupdate"
    )
