/*
 * Returns the same credential, possibly null, on every call to getCredential.
 */
package cn.zalvatec.tracker

/**
 * 静态凭证提供者。
 */
class StaticCredentialProvider(private val credential: TrackerCredential?) : CredentialProvider {
    override fun getCredential(): TrackerCredential? = credential
}
