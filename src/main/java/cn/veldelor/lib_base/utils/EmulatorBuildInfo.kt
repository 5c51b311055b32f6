/*
 * Carries build fields for EmulatorDetector.isEmulator, so callers can supply values instead of
 * Build.
 */
package cn.veldelor.lib_base.utils

internal data class EmulatorBuildInfo(
    val fingerprint: String,
    val model: String,
    val manufacturer: String,
    val brand: String,
    val device: String,
    val product: String,
    val hardware: String,
    val supportedAbis: List<String>
)
