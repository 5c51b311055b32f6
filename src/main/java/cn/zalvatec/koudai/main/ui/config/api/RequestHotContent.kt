/*
 * Unwraps the BaseResponse from fetchHotContent into a plain list of Long values, and catches
 * nothing here.
 */
package cn.zalvatec.koudai.main.ui.config.api

import cn.veldelor.lib_base.net.NetworkRequest

/**
 * 获取热门内容列表
 */
suspend fun ConfigRepository.requestHotContent(): List<Long> {
    return NetworkRequest.execute { fetchHotContent() }
}
