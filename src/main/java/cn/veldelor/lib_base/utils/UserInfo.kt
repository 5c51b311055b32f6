/*
 * Holds a user's profile fields; only userId is mutable, and the others default to null or false.
 */
package cn.veldelor.lib_base.utils

data class UserInfo(
    var userId: Long,
    val userName: String? = null,
    val avatarUrl: String? = null,
    val avatar: String? = null,
    val phone: String? = null,
    val isNewUser: Boolean = false,
    val displayId: String? = null,
)
