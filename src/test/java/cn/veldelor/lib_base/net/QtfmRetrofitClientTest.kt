/*
 * Makes a real getCategories call through QtfmRetrofitClient after initialising ContextUtil,
 * SharedPreferencesUtil and NetworkConfig in that order. It expects errcode 0, a non-empty
 * category list, and an access token stored in preferences as a side effect.
 */
package cn.veldelor.lib_base.net

import android.app.Application
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.zalvatec.koudai.main.ui.qtfm.api.QtfmApiService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The content API's real host name reaches the replacement (stubs/server) through the JVM's settings. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QtfmRetrofitClientTest {

    @Test
    fun fetchesTheCategoriesWithATokenFromTheBackend() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        SharedPreferencesUtil.init(app)
        NetworkConfig.init(app)
        val response = QtfmRetrofitClient.qtfmRetrofit.create(QtfmApiService::class.java).getCategories()
        assertEquals(0, response.errcode)
        assertTrue(response.data!!.isNotEmpty())
        // Passes only if the client fetched a token and stored it while making the call.
        assertTrue(SharedPreferencesUtil.getString("qtfm_access_token", "").isNotEmpty())
    }
}
