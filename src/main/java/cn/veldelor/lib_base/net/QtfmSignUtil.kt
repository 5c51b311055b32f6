/*
 * Signs content by appending the key, hashing with MD5 and writing the hash as uppercase hex. A
 * signature is verified by building a fresh one and comparing the two without regard to letter
 * case.
 */
package cn.veldelor.lib_base.net

import java.security.MessageDigest

object QtfmSignUtil {

    fun generateSignature(signContent: String, signKey: String = ""): String {
        return try {
            val fullContent = signContent + signKey
            val digest = MessageDigest.getInstance("MD5")
            val hashBytes = digest.digest(fullContent.toByteArray(Charsets.UTF_8))
            // Each byte becomes two uppercase hex digits, so the 16-byte MD5 hash always yields 32
            // characters.
            hashBytes.joinToString("") { byte ->
                String.format("%02X", byte)
            }
        } catch (e: Exception) {
            throw RuntimeException("生成签名失败: ${e.message}", e)
        }
    }

    fun verifySignature(signContent: String, signKey: String, expectedSignature: String): Boolean {
        val actualSignature = generateSignature(signContent, signKey)
        return actualSignature.equals(expectedSignature, ignoreCase = true)
    }
}
