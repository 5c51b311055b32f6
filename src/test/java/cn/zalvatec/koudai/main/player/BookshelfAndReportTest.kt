/*
 * Checks two album-page actions against the backend. The first adds an album to the bookshelf and
 * removes it again through AlbumDetailViewModel, confirming each change in the view model's
 * LiveData, in BookshelfStateManager and by asking the backend. The second picks a report reason
 * in ReportReasonAdapter and opens ReportActivity with it. It then fills in the content and
 * submits, and the test passes once the page finishes.
 */
package cn.zalvatec.koudai.main.player

import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.zalvatec.koudai.databinding.ActivityReportBinding
import cn.zalvatec.koudai.main.ui.player.ReportActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.widget.TextView
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.main.ui.player.ReportReasonAdapter
import cn.zalvatec.koudai.main.ui.player.model.ReportType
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
        var shelfStates = 0
        // observeForever needs no lifecycle owner. The counter records each value the shelf state
        // emits, which the wait below uses.
        viewModel.isAddedToBookshelf.observeForever { shelfStates++ }
        viewModel.loadAlbumDetail("450002")
        // the detail, then the shelf status that the page shows before its button is pressed
        PlaybackHost.runUntil { viewModel.albumDetail.value != null && viewModel.isLoading.value == false && shelfStates == 2 }
        assertEquals(false, viewModel.isAddedToBookshelf.value)

        viewModel.addToBookshelf("450002")
        PlaybackHost.runUntil { viewModel.bookshelfOperationResult.value != null }
        assertEquals(true, viewModel.isAddedToBookshelf.value)
        // The shared state manager, keyed by the numeric album id, is updated as well.
        assertEquals(true, BookshelfStateManager.getBookshelfState(450002))
        assertEquals(true, runBlocking { AlbumRepository().checkBookshelfStatus("450002") })

        viewModel.removeFromBookshelf("450002")
        PlaybackHost.runUntil { viewModel.isAddedToBookshelf.value == false }
        assertEquals(false, runBlocking { AlbumRepository().checkBookshelfStatus("450002") })
        // Logs out so that the account does not carry over into other tests in the process.
        UserManager.logout()
    }

    @Test
    fun aReportIsSubmittedWithTheChosenReason() {
        val app = PlaybackHost.setUp()
        val repository = CashRepository()
        val types = runBlocking { repository.getReportTypes() }
        var chosen: ReportType? = null
        val adapter = ReportReasonAdapter(types) { chosen = it }
        // A bare FrameLayout serves as the parent for inflating one row.
        val holder = adapter.onCreateViewHolder(FrameLayout(app), 0)
        // Binds position 1 rather than 0, so the check also shows that the row shows the matching
        // list entry.
        adapter.onBindViewHolder(holder, 1)
        assertEquals(types[1].description, holder.itemView.findViewById<TextView>(R.id.tvReason).text)
        // The click goes through the adapter's listener and lands in chosen.
        holder.itemView.performClick()
        val reason = chosen!!
        assertEquals(types[1], reason)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get() // the reason page
        // The report page is opened as the reason page opens it. Its intent is captured through
        // the host's shadow and used to build ReportActivity.
        ReportActivity.start(host, reason.type, reason.description)
        val activity = Robolectric.buildActivity(ReportActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The page's layout is bound from the content view's first child to reach its views.
        val binding = ActivityReportBinding.bind(activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        assertTrue(binding.tvReportType.text.contains(reason.description))
        binding.etContent.setText("第1集 内容低俗")
        binding.btnSubmit.performClick()
        PlaybackHost.runUntil { activity.isFinishing } // only an accepted report closes the page
    }
}
