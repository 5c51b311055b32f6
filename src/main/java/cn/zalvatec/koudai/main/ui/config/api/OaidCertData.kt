/*
 * Returns apiService.getOaidCert's wrapped JSON response unchanged, and lets errors reach the
 * caller.
 */
package cn.zalvatec.koudai.main.ui.config.api

import cn.veldelor.lib_base.net.BaseResponse
import com.google.gson.JsonElement

suspend fun ConfigRepository.fetchOaidCert(): BaseResponse<JsonElement> {
    return apiService.getOaidCert()
}
