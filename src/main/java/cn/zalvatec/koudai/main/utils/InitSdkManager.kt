package cn.zalvatec.koudai.main.utils

import cn.veldelor.lib_ad.PangleAdManager
import cn.veldelor.lib_ad.TakuAdManager
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.SharedPreferencesUtil

/**
 * 第三方 SDK 初始化（用户同意隐私政策之后）。
 */
object InitSdkManager {
    private const val PANGLE_APP_ID = "YOUR_PANGLE_APP_ID"
    private const val TAKU_APP_ID = "YOUR_TAKU_APP_ID"
    private const val TAKU_APP_KEY = "YOUR_TAKU_APP_KEY"

    /** Starts the ad SDKs again, e.g. when a load found them not ready; nothing before consent. */
    fun reinitAdSdk() {
        val context = ContextUtil.getContext() ?: return
        if (!SharedPreferencesUtil.getBoolean("user_agreement_accepted", false)) return
        PangleAdManager.getInstance(context).init(PANGLE_APP_ID)
        TakuAdManager.getInstance(context).init(TAKU_APP_ID, TAKU_APP_KEY)
    }
}
