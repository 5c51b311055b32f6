package cn.zalvatec.koudai.main.ui.me.model

/**
 * 上传结果返回数据类。
 */
data class UploadResult(
    val url: String,
)
