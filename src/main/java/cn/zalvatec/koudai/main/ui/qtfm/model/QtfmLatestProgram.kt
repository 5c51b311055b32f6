/*
 * Gson-mapped id and title of a channel's latest program, held in latest_program.
 */
package cn.zalvatec.koudai.main.ui.qtfm.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so missing JSON fields stay 0 or "".
 */
data class QtfmLatestProgram(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("title") val title: String = ""
) : Serializable
