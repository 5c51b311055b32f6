/*
 * Describes one tag by its name and kind, as decoded from JSON.
 */
package cn.zalvatec.koudai.main.ui.ximalaya.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Implementing Serializable lets instances pass through Java serialization.
 */
data class XimalayaTag (
    @SerializedName("tag_name") val tagName: String,//标签名称
    @SerializedName("kind") val kind: String//标签类型
) : Serializable
