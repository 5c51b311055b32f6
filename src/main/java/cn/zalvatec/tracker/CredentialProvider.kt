package cn.zalvatec.tracker

/**
 * Asked on demand, so implementations can rotate credentials.
 */
fun interface CredentialProvider {
    /**
     * 获取当前 STS 凭证。
     * 返回 null 表示当前无可用凭证。
     */
    fun getCredential(): TrackerCredential?
}
