/*
 * Initialises the TopOn SDK through ATSDK with the app id and key. isTakuReady turns true once
 * that call returns without throwing and is never reset.
 */
package cn.veldelor.lib_ad

import android.content.Context
import com.anythink.core.api.ATSDK

/**
 * Taku（TopOn）SDK 初始化。
 */
class TakuAdManager private constructor(private val context: Context) {

    @Volatile
    var isTakuReady = false
        private set

    fun init(appId: String, appKey: String) {
        ATSDK.init(context, appId, appKey)
        isTakuReady = true
    }

    companion object {
        @Volatile
        private var instance: TakuAdManager? = null

        fun getInstance(context: Context): TakuAdManager = instance ?: synchronized(this) {
            instance ?: TakuAdManager(context.applicationContext).also { instance = it }
        }
    }
}
