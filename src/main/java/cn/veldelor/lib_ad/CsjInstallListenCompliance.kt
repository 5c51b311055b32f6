/*
 * Fetches a JSONObject from a reflected static no-argument method and edits it in place, so the
 * change only matters if the SDK keeps reading that same object. A null result is logged and
 * skipped, and any Throwable is caught and logged as a warning, so callers never see an exception.
 */
package cn.veldelor.lib_ad

import cn.veldelor.lib_base.utils.LogCatUtils

import com.lorradex.qa.s

import org.json.JSONObject

/**
 * 通过反射将穿山甲 SDK 下载配置中的 `enable_app_install_receiver` 置为 0。
 */
object CsjInstallListenCompliance {

    @JvmStatic
    fun disableAppInstallReceiver() {
        try {
            val ctx = s.v
            val cfg = s::class.java.getMethod(
                "gh",
            ).invoke(null) as? JSONObject
            if (cfg != null) {
                cfg.put("enable_app_install_receiver", 0)
                LogCatUtils.i("CsjInstallListen", "已写入 enable_app_install_receiver=0")
            } else {
                LogCatUtils.w("CsjInstallListen", "下载配置 JSON 为空，跳过")
            }
        } catch (t: Throwable) {
            LogCatUtils.w("CsjInstallListen", "关闭 enable_app_install_receiver 失败（类名可能随 SDK 变更）", t)
        }
    }
}
