/*
 * Plays a raw audio resource once without waiting for it. Each call creates its own MediaPlayer,
 * and the completion and error listeners release it, so the object holds no reference and calls
 * may overlap.
 */
package cn.veldelor.lib_base.utils

import android.content.Context
import android.media.MediaPlayer
import cn.zalvatec.koudai.lib_base.R

/**
 * 音频播放管理器
 * 提供简单的音频播放功能，支持播放完成后自动释放资源
 */
object CoinPlayUtils {

    /**
     * 播放音频文件的便捷方法
     * 从 raw 资源文件播放音频
     * @param context 上下文
     * @param resourceId raw 目录下的音频资源ID (如 R.raw.receive_coin_music)
     */
    fun playAudio(
        context: Context,
        resourceId: Int = R.raw.receive_coin_music
    ) {
        var mediaPlayer: MediaPlayer? = null
        try {
            // create returns null when the resource cannot be prepared, so the listeners and start
            // are skipped and only the log below runs.
            mediaPlayer = MediaPlayer.create(context, resourceId)?.apply {
                isLooping = false
                setOnCompletionListener { mp ->
                    releaseMediaPlayer(mp)
                }
                setOnErrorListener { mp, what, extra ->
                    handleError(mp, what, extra)
                }
                // The listeners receive the player as mp, so releasing it does not depend on this
                // local variable.
                start()
            }
            if (mediaPlayer == null) {
                LogCatUtils.e("AudioPlayerManager", "Failed to create MediaPlayer for resource ID: $resourceId")
            }
        } catch (e: Exception) {
            LogCatUtils.e("AudioPlayerManager", "playAudio failed", e)
            // 如果创建失败，确保清理可能已创建的资源
            mediaPlayer?.let {
                try {
                    releaseMediaPlayer(it)
                } catch (releaseError: Exception) {
                    LogCatUtils.e("AudioPlayerManager", "Error releasing MediaPlayer after creation failure", releaseError)
                }
            }
        }
    }

    /**
     * 处理播放错误
     */
    private fun handleError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        LogCatUtils.e("AudioPlayerManager", "playAudio error: what=$what, extra=$extra")
        releaseMediaPlayer(mp)
        return true // 返回true表示已处理错误，不再调用onCompletion
    }

    /**
     * 释放MediaPlayer资源
     */
    private fun releaseMediaPlayer(mediaPlayer: MediaPlayer?) {
        // A null player returns at once. Otherwise release runs in finally even if isPlaying or
        // stop throws on a player in an error state.
        mediaPlayer ?: return
        try {
            if (mediaPlayer.isPlaying) {
                mediaPlayer.stop()
            }
        } catch (e: Exception) {
            LogCatUtils.e("AudioPlayerManager", "Error stopping MediaPlayer", e)
        } finally {
            try {
                mediaPlayer.release()
            } catch (e: Exception) {
                LogCatUtils.e("AudioPlayerManager", "Error releasing MediaPlayer", e)
            }
        }
    }
}
