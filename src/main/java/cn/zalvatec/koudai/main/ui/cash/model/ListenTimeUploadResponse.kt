/*
 * Wraps one integer, time, as the response to a listen-time upload.
 */
package cn.zalvatec.koudai.main.ui.cash.model

data class ListenTimeUploadResponse(
    val time: Int
    )
