/*
 * Pairs a link's display text with the action run when tapped.
 */
package cn.veldelor.lib_base.utils

data class AgreementLinkConfig(
    val text: String,
    val onClick: () -> Unit
)
