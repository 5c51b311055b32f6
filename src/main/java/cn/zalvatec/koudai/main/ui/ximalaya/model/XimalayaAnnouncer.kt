/*
 * Holds one announcer record parsed by Gson, which maps the snake_case JSON keys onto camelCase
 * properties through @SerializedName.
 */
package cn.zalvatec.koudai.main.ui.ximalaya.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable. When built from Kotlin code, an omitted isVerified defaults to
 * false, and omitted anchorGrade and verifyType default to null.
 */
data class XimalayaAnnouncer(
    @SerializedName("id") val id: Long?,
    @SerializedName("kind") val kind: String?,
    @SerializedName("nickname") val nickname: String?,
    @SerializedName("avatar_url") val avatarUrl: String?,
    @SerializedName("is_verified") val isVerified: Boolean? = false,
    @SerializedName("anchor_grade") val anchorGrade: Int? = null,
    @SerializedName("verify_type") val verifyType: Int? = null
)
