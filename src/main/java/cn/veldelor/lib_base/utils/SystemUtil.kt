/*
 * Gathers device, app, network and clipboard facts for the rest of the app through one stateless
 * Kotlin object, mostly by querying Android system services, PackageManager and Build fields. Most
 * lookups catch exceptions and hand back a fixed default or a readable message instead of
 * throwing, so callers get a value even when a permission is missing. Several device identifiers
 * are built by hashing strings into UUID halves, or by falling back from telephony IDs to Wi-Fi
 * and then Build data. The only shared state is two constant values used for carrier naming, and
 * exitApp ends the process, so nothing runs after it.
 */
package cn.veldelor.lib_base.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import java.net.NetworkInterface
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

object SystemUtil {

    /**
     * Returned by getProvidersName for a null context, a denied permission, an empty operator code
     * or a code that PROVIDER_MAP does not list.
     */
    private val DEFAULT_PROVIDER_NAME = "未知"

    /**
     * Keyed by the exact string TelephonyManager.simOperator returns, so a code with extra or
     * missing digits falls through to DEFAULT_PROVIDER_NAME.
     */
    private val PROVIDER_MAP = HashMap<String, String>().apply {
        put("46015", "中国广电")
        put("46011", "中国电信")
        put("46003", "中国电信")
        put("46005", "中国电信")
        put("46000", "中国移动")
        put("46002", "中国移动")
        put("46004", "中国移动")
        put("46007", "中国移动")
        put("46008", "中国移动")
        put("46001", "中国联通")
        put("46006", "中国联通")
        put("46009", "中国联通")
        put("46020", "中国铁通")
    }

    /**
     * Hashes this package's first signing signature with MD5 and writes each digest byte as two
     * lowercase hex digits, giving 32 characters. If any step throws, it returns whatever was
     * appended so far, normally an empty string.
     */
    fun getMD5(context: Context): String {
        var sb: StringBuffer = StringBuffer();
        try {
            var signs: Array<Signature> = context.getPackageManager()
                .getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES
                ).signatures
            var md5: MessageDigest = MessageDigest.getInstance("MD5")
            md5.reset()
            md5.update(signs[0].toByteArray())
            var byteArray: ByteArray = md5.digest()

            for (b in byteArray) {
                // Masking with 0xFF turns a negative byte such as -1 into 255 before formatting;
                // without it toHexString would print ffffffff.
                val hexString: String = Integer.toHexString(0xFF and b.toInt())
                // A byte of 0x0A prints as "a" and is padded to "0a", so every byte takes exactly
                // two characters.
                if (hexString.length == 1) {
                    sb.append("0")
                }
                sb.append(hexString)
            }
            LogCatUtils.e("getMD5", sb.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return sb.toString()
    }

    /***
     * 获取版本号
     * 如果错误 默认返回 1
     * **/
    fun getAppVersionCode(context: Context): Int {
        // Stays 1 when the package lookup throws.
        var code = 1
        try {
            code =
                context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: Exception) {
            LogCatUtils.d("WXDeviceInfoModule::getClientVersion::获取app版本异常")

        }
        return code
    }




    /**
     * 获取当前APP版本名称
     *
     * @param mContext 上下文对象
     * @return 版本名称
     */
    fun getAppVersion(mContext: Context): String {
        // "1.0" is kept only when the lookup throws NameNotFoundException; other exceptions
        // propagate to the caller.
        var versionName = "1.0"
        try {
            val packageInfo = mContext.packageManager.getPackageInfo(mContext.packageName, 0)
            versionName = packageInfo.versionName
            val versionCode = packageInfo.versionCode
            LogCatUtils.d("AppVersion", "Version Name: $versionName")
            LogCatUtils.d("AppVersion", "Version Code: $versionCode")
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionName
    }

    /**
     * 获取包名
     *
     * @param context 上下文对象
     * @return 包名
     */
    fun getPackageName(context: Context): String {
        return context.packageName!!
    }

    /**
     *
     * 版本名称
     */
    fun getVerName(context: Context): String {
        var verName = ""
        try {
            verName = context.packageManager.getPackageInfo(
                context.packageName,
                0
            ).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return verName
    }

    /**
     * 退出App,并杀死进程
     */
    fun exitApp(activity: Activity) {
        // Finishing the task's activities comes first, then killProcess ends the process, so
        // control never returns to the caller.
        finishAllActivities(activity)
        killProcess()
    }


    /**
     * Launches another installed app by package name; nothing happens when the name is null or the
     * package has no launch intent.
     */
    fun openAppByPacketName(context: Context, packageName: String?, params: String?) {
        if (packageName == null) {
            return
        }
        val intent: Intent? = context.packageManager.getLaunchIntentForPackage(packageName)
        intent?.let {
            // NEW_TASK lets the launch start from a non-Activity context such as the application
            // context.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            it.addCategory(Intent.CATEGORY_LAUNCHER)
            // The "params" extra is added only when the value is non-null and non-empty, so
            // receivers must treat it as optional.
            if (!TextUtils.isEmpty(params)) {
                intent.putExtra("params", params)
            }
            context.startActivity(it)
        }
    }
    private fun finishAllActivities(activity: Activity) {
        activity.finishAffinity()
    }

    /**
     * Below Android Q this returns the telephony device ID; from Q on it returns the settings
     * value stored under the ANDROID_ID key. Any exception, such as a missing permission, is
     * logged and yields an empty string, which getDeviceUniqueID reads as "try the next source".
     */
    @SuppressLint("MissingPermission")
    fun getIMEI(context: Context): String {
        var strDeviceID = ""
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            strDeviceID = if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                tm.deviceId ?: ""
            }else{
                Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) ?: "";
            }
        }
        catch (e: java.lang.Exception) {
            LogCatUtils.d("获取IMEI异常:" + e.message)
        }
        return strDeviceID
    }

    /**
     * 获取SIM卡的序列号
     *
     * @param context
     * @return
     */
    @SuppressLint("MissingPermission")
    fun getSimSerialNumber(context: Context): String {
        var simSerialNumber = ""
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // A null serial becomes an empty string, so the caller's emptiness check covers both
            // cases.
            simSerialNumber = tm.simSerialNumber ?: ""
        } catch (e: Exception) {
            LogCatUtils.d("获取SIM卡的序列号异常:" + e.message)
        }
        return simSerialNumber
    }

    /**
     * * 获取唯一标识,通过这些字段来拼接，如果都没有，就返回固定值,也就意味这返回唯一标识码相同
     */
    @SuppressLint("MissingPermission")
    fun getDeviceUniqueID(context: Context): String {
        // 获取IMEI
        val imei = getIMEI(context)
        // Sources are tried in order: getIMEI, the SIM serial, the Wi-Fi MAC, then a Build-derived
        // string. The first non-empty one wins, so the kind of ID returned can differ between
        // devices.
        if (!TextUtils.isEmpty(imei)) {
            return imei
        }
        // 获取SIM卡序列号
        val simSerialNumber = getSimSerialNumber(context)
        if (!TextUtils.isEmpty(simSerialNumber)) {
            return simSerialNumber
        }
        // 获取MAC地址
        val wifiMan =
            context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInf = wifiMan.connectionInfo
        // A null MAC becomes an empty string so the check below moves on to the Build fallback.
        val macAddress = wifiInf.macAddress ?: ""
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress
        }

        // 如果这些都获取不到，返回由设备信息拼接的固定值
        var m_szDevIDShort = "35" + Build.BOARD.length % 10 + Build.BRAND.length % 10 +
                Build.CPU_ABI.length % 10 + Build.DEVICE.length % 10 +
                Build.DISPLAY.length % 10 + Build.HOST.length % 10 +
                Build.ID.length % 10 + Build.MANUFACTURER.length % 10 +
                Build.MODEL.length % 10 + Build.PRODUCT.length % 10 +
                Build.TAGS.length % 10 + Build.TYPE.length % 10 +
                Build.USER.length % 10 // 13 位
        // % binds tighter than +, and String + Int appends, so the result is "35" followed by one
        // digit per Build field, namely its length mod 10 (a MODEL of length 12 adds 2). Devices
        // whose fields share these lengths get the same value.
        return m_szDevIDShort
    }

    /**
     * Builds a UUID whose high 64 bits are the hash of the same Build-length string as above and
     * whose low 64 bits are the hash of the hardware serial; each Int hash is sign-extended to
     * Long. If reading the serial throws, a fixed low half is used, so the result then depends
     * only on the Build lengths.
     */
    @SuppressLint("MissingPermission")
    fun getDeviceUniqueID(): String {

        // 由设备信息拼接，再结合序列号生成UUID
        var m_szDevIDShort = "35" + Build.BOARD.length % 10 + Build.BRAND.length % 10 +
                Build.CPU_ABI.length % 10 + Build.DEVICE.length % 10 +
                Build.DISPLAY.length % 10 + Build.HOST.length % 10 +
                Build.ID.length % 10 + Build.MANUFACTURER.length % 10 +
                Build.MODEL.length % 10 + Build.PRODUCT.length % 10 +
                Build.TAGS.length % 10 + Build.TYPE.length % 10 +
                Build.USER.length % 10 // 13 位
        try {
            // Build.getSerial() is used from Android O on; older versions read the Build.SERIAL
            // field.
            val serial = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                Build.getSerial()
            }else Build.SERIAL
            return UUID(m_szDevIDShort.hashCode().toLong(), serial.hashCode().toLong()).toString()
        } catch (e: java.lang.Exception) {
            LogCatUtils.d("获取IMEI异常:" + e.message)
            return UUID(
                m_szDevIDShort.hashCode().toLong(),
                -905839116L
            ).toString()
        }
    }
    /**
     * 获取系统版本
     *
     * @return “Android” + Build.VERSION.RELEASE
     */
    fun getSystemVersion(): String {
        return "Android " + Build.VERSION.RELEASE
    }

    /**
     * 获取Android系统版本
     *
     * @return Build.VERSION.RELEASE
     */
    fun getDeviceAndroidVersion(): String {
        return Build.VERSION.RELEASE
    }

    /**
     * 获取系统SDK版本号
     *
     * @return Build.VERSION.SDK_INT
     */
    fun getDeviceSDK(): Int {
        return Build.VERSION.SDK_INT
    }

    /**
     * 获取硬件名称
     *
     * @return Build.DEVICE
     */
    fun getDeviceDevice(): String {
        return Build.DEVICE
    }

    /**
     * 获取硬件序列号
     *
     * @return Build.SERIAL
     */
    fun getDeviceSerial(): String {
        return Build.SERIAL
    }

    /**
     * 获取设备名
     *
     * @return Build.PRODUCT
     */
    fun getDeviceProduct(): String {
        return Build.PRODUCT
    }

    /**
     * 获取设备的主板名
     *
     * @return Build.BOARD
     */
    fun getDeviceBoard(): String {
        return Build.BOARD
    }

    /**
     * 获得设备默认语言
     *
     * @return Locale.getDefault().language
     */
    fun getDeviceDefaultLanguage(): String {
        return Locale.getDefault().language
    }

    /**
     * 获取主机名
     *
     * @return Build.HOST
     */
    fun getDeviceHost(): String {
        return Build.HOST
    }

    /**
     * 获取描述build的标签
     *
     * @return Build.ID
     */
    fun getDeviceId(): String {
        return Build.ID
    }

    /**
     * 获取硬件制造商
     *
     * @return Build.MANUFACTURER
     */
    fun getDeviceManufacturer(): String {
        return Build.MANUFACTURER
    }

    /**
     * 获取设备信息标识
     *
     * @return Build.FINGERPRINT
     */
    fun getDeviceFubgerprint(): String {
        return Build.FINGERPRINT
    }

    /**
     * 获取设备显示的版本包(在系统设置中显示为版本号)和ID一样
     *
     * @return Build.DISPLAY
     */
    fun getDeviceDisplay(): String {
        return Build.DISPLAY
    }

    /**
     * 获取设备的用户名
     *
     * @return Build.USER
     */
    fun getDeviceUser(): String {
        return Build.USER
    }

    /**
     * 获取手机的型号 设备名称
     *
     * @return Build.MODEL
     */
    fun getSystemModel(): String {
        return Build.MODEL
    }

    /**
     * 获取手持设备的制造商
     *
     * @return Build.BRAND
     */
    fun getDeviceBrand(): String {
        return Build.BRAND
    }

    /**
     * 获取一个非常长的串与此内部版本中的硬件配置
     *
     * @return Build.HARDWARE
     */
    fun getDeviceHardware(): String {
        return Build.HARDWARE
    }

    /**
     * 获取生产手机的制造商
     *
     * @return Build.MANUFACTURER
     */
    fun getMANUFACTURER(): String {
        return Build.MANUFACTURER
    }

    /**
     * 获取系统语言列表
     *
     * @return Locale.getAvailableLocales()
     */
    fun getSystemLanguageList(): Array<Locale> {
        return Locale.getAvailableLocales()
    }

    /**
     * 获取系统当前语言
     *
     * @return Locale.getDefault().getLanguage()
     */
    fun getSystemLanguage(): String {
        return Locale.getDefault().language
    }

    /**
     * 获取粘贴板中的文本
     */
    fun getTextFromClipboard(context: Context): String? {
        var text: String? = null
        val clipboard =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = clipboard.primaryClip
        // Only the first item of the primary clip is read; with no clip or an empty one the result
        // is null.
        if (clip != null && clip.itemCount > 0) {
            text = clip.getItemAt(0).text.toString()
            return text
        }
        return text
    }

    fun copyToClipboard(context: Context, text: String) {
        val clip = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Replaces the current primary clip; "label" is the description attached to the clip data,
        // not part of the copied text.
        clip.setPrimaryClip(ClipData.newPlainText("label", text))
    }

    /**
     * 获取局部的IP地址
     *
     */
    private fun getMobileIPAddress(): String {
        // Walks every network interface in enumeration order and returns the first IPv4 address
        // that is not loopback, from whichever interface lists one first; IPv6 addresses are
        // skipped. An exception or an empty scan returns an English message string, not null.
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val ni = interfaces.nextElement()
                val inetAddresses = ni.inetAddresses
                while (inetAddresses.hasMoreElements()) {
                    val inetAddress = inetAddresses.nextElement()
                    if (!inetAddress.isLoopbackAddress) {
                        if (inetAddress is java.net.Inet4Address) {
                            return inetAddress.getHostAddress()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return "Failed to get mobile IP address"
        }
        return "No mobile IP address found"
    }

    /**
     * WifiManager reports the address as an Int; 0 means no address is assigned and is reported as
     * a message string.
     */
    private fun getWiFiIPAddress(context: Context): String {
        val wifiManager =
            context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        if (wifiInfo == null) {
            return "Failed to get WifiInfo"
        }
        val ip = wifiInfo.ipAddress
        if (ip == 0) {
            return "Invalid WiFi IP address"
        }
        return intIP2StringIP(ip)
    }

    // Convert the int IP address to a string
    private fun intIP2StringIP(ip: Int): String {
        return String.format(
            "%d.%d.%d.%d",
            ip and 0xff,
            ip shr 8 and 0xff,
            ip shr 16 and 0xff,
            ip shr 24 and 0xff
        )
    }

    /**
     * 获取上网IP地址
     *
     * @param context
     * @return
     */
    fun getIPAddress(context: Context?): String {
        // Chooses the lookup by the active network's type. Every path returns a String, with
        // failures as English messages, so a caller must inspect the text to tell an address from
        // an error.
        if (context == null) {
            return "Context is null"
        }
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // A network that is present but not yet connected takes the no-connection branch.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
            when (activeNetworkInfo.type) {
                ConnectivityManager.TYPE_MOBILE -> {
                    return getMobileIPAddress() // Get IP address for mobile network
                }

                ConnectivityManager.TYPE_WIFI -> {
                    return getWiFiIPAddress(context) // Get IP address for WiFi network
                }

                else -> {
                    return "Unknown network type" // Fallback for other network types
                }
            }
        } else {
            return "No network connection" // Fallback for no network connection
        }
    }

    /**
     * 获取网络类型的名称
     * @param context
     * @return
     */
    fun getNetTypeName(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the method stops here and returns the no-network text.
        val activeNetInfo = cm.activeNetworkInfo ?: return "无网络"
        if (activeNetInfo.type == ConnectivityManager.TYPE_WIFI) { //WIFI
            return activeNetInfo.typeName
        }
        // For non-Wi-Fi networks the subtype name is cut to at most four characters: "HSDPA" gives
        // "HSDP" and "LTE" stays "LTE".
        if (!TextUtils.isEmpty(activeNetInfo.subtypeName)) {
            if (activeNetInfo.subtypeName.length > 3) {
                return activeNetInfo.subtypeName.substring(0, 4)
            }
            return activeNetInfo.subtypeName.substring(0, activeNetInfo.subtypeName.length)
        }
        return "未知网络"
    }


    /**
     * Width in pixels of the default display, read through a fresh DisplayMetrics filled by the
     * WindowManager.
     */
    fun getScreenWidth(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        return dm.widthPixels
    }

    /**
     * Compares dotted versions part by part as integers and returns -1 when local is older, 1 when
     * newer and 0 when equal. Missing or non-numeric parts count as 0, so "1.0" equals "1" and
     * "1.2" is older than "1.10" because 2 < 10 at the second part.
     */
    fun compareVersion(localVersion: String, remoteVersion: String): Int {
        try {
            val localParts = localVersion.split(".").map { it.toIntOrNull() ?: 0 }
            val remoteParts = remoteVersion.split(".").map { it.toIntOrNull() ?: 0 }
            val maxLength = maxOf(localParts.size, remoteParts.size)
            for (i in 0 until maxLength) {
                val localNum = if (i < localParts.size) localParts[i] else 0
                val remoteNum = if (i < remoteParts.size) remoteParts[i] else 0
                if (localNum < remoteNum) return -1
                if (localNum > remoteNum) return 1
            }
            return 0 // equal versions
        } catch (e: Exception) {
            LogCatUtils.e("MainViewModel", "版本号比较失败: local=$localVersion, remote=$remoteVersion", e)
            // Any exception is reported as equal, the same result as identical versions.
            return 0 // when error occurs, consider equal
        }
    }

    /**
     * 跳转到定位设置页面
     * **/
    fun gotoSetting(context: Context) {
        // No FLAG_ACTIVITY_NEW_TASK is added, so the context passed in is expected to be an
        // Activity.
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        context.startActivity(intent)
    }



    /**
     * Gets getScreenSize最终显示分辨率
     *
     * @return getScreenSize String value
     */
    fun getScreenSize(context: Context): String {
        // The context must be an Activity or this cast throws ClassCastException; the result reads
        // like "1080 x 2340".
        val metrics = (context as Activity).windowManager.defaultDisplay
        val screenSize: String = metrics.width
            .toString() + " x " + metrics.height
        LogCatUtils.d("WXDeviceInfoModule::getScreenSize::获取屏幕尺寸：$screenSize")
        return screenSize
    }

    /**
     * 获取设备名称
     *
     * @param context
     * @return
     */
    fun getEquipmentName(context: Context): String {
        // Without BLUETOOTH_CONNECT granted, this returns "" before the Bluetooth adapter is
        // touched.
        if (ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
            return ""
        }
        //获取蓝牙名称
        return BluetoothAdapter.getDefaultAdapter().name!!
    }

    /**
     * @param context  上下文
     * @return  运营商名称
     */
    fun getProvidersName(context: Context?): String {
        // Resolves a carrier name only when READ_PHONE_STATE is granted, by looking up the SIM
        // operator code in PROVIDER_MAP; every other path gives DEFAULT_PROVIDER_NAME.
        if (context == null){
            return DEFAULT_PROVIDER_NAME
        }
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val permission = PERMISSION_READ_PHONE_STATE
        val isGranted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        if (isGranted){
            val simOperator = telephonyManager.simOperator
            if (simOperator.isNullOrEmpty())return DEFAULT_PROVIDER_NAME
            return PROVIDER_MAP.getOrDefault(simOperator, DEFAULT_PROVIDER_NAME)
        }else{
            return DEFAULT_PROVIDER_NAME
        }

    }

    /**
     * As a const this value is inlined at compile time, so declaring it after getProvidersName,
     * which uses it, makes no difference.
     */
    private const val PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE"

    /**
     * 获取移动数据的连接状态
     *
     * @param context
     * @return
     */
    fun getMobileDataState(context: Context): String {
        // Calls TelephonyManager's getDataEnabled through reflection; any Throwable along the way
        // leaves the default state text in place.
        var mobileDataState = "未知"
        try {
            val telephonyService = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val getMobileDataEnabledMethod = telephonyService.javaClass.getDeclaredMethod("getDataEnabled")
            if (null != getMobileDataEnabledMethod) {
                val mobileDataEnabled =
                    getMobileDataEnabledMethod.invoke(telephonyService) as Boolean
                mobileDataState = if (mobileDataEnabled) "开启" else "关闭"
            }
        } catch (ignored: Throwable) {
        }
        return mobileDataState
    }


    /**
     * Builds a UUID with high bits from the ANDROID_ID hash and low bits from the device-ID hash
     * shifted left 32 and OR'd with the SIM-serial hash. Prefixing with "" turns a null value into
     * the text "null", so hashing never meets null.
     */
    fun getMyUUID(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val tmDevice = "" + tm.deviceId
        val tmSerial = "" + tm.simSerialNumber
        val androidId = "" + Settings.Secure.getString(
            context.getContentResolver(),
            Settings.Secure.ANDROID_ID
        )
        val deviceUuid = UUID(
            (androidId.hashCode()).toLong(),
            tmDevice.hashCode().toLong() shl 32 or tmSerial.hashCode().toLong()
        )
        val uuid = deviceUuid.toString()
        LogCatUtils.d("debug", "uuid=$uuid")
        return uuid
    }

    /***
     * 获取UID
     * ***/
    fun getPackageUid(context: Context, packageName: String): Int {
        // The UID is returned on success; a missing package or any other lookup failure falls
        // through to -1.
        try {
            val applicationInfo = context.packageManager.getApplicationInfo(packageName, 0)
            LogCatUtils.d("getPackageUid:" + applicationInfo.uid)
            return applicationInfo.uid

        } catch (ignored: java.lang.Exception) {
        }
        return -1
    }


    fun timeStampDate(): String {
        val time = System.currentTimeMillis()
        val curDate = Date(time) // 获取当前时间
        // A new SimpleDateFormat is made on each call because instances are not thread-safe; it
        // formats with the default locale and time zone.
        val f = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val curTime = f.format(curDate)
        return curTime
    }

    /**
     * 根据ANDROID_ID生成设备标识，获取不到有效值时使用随机UUID
     */
    fun getDeviceId(context: Context?): String {
        // A null context yields an empty string rather than an ID.
        if (context == null) {
            return ""
        }
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // A usable ANDROID_ID is hashed into both UUID halves, the low half being the hash shifted
        // left 32, so the same ID always gives the same result. An empty ID or the one excluded
        // value gets a random UUID instead, which differs on every call.
        val uuid = if (!TextUtils.isEmpty(androidId) && !TextUtils.equals("9774d56d682e549c", androidId)) {
            UUID(androidId.hashCode().toLong(), androidId.hashCode().toLong() shl 32).toString()
        } else {
            UUID.randomUUID().toString()
        }
        // Removing the hyphens leaves 32 hex characters.
        return uuid.replace("-", "")
    }

    /**
     * 判断是否使用了代理
     *
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    fun isUsingProxy(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Without an active network, no proxy is checked and the result is false.
        val network = cm.activeNetwork ?: return false

        val linkProperties = cm.getDefaultProxy()
        // True only when a default proxy exists with a non-empty host and a port above 0.
        return linkProperties != null &&
                !TextUtils.isEmpty(linkProperties.host) &&
                linkProperties.port > 0
    }

    /**
     * 获取当前连接的wifi的SSID
     */
    fun getCurrentWifiInfo(context: Context): String {
        val wifiManager =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val connectionInfo = wifiManager.connectionInfo
        // Returns the SSID as WifiManager reports it, which may include surrounding quotes, unlike
        // getCurrentSsid.
        return if (connectionInfo != null) connectionInfo.ssid else ""
    }

    fun getCurrentSsid(context: Context): String {
        var ssid: String

        // 获取 WifiManager 实例
        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager

        // 获取当前连接的 WiFi 的信息
        val connectionInfo = wifiManager.connectionInfo
        // When connection info is null, the result is "unknown" rather than an empty string.
        ssid = if (connectionInfo != null) {
            ssid = connectionInfo.ssid

            // 如果名称被引号包围，则去除引号
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                // A quoted name such as "\"Office\"" becomes Office; a name without quotes at both
                // ends is left as it is.
                ssid = ssid.substring(1, ssid.length - 1)
            }

            // 日志记录
            LogCatUtils.d("Current SSID: ", ssid)

            // 返回获取到的 SSID
            ssid
        } else {
            // 如果无法获取连接信息，返回一个默认值或提示
            "unknown" // 返回 unknown 作为 SSID
        }
        return ssid
    }

    /**
     * Kills this process by its PID and then calls System.exit(0); it is reached only through
     * exitApp, after the activities are finished.
     */
    private fun killProcess() {
        Process.killProcess(Process.myPid())
        System.exit(0)
    }

}
