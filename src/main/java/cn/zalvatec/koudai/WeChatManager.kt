/*
 * Creates and registers its own IWXAPI, then makes sure the login and pay singletons exist, built
 * from the same context and appId. A sub-manager that already exists keeps the appId it was first
 * created with, because getInstance returns the existing instance.
 */
package cn.zalvatec.koudai

import android.content.Context
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WeChatManager private constructor(
    context: Context,
    appId: String
) {
    companion object {
        @Volatile
        private var instance: WeChatManager? = null

        fun getInstance(context: Context, appId: String): WeChatManager {
            return instance ?: synchronized(this) {
                instance ?: WeChatManager(context.applicationContext, appId).also {
                    instance = it
                }
            }
        }
    }

    val wxApi: IWXAPI = WXAPIFactory.createWXAPI(context, appId, true).also {
        it.registerApp(appId)
    }

    init {
        // 初始化子管理器
        WeChatLoginManager.getInstance(context, appId)
        WeChatPayManager.getInstance(context, appId)
    }
}
