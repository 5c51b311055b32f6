/*
 * Provides an in-process event bus for the app, carrying an action string and an optional map.
 * sendBroadcast wraps its arguments in a BroadcastEvent and emits it on one shared flow. Every
 * receiver collects that same flow and keeps only events whose action matches its own. init must
 * run first, because sending and registering throw IllegalStateException until it does.
 * Lifecycle-bound receivers collect only while their owner is at least in minState. Global
 * receivers run until their Job is passed to unregisterReceiver.
 */
package cn.veldelor.lib_base.utils

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 线程安全的广播管理器
 *
 * 支持生命周期感知的广播通信，使用 SharedFlow 实现纯事件广播。
 */
object BroadcastUtils {

    /**
     * Used only as an initialized flag; init keeps the first Application it gets, and destroy
     * resets it to null.
     */
    private var application: Application? = null

    /**
     * 事件流：使用 SharedFlow 实现纯事件广播（不保留历史消息）
     * - replay = 0：新订阅者收不到旧消息
     * - extraBufferCapacity = 10：突发消息缓冲
     */
    private val _eventFlow = MutableSharedFlow<BroadcastEvent>(
        replay = 0,
        extraBufferCapacity = 10
    )
    /**
     * Read-only view, so outside code can collect events but cannot emit them.
     */
    val eventFlow = _eventFlow.asSharedFlow()

    /**
     * 协程互斥锁
     */
    private val mutex = Mutex()

    /**
     * 检查是否已初始化
     */
    private fun checkInitialization() {
        // Both send and register paths call this first, so after destroy they throw until init is
        // called again.
        if (application == null) {
            throw IllegalStateException("BroadcastUtils 未初始化，请在 Application 的 onCreate 中调用 BroadcastUtils.init(application)")
        }
    }

    // --- 初始化与销毁 ---
    /**
     * 初始化广播管理器
     */
    @Suppress("unused")
    fun init(app: Application) {
        // A second init call, even with a different Application, changes nothing.
        if (application == null) {
            application = app
            LogCatUtils.d("BroadcastUtils", "广播管理器初始化成功")
        }
    }

    /**
     * 销毁广播管理器（释放 Application 引用）
     */
    @Suppress("unused")
    fun destroy() {
        if (application != null) {
            LogCatUtils.d("BroadcastUtils", "广播管理器已销毁")
            application = null
        }
    }

    // --- 发送广播（支持 Map） ---
    /**
     * 安全发送广播，支持 Map 数据
     */
    @Suppress("unused")
    suspend fun sendBroadcast(action: String, data: Map<String, Any?>? = null) {
        checkInitialization()
        val event = BroadcastEvent(action, data)

        // The emit runs in a separately launched Main coroutine, so sendBroadcast returns without
        // waiting for any receiver to get the event.
        mutex.withLock {
            // 在主线程协程中发射事件
            CoroutineScope(Dispatchers.Main).launch {
                _eventFlow.emit(event)
            }
        }
        LogCatUtils.d("BroadcastUtils", "发送广播：$action, 数据：${data.toString()}")
    }

    // --- 快捷方法：传递单个 Key-Value ---
    @Suppress("unused")
    suspend fun sendBroadcast(action: String, key: String, value: String) {
        // Wraps the single pair in a one-entry map; for example, key "id" with value 5 reaches
        // receivers as event.data {id=5}.
        sendBroadcast(action, mapOf(key to value))
    }

    @Suppress("unused")
    suspend fun sendBroadcast(action: String, key: String, value: Int) {
        sendBroadcast(action, mapOf(key to value))
    }

    /**
     * 注册只接收广播数据的接收器，并与 LifecycleOwner 生命周期绑定
     *
     * @param lifecycleOwner  生命周期持有者
     * @param action          要监听的广播 action
     * @param minState        Lifecycle 最小活跃状态，默认 [Lifecycle.State.STARTED]
     * @param onReceive       回调，参数为广播携带的数据 Map，可能为 null
     */
    @Suppress("unused")
    fun registerReceiverWithData(
        lifecycleOwner: LifecycleOwner,
        action: String,
        minState: Lifecycle.State = Lifecycle.State.STARTED,
        onReceive: (Map<String, Any?>?) -> Unit
    ) {
        // Uses the same filtering as registerReceiver but passes only the map, which is null when
        // the sender gave no data.
        registerReceiver(lifecycleOwner, action, minState) { event ->
            onReceive(event.data)
        }
    }

    // --- 注册接收器（生命周期绑定）---
    /**
     * 注册广播接收器，并与 LifecycleOwner 生命周期绑定
     *
     * @param lifecycleOwner 生命周期持有者
     * @param action 要监听的广播 action
     * @param minState 最小触发状态，默认 [Lifecycle.State.STARTED]
     * @param onReceive 接收回调
     */
    @Suppress("unused")
    fun registerReceiver(
        lifecycleOwner: LifecycleOwner,
        action: String,
        minState: Lifecycle.State = Lifecycle.State.STARTED,
        onReceive: (event: BroadcastEvent) -> Unit
    ) {
        checkInitialization()

        CoroutineScope(Dispatchers.Main.immediate).launch {
            // Collection starts each time the owner reaches minState and is cancelled when it
            // drops below it. Because replay is 0, events sent in between never reach onReceive.
            lifecycleOwner.lifecycle.repeatOnLifecycle(minState) {
                eventFlow.collect { event ->
                    if(event.action == action) {
                        onReceive(event)
                    }
                }
            }
        }
        LogCatUtils.d("BroadcastUtils", "注册生命周期感知的广播接收器：${action}, 最小状态：$minState")
    }


    // --- 注册全局接收器（无生命周期绑定）---
    /**
     * 注册一个全局的广播接收器，不绑定任何生命周期
     */
    @Suppress("unused")
    fun registerGlobalReceiver(
        action: String,
        onReceive: (event: BroadcastEvent) -> Unit,
    ) :Job{
        checkInitialization()
        // Not tied to any lifecycle; collection continues until the returned Job is cancelled.
        val job1 = CoroutineScope(Dispatchers.Main).launch {
            eventFlow.collect { event ->
                if (event.action == action) {
                    onReceive(event)
                }
            }
        }
        LogCatUtils.d("BroadcastUtils", "注册全局广播接收器：$action")
        return job1
    }

    // --- 发送粘性广播 ---
    /**
     * 发送粘性广播
     *
     * 注意：由于使用 SharedFlow 实现，粘性广播与普通广播行为一致
     */
    @Suppress("unused")
    suspend fun sendStickyBroadcast(action: String, data: Map<String, Any?>? = null) {
        // Since the flow has replay 0, a receiver registered after this call does not get the
        // event, just as with sendBroadcast.
        sendBroadcast(action, data)
    }

    /**
     * 取消全局广播接收器
     */
    @Suppress("unused")
    fun unregisterReceiver(job: Job) {
        // Cancelling the Job from registerGlobalReceiver ends its collect loop, so onReceive is no
        // longer called.
        job.cancel()
        LogCatUtils.d("BroadcastUtils", "取消全局广播接收器")
    }

    /**
     * 清理所有消息
     *
     * 注意：由于使用 SharedFlow 实现，此方法不做清理，只输出警告日志
     */
    @Suppress("unused")
    suspend fun clearAllMessages() {
        // Takes the same mutex as sendBroadcast, so it waits while a send holds the lock, then
        // only logs a warning.
        mutex.withLock {
            LogCatUtils.w("BroadcastUtils", "clearAllMessages 暂不支持，建议使用其他方式管理状态")
        }
    }
}
