/*
 * Five error categories, passed to ApiErrorCallback together with an API name.
 */
package cn.veldelor.lib_base.net

enum class ApiErrorType {
    BUSINESS, SERVER, TIMEOUT, NETWORK, UNKNOWN
}
