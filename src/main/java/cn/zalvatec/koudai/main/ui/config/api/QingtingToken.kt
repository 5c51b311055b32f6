/*
 * Forwards to apiService.getQingtingToken and returns the wrapped response unchanged, leaving
 * status checks and exceptions to the caller.
 */
package cn.zalvatec.koudai.main.ui.config.api

import cn.veldelor.lib_base.net.BaseResponse
import cn.zalvatec.koudai.main.ui.config.model.QingtingTokenResponse

suspend fun ConfigRepository.fetchQingtingTokenResponse(): BaseResponse<QingtingTokenResponse> {
    return apiService.getQingtingToken()
}
