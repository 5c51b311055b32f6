package cn.zalvatec.koudai.main.ui.config.model

import com.google.gson.annotations.SerializedName

/**
 * A/B测试响应模型
 * 后台返回字符串 "A" 表示新版本，其他表示旧版本
 */
data class AbTestResponse(
    @SerializedName("version")
    val version: String? = null
) {
    /**
     * 是否为新版本
     */
    fun isNewVersion(): Boolean = version == "A"
}
