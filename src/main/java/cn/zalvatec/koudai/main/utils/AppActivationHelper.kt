package cn.zalvatec.koudai.main.utils

import android.content.Context
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import cn.veldelor.lib_base.utils.DeviceInfoUtil
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.zalvatec.koudai.main.ui.me.api.MeRepository
import cn.zalvatec.koudai.main.ui.me.model.AppInitRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 应用激活上报（api/app/init）。The install counts as a first install until an init carrying
 * the same install time has been accepted (MeRepository stores that time).
 */
object AppActivationHelper {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun buildInitRequest(context: Context): AppInitRequest {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return AppInitRequest(
            oaid = DeviceInfoUtil.getOAID(),
            appVersion = info.versionName.orEmpty(),
            appVersionCode = PackageInfoCompat.getLongVersionCode(info).toInt(),
            osVersion = Build.VERSION.RELEASE,
            brand = Build.BRAND,
            model = Build.MODEL,
            installTime = info.firstInstallTime,
            isFirstInstall = SharedPreferencesUtil.getLong("app_activation_last_install_time") != info.firstInstallTime
        )
    }

    /** Reports the activation in the background (with MeRepository's retries). */
    fun activate(context: Context) {
        scope.launch { MeRepository().init() }
    }
}
