package cn.zalvatec.koudai.main.ui.me.model

/**
 * 最新版本信息。
 *
 * 包含版本号、更新日志、下载地址、是否强制更新、平台信息等。
 */
data class LastVersion(
    val changeLog: String,
    val createTime: String,
    val downloadUrl: String,
    val forceUpdate: Boolean,
    val id: Int,
    val isDeleted: Int,
    val platform: String,
    val publishTime: String,
    val updateTime: String,
    val version: String,
)
