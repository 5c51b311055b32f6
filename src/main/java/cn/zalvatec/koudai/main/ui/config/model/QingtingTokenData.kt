/*
 * Holds the token fields that Gson reads from snake_case JSON keys; only the refresh token and
 * user id may be null.
 */
package cn.zalvatec.koudai.main.ui.config.model

import com.google.gson.annotations.SerializedName

data class QingtingTokenData(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String?,
    @SerializedName("user_id") val userId: String?,
    @SerializedName("expires_in") val expiresIn: Int
) {
    /**
     * Prints all four fields in declaration order, including both tokens.
     */
    override fun toString(): String = "QingtingTokenData(" +
        "accessToken=$accessToken, " +
        "refreshToken=$refreshToken, " +
        "userId=$userId, " +
        "expiresIn=$expiresIn" +
        ")"
}
