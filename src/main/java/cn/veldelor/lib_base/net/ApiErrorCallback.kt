/*
 * Single-method callback receiving an error category and the affected API name.
 */
package cn.veldelor.lib_base.net

interface ApiErrorCallback {
    fun onApiError(type: ApiErrorType, apiName: String)
}
