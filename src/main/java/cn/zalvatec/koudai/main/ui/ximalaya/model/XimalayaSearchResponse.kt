/*
 * Wraps one page of album search results decoded from JSON.
 */
package cn.zalvatec.koudai.main.ui.ximalaya.model

import com.google.gson.annotations.SerializedName

/**
 * Comparing currentPage with totalPage tells whether more pages remain; albums is non-null but can
 * be empty.
 */
data class XimalayaSearchResponse(
    @SerializedName("total_page") val totalPage: Int,        //总页数
    @SerializedName("total_count") val totalCount: Int,      //总条数
    @SerializedName("current_page") val currentPage: Int,    //当前页码
    @SerializedName("albums") val albums: List<XimalayaAlbum>//专辑列表信息
)
