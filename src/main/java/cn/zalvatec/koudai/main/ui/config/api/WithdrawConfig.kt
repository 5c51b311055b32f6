/*
 * Returns apiService.getWithdrawConfig's wrapped item list unchanged, leaving status checks and
 * exceptions to the caller.
 */
package cn.zalvatec.koudai.main.ui.config.api

import cn.veldelor.lib_base.net.BaseResponse
import cn.zalvatec.koudai.main.ui.config.model.WithdrawConfigItem

suspend fun ConfigRepository.fetchWithdrawConfig(): BaseResponse<List<WithdrawConfigItem>> {
    return apiService.getWithdrawConfig()
}
