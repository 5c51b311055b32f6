package cn.veldelor.lib_base.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

object AppMarketJumpHelper {

    private const val TAG = "AppMarketJumpHelper"

    /**
     * 跳转到应用商店回调
     */
    interface OnMarketJumpCallback {
        /**
         * 应用商店未安装或跳转失败
         */
        fun onMarketNotInstalled()
    }

    /**
     * 各品牌主商店包名映射
     */
    private val MARKET_PACKAGES = mapOf(
        "huawei" to listOf("com.huawei.appmarket"),
        "honor" to listOf("com.hihonor.appmarket"),
        "xiaomi" to listOf("com.xiaomi.market"),
        "oppo" to listOf("com.heytap.market", "com.oppo.market"),
        "vivo" to listOf("com.bbk.appstore"),
        "samsung" to listOf("com.sec.android.app.samsungapps"),
        "meizu" to listOf("com.meizu.mstore"),
        "lenovo" to listOf("com.lenovo.leos.appstore"),
        "zte" to listOf("zte.com.market")
    )

    /**
     * 跳转到应用所在的应用商店
     * 自动识别设备品牌，优先跳转到设备厂商自带应用商店
     * @param context 上下文
     * @param targetPackage 目标应用包名
     * @param callback 回调
     */
    fun jumpToMarket(context: Context, targetPackage: String, callback: OnMarketJumpCallback) {
        // A "default" result has no entry, so priorityPackages is empty and the search goes
        // straight to the full list.
        val brand = getDeviceBrand()
        val priorityPackages = MARKET_PACKAGES[brand] ?: emptyList()

        // 先尝试跳转到匹配品牌的商店
        for (marketPackage in priorityPackages) {
            if (tryStartMarketIntent(context, targetPackage, marketPackage)) {
                return
            }
        }

        // 匹配商店均未命中，尝试所有商店列表
        for ((_, packages) in MARKET_PACKAGES) {
            for (marketPackage in packages) {
                // Skips packages the first loop already tried. For a key with two packages, both
                // are skipped and the loop continues with the other keys in map order.
                if (marketPackage in priorityPackages) continue
                if (tryStartMarketIntent(context, targetPackage, marketPackage)) {
                    return
                }
            }
        }

        // 尝试不指定包名的通用市场跳转
        if (tryStartMarketIntent(context, targetPackage, null)) {
            return
        }

        callback.onMarketNotInstalled()
    }

    /**
     * 直接跳转到 Google Play
     * @param context 上下文
     * @param targetPackage 目标应用包名
     * @param callback 回调
     */
    fun jumpToGooglePlay(context: Context, targetPackage: String, callback: OnMarketJumpCallback) {
        try {
            val uri = Uri.parse("market://details?id=$targetPackage")
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                setPackage("com.android.vending")
            }
            if (intent.resolveActivity(context.packageManager) != null) {
                // getPackageInfo throws NameNotFoundException when the package is absent, and the
                // catch turns that into the callback, so startActivity runs only when both checks
                // pass.
                context.packageManager.getPackageInfo("com.android.vending", 0)
                context.startActivity(intent)
            } else {
                callback.onMarketNotInstalled()
            }
        } catch (e: Exception) {
            LogCatUtils.e(TAG, "Google Play launch failed", e)
            callback.onMarketNotInstalled()
        }
    }

    /**
     * 获取设备品牌标识
     */
    private fun getDeviceBrand(): String {
        val manufacturer = Build.MANUFACTURER.lowercase()
        val brand = Build.BRAND.lowercase()
        // Branches are checked top to bottom and the first match wins, so a device matching two
        // lines gets the earlier line's key. The last four lines look only at the manufacturer.
        return when {
            manufacturer.contains("huawei") || brand.contains("huawei") -> "huawei"
            manufacturer.contains("honor") || brand.contains("honor") -> "honor"
            manufacturer.contains("xiaomi") || brand.contains("xiaomi") || brand.contains("redmi") -> "xiaomi"
            manufacturer.contains("oppo") || manufacturer.contains("oneplus") || manufacturer.contains("realme")
                || brand.contains("oppo") || brand.contains("oneplus") || brand.contains("realme") -> "oppo"
            manufacturer.contains("vivo") || brand.contains("vivo") || brand.contains("iqoo") -> "vivo"
            manufacturer.contains("samsung") -> "samsung"
            manufacturer.contains("meizu") -> "meizu"
            manufacturer.contains("lenovo") -> "lenovo"
            manufacturer.contains("zte") -> "zte"
            else -> "default"
        }
    }

    /**
     * 检查包名对应的应用是否已安装
     */
    private fun isPackageInstalled(context: Context, packageName: String): Boolean {
        // An empty name returns false without a lookup. Only NameNotFoundException is caught, so
        // other exceptions reach the catch in tryStartMarketIntent.
        if (packageName.isEmpty()) return false
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * 尝试通过指定商店跳转应用详情页
     * @return 是否跳转成功
     */
    private fun tryStartMarketIntent(context: Context, targetPackage: String, marketPackage: String?): Boolean {
        // Returns false when the store is missing, when no activity resolves the intent, or when
        // starting it throws, so jumpToMarket moves on to its next candidate.
        return try {
            // 校验商店应用是否已安装，未安装直接跳过
            if (!marketPackage.isNullOrEmpty()) {
                if (!isPackageInstalled(context, marketPackage)) return false
            }
            val intent = buildMarketIntent(targetPackage, marketPackage)
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
                return true
            }
            false
        } catch (e: Exception) {
            LogCatUtils.e(TAG, "Market launch failed pkg=$marketPackage", e)
            false
        }
    }

    /**
     * 构建跳转应用详情页的 Intent
     * 华为/荣耀使用 appmarket:// scheme，小米使用 mimarket:// scheme，其他使用 market:// scheme
     */
    private fun buildMarketIntent(targetPackage: String, marketPackage: String?): Intent {
        val uri = when (marketPackage) {
            // 华为 / 荣耀：使用 appmarket:// scheme
            "com.huawei.appmarket", "com.hihonor.appmarket" ->
                Uri.parse("appmarket://details?id=$targetPackage")
            // 小米：使用 mimarket:// scheme，并附加 back、ref 参数
            "com.xiaomi.market" ->
                Uri.parse("mimarket://details?id=$targetPackage&back=true&ref=app_store")
            // 其他商店及默认：使用标准 market:// scheme
            else ->
                Uri.parse("market://details?id=$targetPackage")
        }
        return Intent(Intent.ACTION_VIEW, uri).apply {
            // NEW_TASK lets startActivity work when the context passed in is not an Activity, such
            // as an application context.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (!marketPackage.isNullOrEmpty()) {
                setPackage(marketPackage)
            }
        }
    }

}
