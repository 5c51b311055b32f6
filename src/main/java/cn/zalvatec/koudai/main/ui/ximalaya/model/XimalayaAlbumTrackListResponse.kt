/*
 * Same envelope shape as the browse response, pairing ret and msg with album-and-tracks data.
 */
package cn.zalvatec.koudai.main.ui.ximalaya.model

import com.google.gson.annotations.SerializedName

data class XimalayaAlbumTrackListResponse(
    @SerializedName("ret") val ret: Int,
    @SerializedName("msg") val msg: String?,
    @SerializedName("data") val data: XimalayaAlbumBrowseData?
)
