/*
 * Runs media playback as a foreground service whose notification mirrors the shared
 * AudioPlayerManager: the current audio's title and album, plus one play or pause action. The
 * companion's start launches the service only where the system allows it, and logs instead of
 * throwing when it is refused. onCreate registers the notification channel, wraps the manager's
 * exoPlayer in a MediaSession, posts the notification through startForeground, and then collects
 * playerState on a main-thread scope to repost it on every change. Taps on the notification action
 * return as intents to onStartCommand, which forwards them to the manager and reposts the
 * notification. onDestroy releases the session and cancels the scope.
 */
package cn.zalvatec.koudai.main.service

import android.app.ForegroundServiceStartNotAllowedException
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.media3.common.util.UnstableApi
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import app.media.notify.MediaNotificationHelper
import cn.veldelor.lib_base.AudioPlayerManager
import cn.veldelor.lib_base.PlayerState
import cn.veldelor.lib_base.ui.AppLifecycleManager
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.zalvatec.koudai.main.ui.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * 前台播放服务
 *
 * 负责：
 * 1. 启动前台服务并显示通知
 * 2. 集成 AudioPlayerManager 获取播放状态
 * 3. 显示当前播放音频信息
 * 4. 提供播放控制按钮（播放/暂停）
 */
@UnstableApi
class MediaPlaybackService : MediaSessionService() {

    companion object {
        private const val NOTIFICATION_ID = 1001
        private const val TAG = "MediaPlaybackService"

        /**
         * 启动前台播放服务
         * 处理 Android 12+ 后台启动限制和 ForegroundServiceStartNotAllowedException
         */
        fun start(context: Context) {
            // Exceptions thrown while starting are caught and logged below, so start returns
            // normally to its caller.
            try {
                val intent = Intent(context, MediaPlaybackService::class.java)
                // API 26+ takes the helper path, with a foreground check first on API 31+; older
                // versions use a plain startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Android 8.0+ 必须使用前台服务
                    // Android 12+ 限制：如果应用在后台，无法启动前台服务
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // 检查应用是否在前台
                        if (!AppLifecycleManager.getInstance().isAppForeground()) {
                            LogCatUtils.w(
                                TAG,
                                "应用在后台，无法启动前台服务（Android 12+ 限制）"
                            )
                            LogCatUtils.w(
                                TAG,
                                "前台服务将在应用回到前台时自动启动"
                            )
                            // 不抛出异常，只记录警告后返回
                            return
                        }
                    }
                    MediaNotificationHelper.startForegroundService(context, intent)
                } else {
                    // Android 8.0 以下可以使用普通服务
                    context.startService(intent)
                }
                // Reached only after a start call has returned, never after the background early
                // return.
                LogCatUtils.d(TAG, "前台服务启动成功")
            } catch (e: ForegroundServiceStartNotAllowedException) {
                // 捕获 Android 12+ 的后台启动限制异常
                LogCatUtils.w(
                    TAG,
                    "无法启动前台服务：应用在后台（Android 12+ 限制）",
                    e
                )
                // The exception is logged and swallowed, so this call leaves the service
                // unstarted.
                LogCatUtils.w(
                    TAG,
                    "前台服务将在应用回到前台时自动启动"
                )
                // 不重新抛出异常
            } catch (e: Exception) {
                // Any other exception is logged as an error and is likewise not rethrown.
                LogCatUtils.e(TAG, "启动前台服务失败", e)
            }
        }

        /**
         * 停止前台播放服务（当前为空实现）
         */
        fun stop(context: Context) {
        }
    }

    /**
     * SupervisorJob stops one failed child from cancelling the whole scope, and Dispatchers.Main
     * runs the playerState collector on the main thread; onDestroy cancels the scope.
     */
    val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Stays null until onCreate builds it, stays null if building fails, and is set back to null
     * after onDestroy releases it; onGetSession hands out this value.
     */
    var mediaSession: MediaSession? = null

    /**
     * Reads the manager's values at call time, so each notification is a snapshot and has to be
     * rebuilt to show later changes.
     */
    fun buildNotification(): Notification {
        val audioPlayerManager = AudioPlayerManager.getInstance(applicationContext)
        val currentAudio = audioPlayerManager.currentAudio.value
        val isPlaying = audioPlayerManager.playerState.value == PlayerState.PLAYING

        // Uses fixed labels when there is no current audio or a field is null.
        val title = currentAudio?.title ?: "音频播放"
        val text = currentAudio?.album ?: "正在播放"

        val contentIntent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // FLAG_IMMUTABLE is required for PendingIntents on API 31+; FLAG_UPDATE_CURRENT refreshes
        // an existing matching PendingIntent in place.
        val contentPending = PendingIntent.getActivity(
            this,
            0,
            contentIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Only one action is shown: pause while PLAYING, and play in every other state, including
        // PAUSED and IDLE.
        val playPauseAction = if (isPlaying) {
            val pauseIntent = Intent(this, MediaPlaybackService::class.java).apply {
                action = "cn.zalvatec.koudai.action.PAUSE"
            }
            // Request codes 1 here and 2 below, together with the different actions, keep the two
            // service PendingIntents separate.
            val pausePending = PendingIntent.getService(
                this,
                1,
                pauseIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            NotificationCompat.Action(android.R.drawable.ic_media_pause, "暂停", pausePending)
        } else {
            val playIntent = Intent(this, MediaPlaybackService::class.java).apply {
                action = "cn.zalvatec.koudai.action.PLAY"
            }
            val playPending = PendingIntent.getService(
                this,
                2,
                playIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            NotificationCompat.Action(android.R.drawable.ic_media_play, "播放", playPending)
        }

        // Index 0 in setShowActionsInCompactView is the single play/pause action added below;
        // mediaSession is null if session setup failed, and then no token is attached.
        return NotificationCompat.Builder(this, "media_playback_channel")
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentIntent(contentPending)
            .setStyle(
                androidx.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(mediaSession?.sessionCompatToken)
                    .setShowActionsInCompactView(0)
            )
            .addAction(playPauseAction)
            .setOngoing(true) // 设为不可清除
            .setPriority(NotificationCompat.PRIORITY_LOW) // 低优先级
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC) // 锁屏可见
            .setShowWhen(false) // 不显示时间戳
            .setOnlyAlertOnce(true) // 只提示一次
            .build()
    }

    /**
     * Returns the same session to every controller, or null if creation failed, which Media3
     * treats as rejecting the connection.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? {
        return mediaSession
    }

    override fun onCreate() {
        super.onCreate()
        LogCatUtils.d(TAG, "MediaPlaybackService onCreate")

        // 创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created before the first startForeground so the notification has a
            // channel to post to on API 26+.
            val channel = MediaNotificationHelper.createMediaPlaybackChannel()
            MediaNotificationHelper.setChannelDescription(channel)
            MediaNotificationHelper.setChannelLockscreenPublic(channel)
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }

        // 初始化MediaSession
        try {
            // The session wraps the manager's shared exoPlayer, so controllers drive the same
            // player the app uses; if this fails, mediaSession stays null.
            val player = AudioPlayerManager.getInstance(applicationContext).exoPlayer
            mediaSession = MediaSession.Builder(this, player).build()
            LogCatUtils.d(TAG, "MediaSession created")
        } catch (e: Exception) {
            LogCatUtils.e(TAG, "Failed to setup MediaSession", e)
        }

        // 创建临时通知并启动前台服务
        try {
            // If startForeground throws here, the service stops itself and returns before it
            // subscribes to player state.
            val notification = buildNotification()
            startForeground(NOTIFICATION_ID, notification)
            LogCatUtils.d(TAG, "MediaPlaybackService 已启动前台服务（临时通知）")
        } catch (e: Exception) {
            LogCatUtils.e(TAG, "startForeground 失败，停止服务", e)
            // 如果startForeground失败，停止服务
            stopSelf()
            return
        }

        // 订阅播放器状态变化，更新通知
        val audioPlayerManager = AudioPlayerManager.getInstance(applicationContext)
        // Each emitted state rebuilds the notification and reposts it under NOTIFICATION_ID, which
        // replaces the previous one; every branch does the same.
        audioPlayerManager.playerState
            .onEach { playerState ->
                LogCatUtils.d(TAG, "observePlayerState: $playerState (息屏/后台排查)")
                // 在 onCreate 中已经调用过 startForeground，这里更新通知
                when (playerState) {
                    PlayerState.PLAYING -> startForeground(NOTIFICATION_ID, buildNotification())
                    PlayerState.PAUSED, PlayerState.IDLE, PlayerState.ENDED ->
                        startForeground(NOTIFICATION_ID, buildNotification())
                    else -> startForeground(NOTIFICATION_ID, buildNotification())
                }
            }
            .launchIn(coroutineScope)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val audioPlayerManager = AudioPlayerManager.getInstance(applicationContext)
        // Actions arrive from the notification's PendingIntents; a null intent or any other action
        // changes no playback but still reposts the notification.
        when (intent?.action) {
            "cn.zalvatec.koudai.action.PLAY" -> audioPlayerManager.play()
            "cn.zalvatec.koudai.action.PAUSE" -> audioPlayerManager.pause()
        }

        // 每次 onStartCommand 都执行 startForeground
        try {
            // Reposts on every start command so each foreground start is followed by
            // startForeground; unlike onCreate, a failure here is only logged and the service
            // keeps running.
            val notification = buildNotification()
            startForeground(NOTIFICATION_ID, notification)
            LogCatUtils.d(TAG, "onStartCommand 已调用 startForeground")
        } catch (e: Exception) {
            LogCatUtils.e(TAG, "onStartCommand startForeground 失败", e)
        }
        // The return value is left to MediaSessionService's own handling.
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogCatUtils.d(TAG, "MediaPlaybackService onDestroy")
        // Releases only the session; the exoPlayer belongs to AudioPlayerManager and is not
        // released here.
        mediaSession?.run {
            release()
            mediaSession = null
        }
        // Cancelling stops the playerState collector, so it can no longer call startForeground
        // after destruction.
        coroutineScope.cancel()
    }
}
