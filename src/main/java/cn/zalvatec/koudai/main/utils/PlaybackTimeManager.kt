/*
 * Counts today's listening seconds for the logged-in user and keeps them in a key-value store
 * under per-user keys, along with the date they belong to. A bound player's state flow drives a
 * one-second ticker coroutine: PLAYING starts it, and every other state stops it and saves. Each
 * tick skips while logged out, switches to the current user's stored total if the account changed,
 * zeroes the total on a new day, adds one, and calls the report handler whenever the total reaches
 * a multiple of the interval. Backend totals can overwrite the count through the setters, and all
 * the read aliases expose the same counter.
 */
package cn.zalvatec.koudai.main.utils

import android.content.SharedPreferences
import cn.veldelor.lib_base.AudioPlayerManager
import cn.veldelor.lib_base.PlayerState
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.UserManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 播放时长管理器
 * 用于管理用户播放时长的累计和同步
 */
class PlaybackTimeManager private constructor() {
    
    // 本地存储
    private val prefs: SharedPreferences = SharedPreferencesUtil.getMMKV("playback_time_prefs")
    
    // 协程作用域
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    
    // 总播放时长（秒）
    private val _totalTime = MutableStateFlow(0L)
    val totalTimeFlow: StateFlow<Long> = _totalTime.asStateFlow()

    // 当前会话播放时长（秒）
    private val _sessionTime = MutableStateFlow(0L)
    /**
     * Nothing here adds to the session count: it is zeroed at start-up and on a user switch, and
     * setPlaybackTime overwrites it.
     */
    val sessionTimeFlow: StateFlow<Long> = _sessionTime.asStateFlow()

    // Callers name today's total in several ways; they all read the one counter above.
    val currentListenedSeconds: StateFlow<Long> get() = totalTimeFlow
    val totalListenedSeconds: StateFlow<Long> get() = totalTimeFlow
    val playbackTime: StateFlow<Long> get() = totalTimeFlow
    val timeFlow: StateFlow<Long> get() = totalTimeFlow
    
    // 保存进度的计时任务
    private var timerJob: Job? = null
    
    // 播放状态标志
    private var timerRunning = false
    
    // 上报播放时长的函数
    private var reportHandler: (suspend () -> Unit)? = null

    // 音频播放器
    private var audioPlayer: AudioPlayerManager? = null
    
    // 上报间隔（秒）
    private var reportInterval = 10L

    // 上报加锁
    private val reportMutex = Mutex()
    
    companion object {
        @Volatile
        private var INSTANCE: PlaybackTimeManager? = null

        // Days are compared as yyyy-MM-dd strings, so a stored string that differs from today's
        // means the day has rolled over.
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        
        // Renaming the getter keeps it from clashing on the JVM with the getInstance() function
        // below.
        @get:JvmName("instanceValue")
        val instance: PlaybackTimeManager get() = getInstance()

        fun getInstance(): PlaybackTimeManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: PlaybackTimeManager().also { INSTANCE = it }
            }
        }
    }

    /**
     * A positive id becomes a prefix, so id 42 turns "today_date" into "42_today_date"; an id of 0
     * or below uses the bare key.
     */
    private fun scopedKey(key: String): String {
        val userId = UserManager.getUserId()
        return if (userId > 0) "${userId}_$key" else key
    }

    /**
     * Does work only when the stored id differs from the current one. The ticker calls it every
     * second, so on most ticks it is just one read.
     */
    private fun ensureCurrentUserScope() {
        val currentUserId = UserManager.getUserId()
        val lastUserId = prefs.getLong("last_user_id", -1L)
        if (currentUserId != lastUserId) {
            prefs.edit().putLong("last_user_id", currentUserId).apply()
            val today = dateFormat.format(Date())
            _totalTime.value = if (prefs.getString(scopedKey("today_date"), "") == today) {
                prefs.getLong(scopedKey("today_total_time"), 0L)
            } else {
                0L
            }
            _sessionTime.value = 0L
            // Stamps today's date under the new user's keys, so the ticker's rollover check that
            // follows does not zero the total just loaded.
            saveProgress()
        }
    }
    
    /**
     * 初始化管理器，加载保存的总播放时长
     */
    init {
        val currentUserId = UserManager.getUserId()
        val lastUserId = prefs.getLong("last_user_id", -1L)
        // On first run last_user_id falls back to -1, so any current id differs; the user's total
        // stored for today is loaded, or counting starts from zero.
        if (currentUserId != lastUserId) {
            ensureCurrentUserScope()
        } else {
            val today = dateFormat.format(Date())
            val todayDate = prefs.getString(scopedKey("today_date"), "")

            if (todayDate == today) {
                val saved = prefs.getLong(scopedKey("today_total_time"), 0L)
                _totalTime.value = saved
            } else {
                _totalTime.value = 0L
                // Saving after the reset records today's date, so later rollover checks see the
                // current day.
                saveProgress()
            }
            // 重置会话时间
            _sessionTime.value = 0L
        }
    }

    private suspend fun reportPlaybackTime() {
        // The mutex lets only one handler call run at a time, and exceptions are printed and
        // dropped so the ticker loop carries on.
        reportMutex.withLock {
            // 使用安全调用确保 reportHandler 已初始化
            try {
                reportHandler?.invoke()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * 开始计时
     */
    private fun startTimer() {
        timerRunning = true
        // The old job is cancelled first so two tickers never add to the same total.
        timerJob?.cancel()
        timerJob = scope.launch {
            // stopTimer also cancels the job, so the save after the loop may not run; stopTimer
            // does its own save.
            while (timerRunning) {
                delay(1000)

                // While logged out, the ticker still waits each second but counts nothing.
                if (!UserManager.isLoggedIn()) {
                    continue
                }

                // If the account changed while playing, the new user's total for today is loaded,
                // the session restarts at zero, and both are saved under the new user's keys before
                // this tick is added.
                ensureCurrentUserScope()

                // When the stored date is no longer today, the day has rolled over and today's
                // total starts from zero.
                if (prefs.getString(scopedKey("today_date"), "") != dateFormat.format(Date())) {
                    _totalTime.value = 0L
                    saveProgress()
                }

                // 增加播放时长
                _totalTime.value =_totalTime.value+ 1
                
                // The test uses the total, not the ticks since start. With an interval of 10,
                // going from 29 to 30 reports. After a backend sync to 25, the next report comes
                // after 5 ticks, and a slow handler delays the next tick.
                if (_totalTime.value % reportInterval == 0L) {
                    // 每十秒上报一次播放时长
                    reportPlaybackTime()
                }
            }
            // 暂停或停止时保存最终进度
            saveProgress()
        }
    }
    
    /**
     * 停止计时
     */
    private fun stopTimer() {
        timerRunning = false
        timerJob?.cancel()
        timerJob = null
        saveProgress()  // 停止时保存进度
    }

    fun setReportHandler(handler: suspend () -> Unit) { reportHandler = handler }

    fun setReportInterval(seconds: Long) { reportInterval = seconds }

    /**
     * 获取当前总播放时长
     */
    fun getTotalTime(): Long {
        return _totalTime.value
    }
    
    fun attachAudioPlayer(audioPlayer: AudioPlayerManager) = bindPlayer(audioPlayer)
    fun getCurrentTime(): Long = getTotalTime()
    fun getCurrentPlaybackSeconds(): Long = getTotalTime()
    fun getTodayPlaybackSeconds(): Long = getTotalTime()

    /** Takes the backend's total as today's total and saves it. */
    fun syncListenedSeconds(seconds: Long) = setPlaybackTime(seconds)

    /** Takes the backend's total for the running count only; the session count stays. */
    fun updateCurrentListenedSeconds(seconds: Long) {
        // Negative values clamp to 0. The value is not saved until the next save.
        _totalTime.value = seconds.coerceAtLeast(0L)
    }

    /**
     * 绑定播放器进行状态监听
     */
    fun bindPlayer(audioPlayer: AudioPlayerManager) {
        this.audioPlayer = audioPlayer
        
        // 观察播放状态
        scope.launch {
            // The player is read when this coroutine starts, and collection lasts as long as the
            // scope. Each bindPlayer call launches its own collector.
            this@PlaybackTimeManager.audioPlayer?.playerState?.collect {
                when (it) {
                    PlayerState.PLAYING -> {
                        // 播放中，开始计时
                        if (!timerRunning) {
                            // The timerRunning check keeps repeated PLAYING emissions from
                            // restarting the ticker and dropping part of a second.
                            startTimer()
                        }
                    }
                    PlayerState.PAUSED, PlayerState.IDLE, PlayerState.ENDED -> {
                        // 暂停、停止或播放结束，保存最终时长
                        if (timerRunning) {
                            stopTimer()
                        }
                    }
                    else -> {
                        // 其他状态，保存进度
                        if (timerRunning) {
                            // Any state other than PLAYING stops counting, just as the states
                            // listed above do.
                            stopTimer()
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 保存播放进度到本地存储
     */
    fun saveProgress() {
        // The date comes from when the save runs, so the stored total is tied to the day it was
        // written.
        val today = dateFormat.format(Date())
        prefs.edit()
            .putString(scopedKey("today_date"), today)
            .putLong(scopedKey("today_total_time"), _totalTime.value)
            .apply()
    }

    /**
     * 直接设置播放时间（秒）
     */
    fun setPlaybackTime(timeInSeconds: Long) {
        val safeTime = timeInSeconds.coerceAtLeast(0L)
        _totalTime.value = safeTime
        // Unlike updateCurrentListenedSeconds, this also sets the session count to the same value
        // and saves at once.
        _sessionTime.value = safeTime
        saveProgress()
    }
}
