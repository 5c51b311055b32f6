/*
 * Keeps playback history in shared preferences under string keys. It stores the last album, track,
 * position, cover and title, plus a position for each chapter keyed by album and chapter. It also
 * stores a JSON list of listened albums, a JSON record of each album's last chapter, audio URLs
 * with their expiry, and cached program lists. Writers and readers share only these key names, so
 * renaming a key on one side loses the stored data. JSON reads return an empty list or null for a
 * missing or unparsable value instead of throwing.
 */
package cn.zalvatec.koudai.main.utils

import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmProgram
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 播放历史：当前/上次专辑、各章节进度、听过的专辑、专辑最近章节记录、播放地址与节目列表缓存（SharedPreferences）。
 */
object PlaybackHistoryManager {

    val gson = Gson()

    object GsonHelper {
        fun toJson(src: Any?): String = gson.toJson(src)
    }

    /** 听过的专辑，最近的在前；[chapterIndex] 为最后播放的章节序号 */
    data class ListenedAlbum(val albumId: Long, val chapterIndex: Int, val time: Long = System.currentTimeMillis())

    data class PlaybackRecord(val albumId: String, val chapterId: String, val lastEpisodeTitle: String?)

    private const val KEY_LISTENED = "listened_album_ids"

    /**
     * Zero or negative stored values, including the 0 default for a missing key, read as null.
     */
    private fun positiveLong(key: String): Long? = SharedPreferencesUtil.getLong(key, 0L).takeIf { it > 0L }

    /** 正在播放（最近开始播放）的专辑 */
    fun getCurrentAlbumId(): Long? = positiveLong("current_album_id")

    /** 最近记录过进度的专辑 */
    fun getLastPlayedAlbumId(): Long? = positiveLong("last_album_id")

    /**
     * Besides the last-played fields, this also writes the chapter position that getPlayPosition
     * reads; a null cover or title keeps the previously stored value.
     */
    fun savePlaybackInfo(albumId: Long, trackId: Long, position: Long, coverUrl: String?, title: String?) {
        SharedPreferencesUtil.putLong("last_album_id", albumId)
        SharedPreferencesUtil.putLong("last_track_id", trackId)
        SharedPreferencesUtil.putLong("last_play_position", position)
        coverUrl?.let { SharedPreferencesUtil.putString("last_cover_url", it) }
        title?.let { SharedPreferencesUtil.putString("last_track_title", it) }
        SharedPreferencesUtil.putLong("track_pos_${albumId}_$trackId", position)
    }

    /**
     * Same key as savePlaybackInfo and getPlayPosition; only the chapter position is written, and
     * the last-played fields are left alone.
     */
    fun markChapterCompleted(albumId: Long, chapterId: Long, position: Long) {
        SharedPreferencesUtil.putLong("track_pos_${albumId}_$chapterId", position)
    }

    /** 章节上次播放到的位置（毫秒），没有记录为 0 */
    fun getPlayPosition(albumId: Long?, chapterId: Long): Long =
        albumId?.let { SharedPreferencesUtil.getLong("track_pos_${it}_$chapterId", 0L) } ?: 0L

    fun getListenedAlbumIds(): List<ListenedAlbum> = try {
        val json = SharedPreferencesUtil.getString(KEY_LISTENED, "")
        if (json.isEmpty()) emptyList()
        else gson.fromJson<List<ListenedAlbum>>(json, object : TypeToken<List<ListenedAlbum>>() {}.type) ?: emptyList()
    } catch (e: Exception) {
        emptyList()
    }

    fun addListenedAlbumId(albumId: Long, chapterIndex: Int) {
        // Moves the album to the front: the new entry goes first and any older entry with the same
        // id is dropped, so each album appears once. Example: stored [5, 3] plus album 3 becomes
        // [3, 5].
        val list = listOf(ListenedAlbum(albumId, chapterIndex)) + getListenedAlbumIds().filter { it.albumId != albumId }
        SharedPreferencesUtil.putString(KEY_LISTENED, GsonHelper.toJson(list))
    }

    /**
     * The first match is the newest entry, because addListenedAlbumId keeps one entry per album,
     * with the latest at the front.
     */
    fun lastChapterIndex(albumId: Long): Int? = getListenedAlbumIds().firstOrNull { it.albumId == albumId }?.chapterIndex

    fun savePlaybackRecord(albumId: String, chapterId: String, chapterTitle: String) {
        SharedPreferencesUtil.putString("album_playback_$albumId", gson.toJson(PlaybackRecord(albumId, chapterId, chapterTitle)))
    }

    fun getPlaybackRecord(albumId: String): PlaybackRecord? = try {
        SharedPreferencesUtil.getString("album_playback_$albumId", "").takeIf { it.isNotEmpty() }
            ?.let { gson.fromJson(it, PlaybackRecord::class.java) }
    } catch (e: Exception) {
        null
    }

    /** 与 fetchProgramAudioUrl 读取的键一致 */
    fun saveTrackAudioUrl(channelId: Long, programId: Long, expireAt: Long, audioUrl: String) {
        SharedPreferencesUtil.putString("track_audio_url_${channelId}_$programId", audioUrl)
        SharedPreferencesUtil.putLong("track_audio_url_expire_${channelId}_$programId", expireAt)
    }

    /** saveAlbumCache 写入的节目列表 */
    fun getCachedPrograms(albumId: Long): List<QtfmProgram> = try {
        val json = SharedPreferencesUtil.getString("qtfm_program_list_cache_$albumId", "")
        if (json.isEmpty()) emptyList()
        else gson.fromJson<List<QtfmProgram>>(json, object : TypeToken<List<QtfmProgram>>() {}.type) ?: emptyList()
    } catch (e: Exception) {
        emptyList()
    }
}
