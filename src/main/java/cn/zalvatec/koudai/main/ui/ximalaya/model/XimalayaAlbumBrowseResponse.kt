/*
 * Wraps a browse reply as a status code, an optional message and the album-with-tracks data.
 */
package cn.zalvatec.koudai.main.ui.ximalaya.model

import com.google.gson.annotations.SerializedName

data class XimalayaAlbumBrowseResponse(
    @SerializedName("ret") val ret: Int,
    @SerializedName("msg") val msg: String?,
    @SerializedName("data") val data: XimalayaAlbumBrowseData?
)
