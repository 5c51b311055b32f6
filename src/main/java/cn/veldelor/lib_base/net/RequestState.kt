/*
 * A request is loading, has finished with possibly null data, or has failed with a
 * NetworkException.
 */
package cn.veldelor.lib_base.net

sealed class RequestState<out T> {
    object Loading : RequestState<Nothing>()

    data class Success<T>(val data: T?) : RequestState<T>()

    data class Error(val exception: NetworkException) : RequestState<Nothing>()
}
