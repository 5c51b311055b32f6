/*
 * Decides whether the app runs on an emulator by matching normalized Build fields against marker
 * strings and by probing for known emulator files. The public isEmulator property reads Build and
 * probes the paths once through lazy values, then passes them with a cached system-feature check
 * to the internal isEmulator, which also accepts supplied build info directly. An x86 primary ABI
 * counts as an emulator sign only when the org.chromium.arc feature is absent.
 */
package cn.veldelor.lib_base.utils

import android.os.Build
import java.io.File
import kotlin.LazyThreadSafetyMode

/**
 * 轻量的本地模拟器判定工具。
 */
object EmulatorDetector {
    private const val CHROME_OS_SYSTEM_FEATURE = "org.chromium.arc"

    /**
     * Matched as substrings against every normalized field, so entries are lowercase.
     */
    private val knownEmulatorMarkers = listOf(
        "android_x86",
        "bluestacks",
        "dnplayer",
        "droid4x",
        "genymotion",
        "ldplayer",
        "leidian",
        "memu",
        "microvirt",
        "mumu",
        "nemu",
        "phoenixos",
        "remixos",
        "tencent virtual",
        "ttvm",
        "vbox86"
    )

    /**
     * Any one existing path is enough to report an emulator.
     */
    private val emulatorArtifactPaths = listOf(
        "/dev/qemu_pipe",
        "/dev/goldfish_pipe",
        "/dev/socket/qemud",
        "/sys/qemu_trace",
        "/init.nox.rc",
        "/fstab.nox",
        "/ueventd.nox.rc",
        "/system/bin/nox-prop",
        "/system/bin/androVM-prop",
        "/system/bin/droid4x-prop",
        "/system/bin/microvirt-prop",
        "/system/bin/ttVM-prop",
        "/system/bin/windroyed",
        "/system/lib/libdroid4x.so"
    )

    /**
     * 判断当前设备是否为模拟器。
     */
    val isEmulator: Boolean
        get() = isEmulator(
            cachedBuildInfo,
            EmulatorRuntimeInfo(
                hasEmulatorArtifact = cachedHasEmulatorArtifact,
                isChromeOs = isChromeOs()
            )
        )

    /**
     * PUBLICATION mode lets concurrent first reads each run the file checks, but all callers then
     * see the first stored result.
     */
    private val cachedHasEmulatorArtifact: Boolean by lazy(LazyThreadSafetyMode.PUBLICATION) {
        hasEmulatorArtifact()
    }

    /**
     * Null means not yet known.
     */
    @Volatile
    private var cachedIsChromeOs: Boolean? = null

    private val cachedBuildInfo: EmulatorBuildInfo by lazy(LazyThreadSafetyMode.PUBLICATION) {
        currentBuildInfo()
    }

    private fun currentBuildInfo(): EmulatorBuildInfo {
        return EmulatorBuildInfo(
            fingerprint = Build.FINGERPRINT.orEmpty(),
            model = Build.MODEL.orEmpty(),
            manufacturer = Build.MANUFACTURER.orEmpty(),
            brand = Build.BRAND.orEmpty(),
            device = Build.DEVICE.orEmpty(),
            product = Build.PRODUCT.orEmpty(),
            hardware = Build.HARDWARE.orEmpty(),
            supportedAbis = Build.SUPPORTED_ABIS?.toList().orEmpty()
        )
    }

    /**
     * 通过系统特性判断是否运行在 Chrome OS 上，结果会被缓存。
     */
    private fun isChromeOs(): Boolean {
        cachedIsChromeOs?.let { return it }
        // Returns false without caching when no context exists, so a later call retries.
        val appContext = ContextUtil.getContext() ?: return false
        // An exception from the package manager becomes false, and that false is cached.
        val result = runCatching {
            appContext.packageManager.hasSystemFeature(CHROME_OS_SYSTEM_FEATURE)
        }.getOrDefault(false)
        cachedIsChromeOs = result
        return result
    }

    /**
     * Lowercasing makes every later comparison case-insensitive.
     */
    private fun normalized(value: String): String = value.trim().lowercase()

    /**
     * "nox_x86" and "generic/noxvm" match, while "noxious" does not.
     */
    private fun hasNoxMarker(value: String): Boolean {
        return value == "nox" ||
            value.startsWith("nox_") ||
            value.startsWith("nox-") ||
            value.contains("/nox") ||
            value.contains("noxvm")
    }

    private fun hasBlueStacksShortMarker(value: String): Boolean {
        // Exact or prefixed only: "bst-a" matches, "bstx" does not.
        return value == "bst" || value.startsWith("bst_") || value.startsWith("bst-")
    }

    /**
     * 检查已知的模拟器文件是否存在。
     */
    private fun hasEmulatorArtifact(): Boolean {
        return emulatorArtifactPaths.any { path ->
            runCatching { File(path).exists() }.getOrDefault(false)
        }
    }

    internal fun isEmulator(
        info: EmulatorBuildInfo,
        runtimeInfo: EmulatorRuntimeInfo = EmulatorRuntimeInfo(false, false)
    ): Boolean {
        val fingerprint = normalized(info.fingerprint)
        val model = normalized(info.model)
        val manufacturer = normalized(info.manufacturer)
        val brand = normalized(info.brand)
        val device = normalized(info.device)
        val product = normalized(info.product)
        val hardware = normalized(info.hardware)
        // Blank entries are dropped so firstOrNull sees the first real ABI.
        val supportedAbis = info.supportedAbis.map { normalized(it) }.filter { it.isNotEmpty() }

        // Short-circuits on the first true clause. For example, brand "generic_x86" with device
        // "generic_x86" matches the generic clause, while brand "generic" with device "flame" does
        // not; primary ABI "x86_64" matches only when isChromeOs is false.
        return fingerprint.contains("sdk_gphone") ||
            fingerprint.contains("/emu64") ||
            product.startsWith("sdk_gphone") ||
            product == "google_sdk" ||
            device.startsWith("emu64") ||
            hardware == "ranchu" ||
            hardware == "goldfish" ||
            model.contains("google_sdk") ||
            model.contains("android sdk built for") ||
            model.contains("emulator") ||
            listOf(fingerprint, model, manufacturer, brand, device, product, hardware).any { value ->
                knownEmulatorMarkers.any { marker -> value.contains(marker) }
            } ||
            listOf(fingerprint, model, manufacturer, brand, device, product, hardware).any { value ->
                hasNoxMarker(value) || hasBlueStacksShortMarker(value)
            } ||
            runtimeInfo.hasEmulatorArtifact ||
            (brand.startsWith("generic") && device.startsWith("generic")) ||
            ((supportedAbis.firstOrNull() == "x86" || supportedAbis.firstOrNull() == "x86_64") &&
                !runtimeInfo.isChromeOs)
    }
}
