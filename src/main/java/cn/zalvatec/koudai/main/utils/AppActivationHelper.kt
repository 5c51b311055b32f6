/*
 * Reports app activation to the backend. activate skips when the stored install time equals the
 * package's firstInstallTime. Otherwise it calls MeRepository.init on an IO scope that is tied to
 * no lifecycle. buildInitRequest gathers the device and version fields for that report.
 */
package cn.zalvatec.koudai.main.utils

import android.content.Context
import android.os.Build
import cn.veldelor.lib_base.utils.DeviceInfoUtil
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.SystemUtil
import cn.zalvatec.koudai.main.ui.me.api.MeRepository
import cn.zalvatec.koudai.main.ui.me.model.AppInitRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 应用激活上报：每次安装向后台上报一次（api/app/init）。
 * MeRepository.init 上报成功后记下本次安装时间。
 */
object AppActivationHelper {
    private const val KEY_LAST_INSTALL_TIME = "app_activation_last_install_time"

    /**
     * firstInstallTime changes after an uninstall and reinstall, and that change makes activate
     * report again.
     */
    private fun installTime(context: Context): Long =
        context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime

    fun buildInitRequest(context: Context): AppInitRequest {
        val installTime = installTime(context)
        // isFirstInstall is true only while no install time is stored; a report after a reinstall
        // carries false.
        return AppInitRequest(
            oaid = DeviceInfoUtil.getOAID(),
            appVersion = SystemUtil.getAppVersion(context),
            appVersionCode = SystemUtil.getAppVersionCode(context),
            osVersion = Build.VERSION.RELEASE,
            brand = Build.BRAND,
            model = Build.MODEL,
            installTime = installTime,
            isFirstInstall = SharedPreferencesUtil.getLong(KEY_LAST_INSTALL_TIME, 0L) == 0L,
        )
    }

    /** 本次安装尚未上报成功时上报。 */
    fun activate(context: Context) {
        if (SharedPreferencesUtil.getLong(KEY_LAST_INSTALL_TIME, 0L) == installTime(context)) return
        CoroutineScope(Dispatchers.IO).launch { MeRepository().init() }
    }
}
