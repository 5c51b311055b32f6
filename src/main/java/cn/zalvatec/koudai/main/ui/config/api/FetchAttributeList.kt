/*
 * Passes the category id straight to apiService.attributeList and returns its BaseResponse of
 * attribute values unchanged.
 */
package cn.zalvatec.koudai.main.ui.config.api

import cn.veldelor.lib_base.net.BaseResponse
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmAttributeValue

suspend fun ConfigRepository.fetchAttributeList(categoryId: Int): BaseResponse<List<QtfmAttributeValue>> {
    return apiService.attributeList(categoryId)
}
