package cn.zalvatec.koudai.main.ui.config.model

import com.google.gson.annotations.SerializedName

/**
 * 搜索内容
 */
data class ContentSearchRequest
/**
 * 内容搜索请求模型
 */(
    @SerializedName("content")
    val content: String,
    @SerializedName("pageNo")
    val pageNo: Int,
    @SerializedName("pageSize")
    val pageSize: Int
)
