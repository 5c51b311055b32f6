/*
 * Data class holding two runtime flags, compared and copied by value.
 */
package cn.veldelor.lib_base.utils

internal data class EmulatorRuntimeInfo(
    val hasEmulatorArtifact: Boolean,
    val isChromeOs: Boolean,
)
