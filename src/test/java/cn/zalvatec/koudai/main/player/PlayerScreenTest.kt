/*
 * Drives the album, player, speed, play-mode, bookshelf and report screens through Robolectric,
 * using live content data for album 450001. Each test starts a screen from a bare host Activity
 * and then builds the Intent that screen asked for, through next. It waits on player or view state
 * with PlaybackHost.runUntil. AudioPlayerManager is reached through getInstance on every use, so
 * tearDown pauses it, waits until it has left PLAYING and releases it. Every click on a debounced
 * control is preceded by pass500ms.
 */
package cn.zalvatec.koudai.main.player

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.veldelor.lib_base.AudioPlayerManager
import cn.veldelor.lib_base.PlayMode
import cn.veldelor.lib_base.PlayerState
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.main.service.MediaPlaybackService
import cn.zalvatec.koudai.main.ui.player.AlbumDetailActivity
import cn.zalvatec.koudai.main.ui.player.PlayerDetailActivity
import cn.zalvatec.koudai.main.ui.player.ReportActivity
import cn.zalvatec.koudai.main.ui.player.ReportReasonSelectActivity
import cn.zalvatec.koudai.main.ui.player.api.AlbumRepository
import cn.zalvatec.koudai.main.ui.player.vm.PlayerDetailViewModel
import cn.zalvatec.koudai.main.ui.qtfm.api.QtfmRepository
import cn.zalvatec.koudai.main.utils.PlaybackHistoryManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The listening screens as the app starts them, under App, on album 450001 of the content replacement. */
@RunWith(RobolectricTestRunner::class)
class PlayerScreenTest {
    /**
     * Lazy, so the host setup runs on first use by player or album within each test instance.
     */
    private val app by lazy { PlaybackHost.setUp() }
    /**
     * A getter, so every use goes through getInstance instead of holding a reference.
     */
    private val player get() = AudioPlayerManager.getInstance(app)
    /**
     * Loaded once per test from the repository; the !! fails the test if the repository returns
     * null.
     */
    private val album by lazy { runBlocking { QtfmRepository().getChannelOnDemandDetail(450001L) }!! }

    @After
    fun tearDown() {
        // Pausing and then waiting for the state to leave PLAYING comes before release, so release
        // does not happen mid-playback.
        player.pause()
        PlaybackHost.runUntil { player.playerState.value != PlayerState.PLAYING }
        player.release()
    }

    private inline fun <reified T : Activity> next(from: Activity): T {
        // Takes the Intent the activity queued. If none was queued, the component check fails the
        // test.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(T::class.java.name, intent.component!!.className)
        // setup() takes the activity through create, start and resume, so its views exist when it
        // is returned.
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /** The debounce of the app's single clicks: 500 ms of the wall clock. */
    private fun pass500ms() {
        // The real sleep is needed because the debounce reads the wall clock. Idling 600 ms also
        // moves the shadow clock past the 500 ms window.
        Thread.sleep(600)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    private fun sheet(activity: FragmentActivity, tag: String): DialogFragment {
        // DialogFragment.show commits its transaction later, so the lookup waits until the tag is
        // registered.
        PlaybackHost.runUntil { activity.supportFragmentManager.findFragmentByTag(tag) != null }
        return activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
    }

    @Test
    fun anAlbumListsItsChaptersAndAChapterPlaysOnThePlayerScreenAndInTheService() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        AlbumDetailActivity.start(host, album, PlayerDetailActivity.Source.HOME)
        val detail = next<AlbumDetailActivity>(host)
        val contents = detail.findViewById<RecyclerView>(R.id.rvTableOfContents)
        // The table fills after its data loads, so the test waits until position 1 has a view
        // holder before clicking it.
        PlaybackHost.runUntil { contents.findViewHolderForAdapterPosition(1) != null }
        val programs = runBlocking { QtfmRepository().getChannelOnDemandPrograms(album.id) }!!
        // Sorting by id gives index 1, the chapter that the assertions below expect position 1 to
        // have started.
        val chapter = programs.sortedBy { it.id }[1]
        player.setPlayMode(PlayMode.LOOP) // single loop, so that the 2-second chapter stays the current one
        contents.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        val screen = next<PlayerDetailActivity>(detail)
        PlaybackHost.runUntil { player.playerState.value == PlayerState.PLAYING }
        // The player identifies audio by the chapter id as a string.
        assertEquals(chapter.id.toString(), player.currentAudio.value!!.id)
        assertEquals(chapter.title, screen.findViewById<TextView>(R.id.tvChapterTitle).text.toString().trim())
        // Playing a chapter writes a history record under the album id.
        assertEquals(chapter.id.toString(), PlaybackHistoryManager.getPlaybackRecord("450001")!!.chapterId)
        pass500ms()
        screen.findViewById<android.view.View>(R.id.ivPlayPause).performClick()
        PlaybackHost.runUntil { player.playerState.value == PlayerState.PAUSED }
        // Checking playWhenReady shows that the engine itself stopped, not only the published
        // state.
        assertFalse(player.exoPlayer.playWhenReady)
        pass500ms()
        screen.findViewById<android.view.View>(R.id.ivPlayPause).performClick()
        PlaybackHost.runUntil { player.playerState.value == PlayerState.PLAYING }

        // the speed sheet opens on the player's speed (2.0x is the fourth step)
        player.setPlaybackSpeed(2.0f)
        screen.findViewById<android.view.View>(R.id.llSpeed).performClick()
        val speed = sheet(screen, "PlaybackSpeedBottomSheetFragment")
        // 300 is the seek bar progress the sheet sets for 2.0x.
        assertEquals(300, speed.dialog!!.findViewById<SeekBar>(R.id.seekBarSpeed).progress)
        speed.dismiss()
        // Back to 1.0x, so the rest of the test runs at normal speed.
        player.setPlaybackSpeed(1.0f)

        // playing started the media service (App starts it with the engine); it holds the engine's session
        val started = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == MediaPlaybackService::class.java.name }
        // startCommand(0, 1) delivers flags 0 and start id 1.
        val service = Robolectric.buildService(MediaPlaybackService::class.java, started).create().startCommand(0, 1).get()
        // assertSame requires the session to hold the very same ExoPlayer instance.
        assertSame(player.exoPlayer, service.mediaSession!!.player)
        // The title is read from the notification's standard "android.title" extra.
        assertEquals(player.currentAudio.value!!.title, shadowOf(service).lastForegroundNotification
            .extras.getCharSequence("android.title").toString())
        // the screens go to the background: the engine keeps playing
        Robolectric.buildActivity(Activity::class.java).setup() // another app page on top
        // 100 ms steps run through the 2-second chapter quicker. Passing 1,000 ms and then falling
        // below it shows that playback wrapped to the start.
        PlaybackHost.runUntil(stepMs = 100) { player.exoPlayer.currentPosition > 1_000 }
        PlaybackHost.runUntil(stepMs = 100) { player.exoPlayer.currentPosition < 1_000 } // looped round
        assertEquals(PlayerState.PLAYING, player.playerState.value)
    }

    @Test
    fun thePlayModeTextOpensThePopupWhoseChoiceSetsTheMode() {
        // Starting from SEQUENCE makes the later switch to LOOP a visible change.
        player.setPlayMode(PlayMode.SEQUENCE)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PlayerDetailActivity.startWithAlbum(host, album, source = PlayerDetailActivity.Source.DETAIL)
        val screen = next<PlayerDetailActivity>(host)
        val mode = screen.findViewById<TextView>(R.id.tvPlayMode)
        pass500ms()
        mode.performClick()
        // latestPopupWindow returns the most recently shown PopupWindow, the one the click just
        // opened.
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        val choices = popup.contentView as ViewGroup
        (0 until choices.childCount).map { choices.getChildAt(it) as TextView }.first { it.text == "单曲循环" }.performClick()
        // Runs the work that the click posted before the asserts read the mode.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PlayMode.LOOP, player.playMode.value)
        assertFalse(popup.isShowing)
        assertEquals("单曲循环", mode.text.toString())
    }

    @Test
    fun theBookshelfButtonAddsTheAlbumAndThenRemovesIt() {
        // Bookshelf requests need a logged-in user; logout at the end returns to the logged-out
        // state.
        PlaybackHost.login()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PlayerDetailActivity.startWithAlbum(host, album, source = PlayerDetailActivity.Source.DETAIL)
        val screen = next<PlayerDetailActivity>(host)
        // The cast requires the screen's viewModel to be a PlayerDetailViewModel. The status value
        // stays null until it has loaded.
        val shelf = (screen.viewModel as PlayerDetailViewModel).isAddedToBookshelf
        PlaybackHost.runUntil { shelf.value != null } // the page's shelf status, asked once the album is loaded
        assertEquals(false, shelf.value)
        val button = screen.findViewById<android.view.View>(R.id.llBookshelf)
        pass500ms()
        button.performClick()
        PlaybackHost.runUntil { shelf.value == true }
        // Asks the backend directly, so the add is confirmed on the server and not only in the
        // view model.
        assertEquals(true, runBlocking { AlbumRepository().checkBookshelfStatus("450001") })
        assertTrue(button.isSelected) // the button shows the album on the shelf
        pass500ms()
        button.performClick()
        PlaybackHost.runUntil { shelf.value == false }
        assertEquals(false, runBlocking { AlbumRepository().checkBookshelfStatus("450001") })
        assertFalse(button.isSelected)
        UserManager.logout()
    }

    @Test
    fun aReportIsSentFromThePlayersMoreOptionsSheet() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PlayerDetailActivity.startWithAlbum(host, album, source = PlayerDetailActivity.Source.DETAIL)
        val screen = next<PlayerDetailActivity>(host)
        pass500ms()
        screen.findViewById<android.view.View>(R.id.ivShare).performClick()
        val more = sheet(screen, "PlayerMoreOptionsBottomSheetFragment")
        more.dialog!!.findViewById<android.view.View>(R.id.llReport).performClick()

        val select = next<ReportReasonSelectActivity>(screen)
        val reasons = select.findViewById<RecyclerView>(R.id.recyclerView)
        // Position 2 is the third reason; the test waits until the loaded list has laid it out.
        PlaybackHost.runUntil { reasons.findViewHolderForAdapterPosition(2) != null }
        val reason = reasons.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<TextView>(R.id.tvReason).text
        reasons.findViewHolderForAdapterPosition(2)!!.itemView.performClick()

        val report = next<ReportActivity>(select)
        // takeIf gives null when the type text lacks the chosen reason, and assertNotNull then
        // fails.
        assertNotNull(report.findViewById<TextView>(R.id.tvReportType).text.toString().takeIf { it.contains(reason) })
        report.findViewById<EditText>(R.id.etContent).setText("第2集 内容不实")
        pass500ms()
        report.findViewById<android.view.View>(R.id.btnSubmit).performClick()
        PlaybackHost.runUntil { report.isFinishing } // only an accepted report closes the page
    }
}
