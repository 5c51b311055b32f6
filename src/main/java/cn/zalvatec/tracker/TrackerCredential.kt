package cn.zalvatec.tracker

/**
 * 上报凭证，由 [CredentialProvider] 返回。
 */
data class TrackerCredential(
    val accessKeyId: String,
    val accessKeySecret: String,
    val securityToken: String? = null,
    val endpoint: String? = null,
    val project: String? = null,
    val logstore: String? = null
)
