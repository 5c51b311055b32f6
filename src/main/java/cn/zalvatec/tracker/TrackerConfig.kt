/*
 * Holds the tracking SDK's settings as an immutable data class. The upload target and credential
 * source have no defaults; the rest fall back to built-in values such as a 30-second session
 * timeout, batches of 50 and a 10-second flush interval. hasSlsEndpoint is true only when
 * endpoint, project and logstore are all non-blank, so a blank value in any of them counts as no
 * target.
 */
package cn.zalvatec.tracker

import android.content.Context

/**
 * 埋点 SDK 配置。endpoint / project / logstore / channel / credentialProvider 必填；
 * 其余可选，未填用内置默认值。
 */
data class TrackerConfig(
    val context: Context,
    val endpoint: String,
    val project: String,
    val logstore: String,
    val channel: String,
    val credentialProvider: CredentialProvider,
    val sdkVersion: String = "1.0.0",
    val schemaVersion: String = DEFAULT_SCHEMA_VERSION,
    val sessionTimeoutMs: Long = 30_000,
    /** 播放器页是否保持会话 */
    val playerKeepsSession: Boolean = true,
    val batchSize: Int = 50,
    val flushIntervalMs: Long = 10_000,
    /** 设备号提供者 */
    val deviceIdProvider: (() -> String)? = null,
    /** 默认首页 pid */
    val homePagePid: String = DEFAULT_HOME_PID,
    /** exp 事件去重容量 */
    val expDedupMaxSize: Int = DEFAULT_EXP_DEDUP_MAX,
    /** 高频 sys 事件采样率 */
    val highVolumeSysSampleRate: Double = DEFAULT_HIGH_VOLUME_SAMPLE_RATE,
    /** NTP 时钟校准开关 */
    val enableNtpSync: Boolean = true,
    /** 调试日志开关 */
    val debug: Boolean = false,
    /** 发送遇到鉴权失败时回调 */
    val onSendUnauthorized: (() -> Unit)? = null
) {
    /** 当前是否配置了可用的 SLS 上报目标 */
    fun hasSlsEndpoint(): Boolean =
        endpoint.isNotBlank() && project.isNotBlank() && logstore.isNotBlank()

    /**
     * These constants back the matching constructor defaults and can also be read elsewhere as
     * TrackerConfig.DEFAULT_* values.
     */
    companion object {
        const val DEFAULT_SCHEMA_VERSION = "1"
        const val DEFAULT_HOME_PID = "home"
        const val DEFAULT_EXP_DEDUP_MAX = 5000
        const val DEFAULT_HIGH_VOLUME_SAMPLE_RATE = 0.1
    }
}
