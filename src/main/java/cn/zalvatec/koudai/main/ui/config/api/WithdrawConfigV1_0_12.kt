/*
 * Has the same pass-through shape as fetchWithdrawConfig, but calls
 * apiService.getWithdrawConfigV1_0_12 and returns its wrapped item list unchanged.
 */
package cn.zalvatec.koudai.main.ui.config.api

import cn.veldelor.lib_base.net.BaseResponse
import cn.zalvatec.koudai.main.ui.config.model.WithdrawConfigItem

suspend fun ConfigRepository.fetchWithdrawConfigV1_0_12(): BaseResponse<List<WithdrawConfigItem>> {
    return apiService.getWithdrawConfigV1_0_12()
}
