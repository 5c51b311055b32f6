/*
 * Entry point for WeChat login. It builds an IWXAPI registered under the app id and sends an
 * authorization request from login. The result that comes back is passed to
 * WeChatLoginCallbackManager, where callers register their callback before calling login.
 */
package cn.zalvatec.koudai

import android.content.Context
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信登录管理器（单例）
 */
class WeChatLoginManager private constructor(context: Context, private val appId: String) {

    companion object {
        private const val TAG = "WeChatLoginManager"
        @Volatile
        private var instance: WeChatLoginManager? = null

        /**
         * 获取实例
         */
        fun getInstance(context: Context, appId: String): WeChatLoginManager {
            // Double-checked locking: only the first call's context and appId build the instance;
            // later calls get that instance whatever appId they pass.
            return instance ?: synchronized(this) {
                instance ?: WeChatLoginManager(context.applicationContext, appId).also {
                    instance = it
                }
            }
        }
    }

    private var wxApi: IWXAPI? = null

    init {
        // 初始化微信API
        initWXAPI(context)
    }

    private fun initWXAPI(context: Context) {
        wxApi = WXAPIFactory.createWXAPI(context, appId, true)
        wxApi?.registerApp(appId)
    }

    /**
     * 获取微信API实例
     */
    fun getWXAPI(): IWXAPI? {
        return wxApi
    }

    /**
     * 处理登录结果
     */
    fun handleLoginResult(result: WeChatLoginResult) {
        WeChatLoginCallbackManager.handleLoginResult(result)
    }

    /**
     * 检查微信是否安装
     */
    fun isWXAppInstalled(): Boolean {
        return wxApi?.isWXAppInstalled == true
    }

    /**
     * 发起微信登录
     */
    fun login(scope: String = "snsapi_userinfo", state: String = "wechat_login"): Boolean {
        // Returns false without sending anything when WeChat is not installed.
        if (!isWXAppInstalled()) {
            return false
        }

        val req = SendAuth.Req().apply {
            this.scope = scope
            this.state = state
        }

        // Also false when wxApi is null. True only means the request was sent; the outcome arrives
        // later through handleLoginResult.
        val result = wxApi?.sendReq(req) ?: false
        return result
    }
}
