package cn.zalvatec.koudai.main.ui.config.model

import com.google.gson.annotations.SerializedName

/**
 * 内容搜索响应模型
 * 返回专辑 ID 列表和分页信息
 */
data class ContentSearchResponse
/**
 * 内容搜索响应模型
 */(
    @SerializedName("list")
    val list: List<Long>? = null,
    @SerializedName("total")
    val total: Int? = null,
    @SerializedName("pages")
    val pages: Int? = null
)
