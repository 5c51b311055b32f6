/*
 * Holds the two text parts of a countdown line: a prefix and a value.
 */
package cn.zalvatec.koudai.main.ui.cash.section

data class ListenFloatCountdownLines(
    val prefix: String,
    val value: String
)
