package cn.zalvatec.koudai.main.player

import android.app.Application
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.main.ui.cash.api.CashRepository
import cn.zalvatec.koudai.main.ui.player.api.AlbumRepository
import cn.zalvatec.koudai.main.ui.player.vm.AlbumDetailViewModel
import cn.zalvatec.koudai.main.utils.BookshelfStateManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BookshelfAndReportTest {

    @Test
    fun theBookshelfButtonAddsAndRemovesThroughTheBackend() {
        PlaybackHost.setUp()
        PlaybackHost.login()
        val viewModel = AlbumDetailViewModel()
        viewModel.loadAlbumDetail("450002")
        PlaybackHost.runUntil { viewModel.albumDetail.value != null && viewModel.isLoading.value == false }
        assertEquals(false, viewModel.isAddedToBookshelf.value)

        viewModel.addToBookshelf("450002")
        PlaybackHost.runUntil { viewModel.bookshelfOperationResult.value != null }
        assertEquals(true, viewModel.isAddedToBookshelf.value)
        assertEquals(true, BookshelfStateManager.getBookshelfState(450002))
        assertEquals(true, runBlocking { AlbumRepository().checkBookshelfStatus("450002") })

        viewModel.removeFromBookshelf("450002")
        PlaybackHost.runUntil { viewModel.isAddedToBookshelf.value == false }
        assertEquals(false, runBlocking { AlbumRepository().checkBookshelfStatus("450002") })
        UserManager.logout()
    }

    @Test
    fun aReportIsSubmittedWithTheChosenReason() = runBlocking {
        PlaybackHost.setUp()
        val repository = CashRepository()
        val reason = repository.getReportTypes()[1]
        assertTrue(repository.submitReport(reason.type, reason.description, "第1集 内容低俗"))
    }
}
