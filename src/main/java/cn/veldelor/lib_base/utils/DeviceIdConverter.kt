/*
 * Maps a device ID string to a stable Int by hashing its UTF-8 bytes with MD5 and reading the
 * first four digest bytes big-endian. toPositiveInt clears the sign bit of that value.
 */
package cn.veldelor.lib_base.utils

import java.nio.charset.StandardCharsets
import java.security.MessageDigest

object DeviceIdConverter {
    fun toInt(deviceId: String?): Int {
        // Null or empty IDs map to 0 without hashing.
        if (deviceId.isNullOrEmpty()) return 0
        try {
            val md = MessageDigest.getInstance("MD5")
            val digest = md.digest(deviceId.toByteArray(StandardCharsets.UTF_8))  // 16字节
            // 取前4字节拼成int
            var result = 0
            for (i in 0..3) {
                // Example: digest bytes 0x9A 0x01 0x02 0x03 give 0x9A010203, which is a negative
                // Int. The and 0xFF step drops the sign extension of each byte.
                result = (result shl 8) or (digest[i].toInt() and 0xFF)
            }
            return result
        } catch (e: Exception) {
            throw RuntimeException("MD5 algorithm not found", e)
        }
    }

    /** 返回非负整数（去掉符号位） */
    fun toPositiveInt(deviceId: String?): Int = toInt(deviceId) and 0x7FFFFFFF
}
