/*
 * Converts between fen and yuan by a factor of 100, rounding yuan to the nearest fen; an
 * unparsable yuan string yields 0.
 */
package cn.veldelor.lib_base.utils

import kotlin.math.round

object MoneyUtils {
    fun fenToYuanString(fen: Long): String = "%.2f".format(fen / 100.0)
    fun yuanToFen(yuan: Double): Int = round(yuan * 100).toInt()
    fun yuanToFen(yuan: String): Int = try { round(yuan.toDouble() * 100).toInt() } catch (e: NumberFormatException) { 0 }
    fun fenToYuan(fen: Int): Double = fen / 100.0
}
