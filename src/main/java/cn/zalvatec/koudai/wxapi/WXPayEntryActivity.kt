/*
 * Receives WeChat SDK callbacks in the same way as WXEntryActivity: each intent from onCreate or
 * onNewIntent goes to IWXAPI.handleIntent, which calls onResp. Pay responses become a
 * WeChatPayResult carrying the SDK's errCode and errStr for WeChatPayManager. Auth responses
 * become a WeChatLoginResult for WeChatLoginManager.
 */
package cn.zalvatec.koudai.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import cn.zalvatec.koudai.WeChatLoginManager
import cn.zalvatec.koudai.WeChatLoginResult
import cn.zalvatec.koudai.WeChatPayManager
import cn.zalvatec.koudai.WeChatPayResult

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付回调入口。
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    var wxApi: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        wxApi?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        wxApi?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        // 不处理微信请求。
    }

    override fun onResp(resp: BaseResp?) {
        // Only pay and auth responses finish the activity; any other type returns without closing
        // it.
        when (resp?.type) {
            ConstantsAPI.COMMAND_PAY_BY_WX -> {
                val result = WeChatPayResult(errCode = resp.errCode, errStr = resp.errStr)
                WeChatPayManager.getInstance(this, "YOUR_WECHAT_APP_ID").handlePayResult(result)
                finish()
            }
            ConstantsAPI.COMMAND_SENDAUTH -> {
                // A response that is not a SendAuth.Resp yields null code and state, but its error
                // fields are still forwarded.
                val authResp = resp as? SendAuth.Resp
                val result = WeChatLoginResult(
                    code = authResp?.code,
                    state = authResp?.state,
                    errCode = resp.errCode,
                    errStr = resp.errStr
                )
                WeChatLoginManager.getInstance(this, "YOUR_WECHAT_APP_ID").handleLoginResult(result)
                finish()
            }
            else -> Unit
        }
    }
}
