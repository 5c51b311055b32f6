/*
 * Login result data: accessToken, uid and isNew are required, and the profile fields may be
 * absent.
 */
package cn.zalvatec.koudai.main.ui.login.api

data class WeChatLoginResponse(
    val accessToken: String,
    val uid: Long,
    val userName: String? = null,
    val avatarUrl: String? = null,
    val avatar: String? = null,
    val cheatingMark: String? = null,
    val isNew: Boolean
)
