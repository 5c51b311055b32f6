/*
 * Builds request signatures. canonicalJson rewrites an object body so that its top-level keys are
 * sorted, while nested objects and arrays keep their parsed form. generateApiSign joins request
 * fields in a fixed order and hashes them with HMAC-SHA1 into lowercase hex. The two calls are
 * independent: generateApiSign signs whatever body string it receives.
 */
package cn.veldelor.lib_base.net

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.nio.charset.StandardCharsets
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object ApiSignUtil {
    private const val SECRET_KEY = "YOUR_API_SIGN_SECRET"

    fun canonicalJson(json: String): String {
        val trimmed = json.trim()
        // Arrays are rejected by their text before any parsing, and require throws
        // IllegalArgumentException.
        require(!trimmed.startsWith("[")) { "body 不能是数组，必须是对象 JSON" }
        val root = try {
            JsonParser().parse(trimmed)
        } catch (e: Exception) {
            // This fallback parse runs only when JsonParser throws, and a second failure
            // propagates to the caller.
            Gson().fromJson(trimmed, JsonElement::class.java)
        }
        require(root.isJsonObject) { "body 必须是对象 JSON" }
        val any = root.asJsonObject.toCanonicalAny()
        return Gson().toJson(any)
    }

    fun generateApiSign(
        url: String, body: String, deviceId: String, appId: String, nonce: String, timestamp: String
    ): String {
        try {
            // The field order is fixed and differs from the parameter order: timestamp comes
            // before nonce.
            val signString = "url=$url&body=$body&deviceId=$deviceId&appId=$appId&timestamp=$timestamp&nonce=$nonce"
            // SHA-1 yields 20 bytes, so the hex string is always 40 characters, and every byte,
            // negative ones included, becomes two digits.
            return Mac.getInstance("HmacSHA1").apply {
                init(SecretKeySpec(SECRET_KEY.toByteArray(StandardCharsets.UTF_8), "HmacSHA1"))
            }.doFinal(signString.toByteArray(StandardCharsets.UTF_8)).joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            throw RuntimeException("Failed to generate signature", e)
        }
    }
    
    private fun JsonObject.toCanonicalAny(): Any {
        val tree = sortedMapOf<String, Any?>()
        for ((key, value) in entrySet()) tree[key] = when {
            value.isJsonNull -> null
            value.isJsonPrimitive -> value.asJsonPrimitive.run {
                when {
                    isString -> asString
                    // Numbers are split by whether their text has a decimal point: 5 becomes Long
                    // 5, and 2.50 becomes Double 2.5.
                    isNumber -> asNumber.run { if (toString().contains(".")) toDouble() else toLong() }
                    isBoolean -> asBoolean
                    else -> asString
                }
            }
            value.isJsonObject -> value.asJsonObject
            value.isJsonArray -> value.asJsonArray
            else -> value.toString()
        }
        return tree
    }
}
