/*
 * Runs AudioPlayerManager, with a real ExoPlayer, on the album's short programs. It checks the
 * sleep timer, the chapter-end timer, the play modes and what one listening session records. Each
 * test gets the process-wide player after logging out, and tearDown leaves the player paused and
 * released. albumItems turns the content API's programs into AudioItem entries, and playAlbum sets
 * the mode before the playlist and the first play. The last test wires the listening-time upload
 * handler as App does and checks that nothing is uploaded until the user logs in.
 */
package cn.zalvatec.koudai.main.player

import android.app.Application
import cn.veldelor.lib_base.AudioItem
import cn.veldelor.lib_base.AudioPlayerManager
import cn.veldelor.lib_base.PlayMode
import cn.veldelor.lib_base.PlayerState
import cn.veldelor.lib_base.net.NetworkRequest
import cn.veldelor.lib_base.net.RetrofitClient
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.contentToken
import cn.zalvatec.koudai.main.ui.cash.api.CashApiService
import cn.zalvatec.koudai.main.ui.cash.api.CashRepository
import cn.zalvatec.koudai.main.ui.player.vm.PlayerDetailViewModel
import cn.zalvatec.koudai.main.ui.qtfm.api.QtfmRepository
import cn.zalvatec.koudai.main.utils.PlaybackHistoryManager
import cn.zalvatec.koudai.main.utils.PlaybackProgressRecorder
import cn.zalvatec.koudai.main.utils.PlaybackTimeManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The playback engine with real ExoPlayer on programs of the content replacement (album 450001, 2-second WAVs). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ListeningTest {
    /**
     * The album of 2-second programs that every test plays.
     */
    private val albumId = 450001L
    private lateinit var app: Application
    private lateinit var player: AudioPlayerManager

    @Before
    fun setUp() {
        app = PlaybackHost.setUp()
        // Starts every test logged out, so listening time is only uploaded after an explicit
        // login.
        UserManager.logout()
        player = AudioPlayerManager.getInstance(app)
    }

    /**
     * Robolectric ends the player's thread with each test: a test's player goes with it, paused first so
     * that the listening-time counter bound to it stops.
     */
    @After
    fun tearDown() {
        player.pause()
        // Waits for the pause to take effect before the player is released.
        PlaybackHost.runUntil { player.playerState.value != PlayerState.PLAYING }
        UserManager.logout()
        player.release()
    }

    /** The album's programs as the player screen builds them, each with its stream URL from the content API. */
    private fun albumItems(): List<AudioItem> = runBlocking {
        val repository = QtfmRepository()
        // Durations arrive in seconds and AudioItem takes milliseconds, so a 2 s program becomes
        // 2000.
        repository.getChannelOnDemandPrograms(albumId)!!.map { p ->
            AudioItem(p.id.toString(), p.title, null, null, repository.getProgramAudioUrl(albumId, p.id)!!, p.duration * 1000L, albumId.toString(), null)
        }
    }

    /** Plays the album from its first program in [mode]. */
    private fun playAlbum(mode: PlayMode): List<AudioItem> = albumItems().also { items ->
        player.setPlayMode(mode)
        player.setPlaylist(items, 0)
        player.play(items[0])
    }

    @Test
    fun theSleepTimerPausesAtItsEnd() {
        playAlbum(PlayMode.LOOP)
        player.setSleepTimer(1)
        // LOOP repeats the 2 s program, so playback is still running as the timer nears its end.
        // The poll waits until at most 2000 ms remain.
        PlaybackHost.runUntil(stepMs = 100) { player.getSleepTimerRemainingTimeValue()!! <= 2_000 }
        assertTrue(player.exoPlayer.playWhenReady)
        PlaybackHost.runUntil(stepMs = 100) { player.playerState.value == PlayerState.PAUSED }
        assertFalse(player.exoPlayer.playWhenReady)
        // Once the timer has paused playback, it reports no remaining time.
        assertNull(player.getSleepTimerRemainingTimeValue())
    }

    @Test
    fun theChapterEndTimerStopsAtTheChaptersEnd() {
        val items = playAlbum(PlayMode.SEQUENCE)
        // The duration is only known once the program is playing, and the position handed on below
        // is derived from it.
        PlaybackHost.runUntil { player.playerState.value == PlayerState.PLAYING && player.duration.value > 0 }
        val viewModel = PlayerDetailViewModel()
        viewModel.bindAudioPlayer(player)
        viewModel.startSleepTimer(null)
        // the player screen hands on each position; this one lies in the chapter's last half second
        viewModel.onProgressNearChapterEnd(player.duration.value - 100)
        // Waits for the player to settle after the chapter-end handling.
        PlaybackHost.runUntil { player.playerState.value != PlayerState.BUFFERING }
        assertFalse(player.exoPlayer.playWhenReady)
        // The current item is still the first program: playback stopped before the chapter could
        // end and SEQUENCE could move on.
        assertEquals(items[0], player.currentAudio.value)
    }

    @Test
    fun thePlayModesPickTheNextItem() {
        // The album is repeated with ids ending in an extra 0, so every entry in the doubled list
        // has a distinct id.
        val items = albumItems() + albumItems().map { it.copy(id = it.id + "0") }
        // Starts at the last index without a play call, so only the choice of current item is
        // tested.
        player.setPlaylist(items, items.lastIndex)
        player.next()
        assertEquals(items.last(), player.currentAudio.value) // SEQUENCE stops at the end
        player.setPlayMode(PlayMode.LIST_LOOP)
        player.next()
        assertEquals(items.first(), player.currentAudio.value)
        player.setPlayMode(PlayMode.LOOP)
        // LOOP keeps the current item: after the wrap to the first entry, next stays there.
        player.next()
        assertEquals(items.first(), player.currentAudio.value)
        player.setPlayMode(PlayMode.SEQUENCE)
        player.next()
        assertEquals(items[1], player.currentAudio.value)
    }

    /**
     * One test, as the recorder and the listening-time counter are the process's single instances
     * (started once, as App starts them).
     */
    @Test
    fun playingAProgramRecordsHistoryAndProgressAndUploadsListeningTimeOnlyWhileLoggedIn() {
        // as App wires it: every 10 s of listening (here 1 s), while logged in
        val timeManager = PlaybackTimeManager.getInstance()
        // One second instead of ten, so uploads happen within the test's waits.
        timeManager.setReportInterval(1L)
        timeManager.setReportHandler {
            // While logged in, the handler replaces the local total with the figure the backend
            // returns.
            if (UserManager.isUserLoggedIn()) CashRepository().reportPlaybackTime()?.let { timeManager.setPlaybackTime(it.toLong()) }
        }
        PlaybackProgressRecorder.start(app)
        contentToken()
        // the player screen opened on the album: it loads the album and plays from the first chapter
        val viewModel = PlayerDetailViewModel()
        viewModel.bindAudioPlayer(player)
        viewModel.applyLaunchIntent(albumId, null)
        viewModel.prepareInitData(null)
        // single loop before the start: Robolectric's AudioTrack takes a 2 s program at once, so on a
        // busy machine the first program can end before a later mode change reaches the player
        player.setPlayMode(PlayMode.LOOP)
        // The action is resolved from the view model's state after prepareInitData and then
        // executed, which starts the first chapter.
        viewModel.executeInitPlaybackAction(viewModel.resolveInitPlaybackAction())
        PlaybackHost.runUntil { player.playerState.value == PlayerState.PLAYING }
        val first = viewModel.programList.value!!.first()
        assertEquals(first.id.toString(), player.currentAudio.value!!.id)
        assertEquals(first.id.toString(), PlaybackHistoryManager.getPlaybackRecord(albumId.toString())!!.chapterId)
        assertEquals(albumId, PlaybackHistoryManager.getListenedAlbumIds().first().albumId)
        assertEquals(albumId, PlaybackHistoryManager.getCurrentAlbumId())
        // Progress is written while the program plays, so the recorded position becomes positive
        // after a short time.
        PlaybackHost.runUntil { PlaybackHistoryManager.getPlayPosition(albumId, first.id) > 0 }
        assertEquals(albumId, PlaybackHistoryManager.getLastPlayedAlbumId())
        // the stream URL is kept for the next start of this program
        assertEquals(player.currentAudio.value!!.audioUrl, runBlocking { QtfmRepository().getProgramAudioUrl(albumId, first.id) })

        // 2.5 s of logged-out listening is longer than the 1 s interval, so the handler runs at
        // least once. It uploads nothing, and the total stays at 0.
        Thread.sleep(2_500)
        assertEquals(0L, timeManager.getTotalTime())
        PlaybackHost.login()
        // the backend client spaces uploads 10 s apart process-wide, so the first may wait that long
        PlaybackHost.runUntil(timeoutMs = 40_000) { timeManager.getTotalTime() >= 10L }
        val status = runBlocking {
            NetworkRequest.execute { RetrofitClient.create(CashApiService::class.java).getCurrentClaim() }
        }
        // The backend's own total is checked, not only the local counter.
        assertTrue(status.timeTotal >= 10)
    }
}
