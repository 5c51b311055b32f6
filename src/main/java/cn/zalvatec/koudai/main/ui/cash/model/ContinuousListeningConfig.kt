package cn.zalvatec.koudai.main.ui.cash.model

/** 连续听书：第N天任务配置 */
data class ContinuousListeningConfig(
    val mount: Int,
    val time: Int
)
