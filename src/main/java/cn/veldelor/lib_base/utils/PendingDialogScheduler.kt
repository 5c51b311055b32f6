/*
 * Delays showing a DialogFragment, keyed by tag, until a usable FragmentActivity is in front.
 * enqueue replaces any earlier entry for the tag and posts a timed runnable on the main looper.
 * When that runnable runs, fire tries showOn against the current activity; if that fails, it
 * registers a resume listener that retries on later resumes. The pending map is the shared state:
 * an entry stays there until a show succeeds or cancel removes it, and cancel also drops the
 * entry's timer and listener.
 */
package cn.veldelor.lib_base.utils

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import cn.veldelor.lib_base.ui.ActivityLifecycleCallback
import cn.veldelor.lib_base.ui.AppLifecycleManager
import java.util.concurrent.ConcurrentHashMap

/**
 * 全局 Dialog 调度器。按 tag 维护一份待展示的 DialogFragment 队列。
 *
 * 设计要点：
 * - 单实例 tag 模式：同一时刻每个 tag 至多保留一个待展示项，重复 [enqueue] 会取消旧项
 *   并使用最新一次请求。
 * - 延迟展示：入队后延迟 delayMs 尝试在当前 Activity 上展示。
 * - 生命周期：
 *   - 当前 Activity 可用时立即展示；否则注册监听，等到下一次 Activity Resume 再展示
 *   - 展示成功后从队列移除并取消生命周期监听
 */
object PendingDialogScheduler {

    /** 金币 toast 的默认延迟（毫秒）。 */
    const val GOLD_COIN_TOAST_DISMISS_MS: Long = 1500L

    /**
     * Runnables are posted to the main looper, so fire runs on the UI thread when the timer
     * expires.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds one entry per tag; fire and the resume listener both check this map before showing
     * anything.
     */
    private val pending = ConcurrentHashMap<String, Entry>()

    data class Entry(
        val tag: String,
        /** 展示用的 Fragment 工厂。 */
        val factory: (FragmentActivity) -> DialogFragment,
        /** 延迟到期后发起展示的任务。 */
        val timeoutRunnable: Runnable,
        /** 等待展示时注册的生命周期监听，展示成功或取消时解绑。 */
        var resumeListener: ActivityLifecycleCallback? = null
    )

    /**
     * 把一份待展示项压入单实例槽位。同 [tag] 的旧项会被覆盖（先取消旧项、再覆盖）。
     *
     * @param tag 待展示项的唯一标识；同一时刻只保留一个。
     * @param delayMs 自入队起延迟多久尝试展示。
     * @param factory 展示时调用，创建要展示的 [DialogFragment]。
     */
    fun enqueue(
        tag: String,
        delayMs: Long = GOLD_COIN_TOAST_DISMISS_MS,
        factory: (FragmentActivity) -> DialogFragment
    ) {
        // 同 tag 重复入队时先取消旧 timeout 与生命周期监听，覆盖新 entry。
        cancel(tag)
        val timeoutRunnable = Runnable {
            // 延迟到期后尝试展示
            fire(tag)
        }
        pending[tag] = Entry(tag, factory, timeoutRunnable)
        // The entry is stored before posting, so the runnable finds it unless cancel removes it
        // first.
        mainHandler.postDelayed(timeoutRunnable, delayMs)
    }

    /** 主动取消某个 tag。 */
    fun cancel(tag: String) {
        val entry = pending.remove(tag) ?: return
        mainHandler.removeCallbacks(entry.timeoutRunnable)
        entry.resumeListener?.let {
            AppLifecycleManager.getInstance().unregisterActivityLifecycleCallback(it)
        }
    }

    /**
     * 真正执行展示：
     * - 当前 Activity 可用并成功 show → 从队列移除并解绑监听；
     * - 否则注册一次 [ActivityLifecycleCallback]，在下一次 Activity Resume 时再尝试展示。
     */
    private fun fire(tag: String) {
        // A tag removed by cancel or by a successful show ends here without doing anything.
        val entry = pending[tag] ?: return
        val current = AppLifecycleManager.getInstance().getCurrentActivity()
        val fa = current as? FragmentActivity
        if (fa != null && !fa.isFinishing && !fa.isDestroyed) {
            if (showOn(fa, entry)) {
                pending.remove(tag)
                entry.resumeListener?.let {
                    AppLifecycleManager.getInstance().unregisterActivityLifecycleCallback(it)
                }
                return
            }
        }
        // 当前 Activity 不可用或展示失败，注册监听等待下次 Resume。
        if (entry.resumeListener == null) {
            val listener = object : ActivityLifecycleCallback {
                override fun onActivityResumed(activity: Activity) {
                    val fa = activity as? FragmentActivity ?: return
                    // The tag is looked up again rather than using the captured entry, so a
                    // removed entry is skipped.
                    val current = pending[tag] ?: return
                    if (fa.isFinishing || fa.isDestroyed) return
                    if (showOn(fa, current)) {
                        pending.remove(tag)
                        AppLifecycleManager.getInstance().unregisterActivityLifecycleCallback(this)
                    }
                }
            }
            entry.resumeListener = listener
            AppLifecycleManager.getInstance().registerActivityLifecycleCallback(listener)
        }
    }

    private fun showOn(fa: FragmentActivity, entry: Entry): Boolean {
        return try {
            val fm = fa.supportFragmentManager
            // DialogFragment.show commits a transaction, which throws once state is saved;
            // returning false defers the show to a later resume.
            if (fm.isStateSaved || fm.isDestroyed) return false
            // A fragment already attached under this tag counts as shown, so the factory is not
            // invoked a second time.
            if (fm.findFragmentByTag(entry.tag) != null) return true
            val dialog = entry.factory(fa)
            dialog.show(fm, entry.tag)
            true
        } catch (e: Exception) {
            // Any exception from the factory or show is logged and treated as a failed attempt,
            // leaving the entry pending.
            LogCatUtils.e("PendingDialogScheduler", "show failed for tag=${entry.tag}: ${e.message}", e)
            false
        }
    }
}
