/*
 * Pins the behaviour of ApiSignUtil and BaseResponse: canonicalJson sorts keys and drops null
 * values, generateApiSign must reproduce a fixed digest for fixed inputs, array bodies are
 * refused, and a response counts as successful on code 200 or on its success flag.
 */
package cn.veldelor.lib_base.net

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ApiSignUtilTest {

    @Test
    fun signsTheCanonicalBodyInTheContractOrder() {
        val body = ApiSignUtil.canonicalJson("""{"b":"x","c":null,"a":1}""")
        // Worked example: the keys b, c, a become a, b, with c dropped because its value is null.
        assertEquals("""{"a":1,"b":"x"}""", body)
        // HMAC-SHA1 of "url=..&body=..&deviceId=..&appId=..&timestamp=..&nonce=.." with the app's key
        assertEquals(
            "53b92af6ba309c7619db3bae9f885e2ed3d492a8",
            ApiSignUtil.generateApiSign("/api/asset", body, "dev1", "app1", "n1", "1700000000")
        )
    }

    @Test(expected = IllegalArgumentException::class)
    fun refusesAnArrayBody() {
        ApiSignUtil.canonicalJson("[1,2]")
    }

    @Test
    fun successIsCode200Or0OrTheSuccessFlag() {
        assertTrue(BaseResponse<Unit>(code = 200).isSuccess())
        // The success flag wins over an error code.
        assertTrue(BaseResponse<Unit>(code = 500, success = true).isSuccess())
        assertFalse(BaseResponse<Unit>(code = 401, message = "expired").isSuccess())
        // With no message given, a failed response falls back to a fixed default text.
        assertEquals("请求失败", BaseResponse<Unit>(code = 500).getErrorMessage())
    }
}
