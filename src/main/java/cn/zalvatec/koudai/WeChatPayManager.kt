/*
 * Starts WeChat business views, such as a merchant transfer, and routes their results to the pay
 * callbacks. pay checks that WeChat is installed and supported, then builds a WXOpenBusinessView
 * request. On a successful send, it makes the given callback the only one in
 * WeChatPayCallbackManager. handlePayResult later forwards the returned result there. The
 * companion also lets a page add or remove its own callback directly.
 */
package cn.zalvatec.koudai

import android.content.Context
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付管理器（单例）
 */
class WeChatPayManager private constructor(context: Context) {

    companion object {
        private const val TAG = "WeChatPayManager"
        @Volatile
        private var instance: WeChatPayManager? = null

        /**
         * 获取实例
         */
        fun getInstance(context: Context, appId:String): WeChatPayManager {
            // Only the first call's context and appId build the instance; appId values from later
            // calls are ignored.
            return instance ?: synchronized(this) {
                instance ?: WeChatPayManager(context.applicationContext,appId).also {
                    instance = it
                }
            }
        }

        /** A page that waits for a withdrawal's transfer result (while it is resumed). */
        fun registerWithdrawCallback(callback: WeChatPayCallback) = WeChatPayCallbackManager.registerCallback(callback)

        /**
         * Removes only this callback. A successful pay also clears every callback added through
         * registerWithdrawCallback, because it empties the whole list.
         */
        fun unregisterWithdrawCallback(callback: WeChatPayCallback) = WeChatPayCallbackManager.unregisterCallback(callback)
    }

    private var wxApi: IWXAPI? = null
    private var appId: String = ""
        /**
         * The primary constructor's init block runs before this body. So initWXAPI runs once
         * before appId is assigned and again after, and the second wxApi replaces the first.
         */
        private constructor(context: Context, appId: String): this(context) {
        this.appId = appId
        initWXAPI(context)
    }

    init {
        // 初始化微信API
        initWXAPI(context)
    }

    private fun initWXAPI(context: Context) {
        // 使用微信官方SDK初始化API
        wxApi = WXAPIFactory.createWXAPI(context, appId, true)
        wxApi?.registerApp(appId)
    }

    /**
     * 处理支付结果
     */
    fun handlePayResult(result: WeChatPayResult) {
        WeChatPayCallbackManager.handlePayResult(result)
    }

    /**
     * 检查微信是否安装
     */
    fun isWXAppInstalled(): Boolean {
        return wxApi?.isWXAppInstalled == true
    }

    /**
     * 检查微信支付是否支持
     */
    fun isWXAppSupportAPI(): Boolean {
        val supportApi = wxApi?.wxAppSupportAPI!!
        return supportApi >= 671100211
    }

    /**
     * 调起微信商家转账或其他业务视图
     * @param payInfo 支付信息
     * @param callback 支付结果回调
     */
    fun pay(payInfo: WeChatPayInfo, callback: WeChatPayCallback) {
        // 检查微信是否安装
        if (!isWXAppInstalled()) {
            callback.onError(WeChatPayError.NOT_INSTALLED, "未安装微信")
            return
        }
        // 检查微信支付是否支持
        if (!isWXAppSupportAPI()) {
            callback.onError(WeChatPayError.NOT_SUPPORTED, "微信版本不支持")
            return
        }

        var result: Boolean  = false
        // Merchant-transfer branch, taken only when both mchId and packageValue are non-empty.
        // Each value is form URL-encoded, so an mchId of "a b" enters the query as mchId=a+b.
        if (payInfo.mchId.isNotEmpty() && payInfo.packageValue.isNotEmpty()) {
            var  encodeMchId = java.net.URLEncoder.encode(payInfo.mchId, "UTF-8")
            var  encodePackageValue = java.net.URLEncoder.encode(payInfo.packageValue, "UTF-8")
            var  encodeAppId = java.net.URLEncoder.encode(payInfo.appId, "UTF-8")
            var  query = "mchId=" + encodeMchId +
                    "&appId=" + encodeAppId +
                    "&package=" + encodePackageValue

            val req = WXOpenBusinessView.Req().apply {
                this.businessType = "requestMerchantTransfer"
                this.query = query
            }
            // A null wxApi counts as a failed send.
            result = wxApi?.sendReq(req) ?: false
        } else {
            val req = WXOpenBusinessView.Req().apply {
                this@WeChatPayManager.appId = payInfo.appId
                this.businessType = payInfo.businessType
                this.query = payInfo.query
            }
            // 发送请求
            result = wxApi?.sendReq(req) ?: false
        }

        if (!result) {
            callback.onError(WeChatPayError.SEND_FAILED, "调起支付失败")
            return
        }
        // 表示成功
        WeChatPayCallbackManager.clearCallbacks()
        // Clearing first leaves this callback as the only receiver of the next result. On a failed
        // send, nothing is registered and the error is reported at once instead.
        WeChatPayCallbackManager.registerCallback(callback)
    }

}
