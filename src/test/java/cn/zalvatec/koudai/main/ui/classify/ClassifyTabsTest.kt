/*
 * Checks that ClassifyViewModel.loadCategoryList falls back to the category list stored in
 * preferences when the backend request fails. When the request succeeds, the view model publishes
 * the backend's list and stores it as the new kept copy. The test cuts the connection by having
 * TrackerNetworkBridge's listener throw on content requests, and clears the repository's static
 * cache through reflection so each load really asks the backend.
 */
package cn.zalvatec.koudai.main.ui.classify

import android.app.Application
import cn.veldelor.lib_base.net.NetworkConfig
import cn.veldelor.lib_base.net.NetworkRequest
import cn.veldelor.lib_base.net.RetrofitClient
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.TrackerNetworkBridge
import cn.zalvatec.koudai.main.ui.classify.vm.ClassifyViewModel
import cn.zalvatec.koudai.main.ui.config.api.ConfigApiService
import cn.zalvatec.koudai.main.ui.config.api.ConfigRepository
import cn.zalvatec.koudai.main.ui.config.model.ContentTypeItem
import cn.zalvatec.koudai.main.ui.homepage.await
import com.google.gson.Gson
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The classify tab's content types: from the backend, else the copy kept on the device. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ClassifyTabsTest {

    /**
     * The listener is a global hook, so clearing it stops a throwing listener from reaching later
     * tests in this sandbox.
     */
    @After
    fun online() {
        TrackerNetworkBridge.listener = null
    }

    @Test
    fun tabsFollowTheBackendAndTheKeptCopyStandsInWhenItFails() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        SharedPreferencesUtil.init(app)
        NetworkConfig.init(app)
        val kept = listOf(ContentTypeItem(0, "上次的分类", 1))
        // This JSON under "categoryList" is the kept copy the view model falls back to.
        SharedPreferencesUtil.putString("categoryList", Gson().toJson(kept))
        // The repository keeps answers for a minute; forget any so that this load asks the backend.
        ConfigRepository::class.java.getDeclaredField("contentTypeCache").apply { isAccessible = true }.set(null, null)
        // The connection drops once the backend has answered a content request (the network hook sees every one).
        TrackerNetworkBridge.listener = { if (it.apiName == "content_load") throw IOException("offline") }
        // await waits for the LiveData's value; with the request failing, that value is the kept
        // list.
        assertEquals(kept, ClassifyViewModel().apply { loadCategoryList() }.categoryList.await())

        TrackerNetworkBridge.listener = null
        // The listener is cleared, so this direct call succeeds and gives the list the view model
        // ought to publish.
        val backend = NetworkRequest.execute { RetrofitClient.create(ConfigApiService::class.java).getContentTypeList() }
        assertEquals(backend, ClassifyViewModel().apply { loadCategoryList() }.categoryList.await())
        // After a successful load, the kept copy is overwritten with the backend's list as JSON.
        assertEquals(Gson().toJson(backend), SharedPreferencesUtil.getString("categoryList"))
    }
}
