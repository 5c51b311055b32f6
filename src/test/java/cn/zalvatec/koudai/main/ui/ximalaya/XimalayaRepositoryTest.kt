/*
 * Calls the repository's category, album-list and batch endpoints in turn. The first category's
 * album list, with calcDimension 1, must not be empty. Fetching those album ids in one batch must
 * return the same albums in the same order.
 */
package cn.zalvatec.koudai.main.ui.ximalaya

import android.app.Application
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.zalvatec.koudai.main.ui.ximalaya.api.XimalayaRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The second content provider's repository against its replacement (stubs/server, same content data). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class XimalayaRepositoryTest {

    @Test
    fun fetchesAlbumsOfACategoryAndThemAgainInABatch() = runBlocking {
        // Initialised inside the test because the class has no setup method and the repository is
        // built right after.
        ContextUtil.init(RuntimeEnvironment.getApplication())
        SharedPreferencesUtil.init(RuntimeEnvironment.getApplication())
        val repository = XimalayaRepository()
        val category = repository.getCategoryList()!!.first()
        val albums = repository.getAlbumList(categoryId = category.id, calcDimension = 1)!!.albums!!
        assertTrue(albums.isNotEmpty())
        val batch = repository.getAlbumsBatch(albums.map { it.albumId.toString() })!!
        // Comparing the id lists checks both membership and order of the batch answer.
        assertEquals(albums.map { it.albumId }, batch.map { it.albumId })
    }
}
