package cn.zalvatec.koudai.main.utils.track.api

import com.google.gson.annotations.SerializedName

/** 日志凭证（/api/log-credentials 返回） */
data class SlsCredentialDto(
    //临时 AccessKey ID
    @SerializedName("accessKeyId")
    val accessKeyId: String? = null,
    //临时 AccessKey Secret
    @SerializedName("accessKeySecret")
    val accessKeySecret: String? = null,
    //临时 Token
    @SerializedName("securityToken")
    val securityToken: String? = null,
    @SerializedName("expiration")
    val expiration: String? = null,
    @SerializedName("endpoint")
    val endpoint: String? = null,
    @SerializedName("project")
    val project: String? = null,
    @SerializedName("logStore")
    val logStore: String? = null,
)
