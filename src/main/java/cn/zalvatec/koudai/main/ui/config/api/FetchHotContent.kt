/*
 * Returns the raw BaseResponse holding a list of Long values from apiService.getHotContent.
 */
package cn.zalvatec.koudai.main.ui.config.api

import cn.veldelor.lib_base.net.BaseResponse

suspend fun ConfigRepository.fetchHotContent(): BaseResponse<List<Long>> {
    return apiService.getHotContent()
}
