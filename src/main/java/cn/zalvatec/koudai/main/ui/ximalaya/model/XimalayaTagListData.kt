/*
 * Wraps a decoded tag list; tags is null when the JSON omits it.
 */
package cn.zalvatec.koudai.main.ui.ximalaya.model

import com.google.gson.annotations.SerializedName

data class XimalayaTagListData (
    @SerializedName("tags") val tags: List<XimalayaTag>?//标签列表
)
