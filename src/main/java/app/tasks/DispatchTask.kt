/*
 * Runs one of several deferred callbacks. Each task holds an integer kind and three untyped
 * references. run() casts those references to the types that kind expects and forwards them to a
 * static or instance method. No state is kept between runs, so a task can be posted to any
 * executor or handler. The caller must pair each kind with arguments of matching types, because a
 * mismatch only surfaces as a ClassCastException when run() executes.
 */
package app.tasks

import android.content.Context
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.media3.common.Format
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.media3.exoplayer.video.VideoRendererEventListener

import cn.veldelor.lib_base.utils.PaginationHelper

import com.aliyun.emas.apm.crash.b1
import com.aliyun.emas.apm.performance.d
import com.aliyun.emas.apm.performance.o_2
import com.aliyun.emas.apm.performance.q
import com.anythink.core.common.m.d.f_2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.czhj.sdk.common.Database.SQLiteBuider
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.sigmob.sdk.base.models.rtb.BidResponse
import com.sigmob.sdk.base.network.e
import com.sigmob.sdk.base.views.c

import java.io.File
import java.net.HttpURLConnection
import java.util.concurrent.Callable
import java.util.concurrent.Executor

/**
 * 按 kind 把保存的目标与参数分派到对应的回调方法。
 */
class DispatchTask(
    val kind: Int,
    val target: Any?,
    val first: Any?,
    val second: Any?,
) : Runnable {
    /**
     * Every branch uses unchecked casts. Non-null casts, such as those in kinds 0 and 8, throw on
     * a null value. Nullable casts pass null straight through to the callee.
     */
    override fun run() {
        // Kinds without their own branch, such as 1 to 6 or any negative value, fall to the else
        // branch and are treated as a database insert call. An unexpected kind is therefore not
        // rejected.
        when (kind) {
            0 -> (target as com.smartdigimkt.v4.b).a(first as SharedPreferences.OnSharedPreferenceChangeListener?, second as String?)
            7 -> PaginationHelper.handlePostedView(target as PaginationHelper?, first as BaseQuickAdapter<*, *>?, second as View?)
            // 挂载调试按钮（按 tag 判断是否已添加）
            8 -> {
                val parent = target as ViewGroup
                val button = first as TextView
                val params = second as FrameLayout.LayoutParams
                // findViewWithTag searches the parent and all its descendants, so a repeated task
                // for the same parent adds nothing once a view with this tag exists. This guard
                // only prevents duplicates if the button itself carries that tag.
                if (parent.findViewWithTag<View>("kdct_tracker_debug_btn") == null) {
                    try {
                        // addView throws IllegalStateException when the button already has a
                        // parent. That exception, and any other one, is swallowed and leaves the
                        // view tree unchanged.
                        parent.addView(button, params)
                    } catch (ignored: Exception) {
                        // 忽略添加失败
                    }
                }
            }
            9 -> {
                b1.c(
                    target as Callable<*>?,
                    first as Executor?,
                    second as TaskCompletionSource<Any?>?,
                )
            }

            10 -> q.c(target as q?, first as d?, second as o_2?)
            11 -> com.anythink.core.common.m.d.a.d.a(
                target as com.anythink.core.common.m.d.a.d?, first as f_2?, second as f_2.a_2?,
            )
            12 ->
                e.i(target as e.a_2?, first as Exception?, second as File?)
            // The String is stored in second but passed before first here. This matches the
            // secondary constructor, which puts its text argument into second.
            13 ->
                e.f(target as e?, second as String?, first as e.b?)
            14 ->
                c.a(target as c?, first as Bitmap?, second as String?)
            // The argument order is again swapped: second is passed ahead of first. So for kinds
            // 13 and 15, the argument order differs from the storage order.
            15 ->
                com.sigmob.sdk.mraid.a_2.c(target as com.sigmob.sdk.mraid.a_2?, second as String?, first as com.sigmob.sdk.mraid.c?)
            16 ->
                com.sigmob.sdk.nativead.b.b(target as com.sigmob.sdk.nativead.b?, first as BidResponse?, second as Context?)
            17 ->
                (target as com.alibaba.sdk.android.networkmonitor.o_2).b(first as HttpURLConnection?, second as String?)
            else ->
                com.sigmob.sdk.base.db.a_2.c(
                    target as SQLiteDatabase?, first as SQLiteBuider.Insert?, second as com.sigmob.sdk.base.db.a_2.a_3?,
                )
        }
    }

    // 字符串参数存入 second
    constructor(target: Any?, text: String?, first: Any?, kind: Int) : this(kind, target, first, text)
}
