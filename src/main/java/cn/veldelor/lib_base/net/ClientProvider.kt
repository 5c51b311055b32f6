/*
 * Holds two unrelated pieces. run() performs the action chosen by kind, and the companion builds
 * an OkHttpClient whose only interceptor repeats calls that fail with IOException. Kind 12 starts
 * the main activity by its class name; any other kind throws IllegalArgumentException.
 */
package cn.veldelor.lib_base.net

import android.content.Intent
import cn.veldelor.lib_base.utils.ContextUtil
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * As a Runnable, an action picked by kind (12: after logout, back to the main screen); its
 * companion hands out plain HTTP clients.
 */
class ClientProvider(private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            12 -> {
                val context = ContextUtil.requireContext()
                // NEW_TASK lets the activity start from a non-Activity context. CLEAR_TOP removes
                // the activities above an existing main activity in its task.
                context.startActivity(
                    Intent().setClassName(context, MAIN_ACTIVITY)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                )
            }
            else -> throw IllegalArgumentException("unknown kind $kind")
        }
    }

    companion object {
        private const val MAIN_ACTIVITY = "cn.zalvatec.koudai.main.ui.MainActivity"

        /** A plain client (no signing) that tries a failed call up to [retryTimes] more times. */
        @JvmStatic
        fun getHttpClient(connectTimeout: Long = 30L, retryTimes: Int = 0): OkHttpClient =
            OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .addInterceptor { chain -> proceedWithRetry(chain, retryTimes) }
                .build()

        /**
         * Each failed try's IOException is dropped. The last try is outside the loop, so its
         * exception reaches the caller: retryTimes 2 allows three calls. An HTTP error answer is
         * returned at once, because only exceptions are retried.
         */
        private fun proceedWithRetry(chain: Interceptor.Chain, retryTimes: Int): Response {
            repeat(retryTimes) {
                try {
                    return chain.proceed(chain.request())
                } catch (_: IOException) {
                }
            }
            return chain.proceed(chain.request())
        }
    }
}
