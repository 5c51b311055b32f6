/*
 * One value of an attribute, holding a numeric id and its name as read from JSON by Gson.
 */
package cn.zalvatec.koudai.main.ui.qtfm.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class QtfmAttributeValue(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String
) : Serializable
