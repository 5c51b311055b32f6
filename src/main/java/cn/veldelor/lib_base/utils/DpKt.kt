/*
 * Converts between dp and px using the display density of ContextUtil.requireContext(), and adds
 * small helpers that pick between values by a Boolean or by nullness. Int and Float dp conversions
 * all end in Float.dpF; px-to-dp divides by density.
 */
package cn.veldelor.lib_base.utils

import android.util.TypedValue

/**
 * Truncates toward zero: at density 1.5, 3.dp() gives 4.5, then 4.
 */
fun Int.dp(): Int = dpF().toInt();

/**
 * Without a distinct JVM name this function and Int.dp() would both compile to a static dp(int)
 * and clash.
 */
@JvmName("dpOf")
fun dp(value: Int): Int = value.dp()

fun Int.dpF(): Float = toFloat().dpF()

/**
 * Adding 0.5 before truncation rounds non-negative results: at density 3, 10px gives 3.33 + 0.5,
 * then 3.
 */
fun Int.pxToDp(): Int = (pxToDpF() + 0.5f).toInt()

fun Int.pxToDpF(): Float {
    val scale: Float = ContextUtil.requireContext().resources.displayMetrics.density
    return (this.toFloat() / scale.toFloat())
}
fun Float.pxToDp(): Int {
    return (this.pxToDpF() + 0.5f).toInt()
}
fun Float.pxToDpF(): Float {
    val scale: Float = ContextUtil.requireContext().resources.displayMetrics.density
    return (this / scale)
}
fun Float.dp(): Int {
    return  this.dpF().toInt();
}
/**
 * TypedValue.applyDimension with COMPLEX_UNIT_DIP multiplies by displayMetrics.density.
 */
fun Float.dpF(): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, this,
        ContextUtil.requireContext().resources.displayMetrics
    )
}
/**
 * Returns null when false, for chaining with ?:.
 */
fun <T> Boolean.then (trueValue:T):T?{
    return if(this) trueValue else null
}

fun <T> Boolean.`if`(trueValue: T, falseValue: T): T = if (this) trueValue else falseValue
/**
 * Only the chosen lambda runs.
 */
fun <T> Boolean.`if`(trueValue: () -> T, falseValue: () -> T): T = if (this) trueValue() else falseValue()
fun <T> Boolean.then (trueValue:T,falseValue:T):T{
    return if(this) trueValue else falseValue
}

fun <T> Boolean.then (trueValue:()->T,falseValue:()->T):T{
    return if(this) trueValue() else falseValue()
}

/**
 * The receiver is kept when condition is true.
 */
fun <T> T.`if`(condition: Boolean, other: T):T{
   return if(condition) this else other
}
fun <T> T.`if`(condition: Boolean, other: () -> T):T{
    return if(condition) this else other()
}
fun Boolean.`if`(trueAction: () -> Unit, falseAction: () -> Unit = {}) {
    if (this) trueAction() else falseAction()
}
fun <T> T?.ifNotNull(action: (T) -> Unit) {
    if (this != null) action(this)
}
fun <T> T?.ifNull(action: () -> Unit) {
    if (this == null) action()
}
fun <T> T?.orElse(defaultValue: T): T = this ?: defaultValue
fun <T> T?.orElse(defaultValue: () -> T): T = this ?: defaultValue()
