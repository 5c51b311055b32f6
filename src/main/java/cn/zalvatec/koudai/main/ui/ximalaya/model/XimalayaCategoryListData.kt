package cn.zalvatec.koudai.main.ui.ximalaya.model

import com.google.gson.annotations.SerializedName

/**
 * 喜马拉雅分类列表返回的 data 字段结构
 */
data class XimalayaCategoryListData(
    @SerializedName("categories") val categories: List<XimalayaCategory>?
)
