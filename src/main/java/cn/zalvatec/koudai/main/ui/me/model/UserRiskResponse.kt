/*
 * Carries a user's account details; several fields are typed Any, so they accept values of any
 * type.
 */
package cn.zalvatec.koudai.main.ui.me.model

data class UserRiskResponse(
    val accessToken: Any,
    val avatar: String,
    val cheatingMark: Any?,
    val displayId: String? = null,
    val mail: Any,
    val openId: String,
    val phoneNumber: Any,
    val phoneNumberPrefix: Any,
    val uid: String,
    val userName: String
)
