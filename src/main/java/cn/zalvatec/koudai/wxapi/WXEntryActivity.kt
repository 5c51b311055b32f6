/*
 * Receives WeChat SDK callbacks. onCreate and onNewIntent pass each incoming intent to the IWXAPI,
 * which calls back onResp on this activity. Auth responses are wrapped as a WeChatLoginResult and
 * given to WeChatLoginManager. Business-view responses have their extMsg JSON parsed into a
 * TransferResultResponse and handed to WeChatPayManager as a WeChatPayResult. The activity
 * finishes after every response, whatever its type.
 */
package cn.zalvatec.koudai.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import cn.zalvatec.koudai.WeChatLoginManager
import cn.zalvatec.koudai.WeChatLoginResult
import cn.zalvatec.koudai.WeChatPayManager
import cn.zalvatec.koudai.WeChatPayResult
import cn.zalvatec.koudai.main.beans.TransferResultResponse

import com.google.gson.Gson
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    var wxApi: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        wxApi?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Storing the new intent keeps getIntent in step with the callback now being handled.
        setIntent(intent)
        wxApi?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        when (resp?.type) {
            ConstantsAPI.COMMAND_SENDAUTH -> {
                // The safe cast gives null code and state if the response is of another class,
                // while errCode and errStr still come from the base response.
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
            ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW -> {
                val payResp = resp as WXOpenBusinessView.Resp
                val result = payResp.extMsg
                val bean = Gson().fromJson(result, TransferResultResponse::class.java)
                val result2 = WeChatPayResult(bean.errorCode(), payResp.errStr)
                WeChatPayManager.getInstance(this, "YOUR_WECHAT_APP_ID").handlePayResult(result2)
                finish()
            }
            else -> {
              // Unrecognised response types also close the activity, so it never stays open after
              // a callback.
              finish()
            }
        }
    }

}
