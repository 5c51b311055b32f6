/*
 * Plain function forms that read and write the same stored value.
 */
package cn.veldelor.lib_base.utils

import android.view.View

// Call forms of the View.lastClickTime property (SingleClick.kt); they read and write the same tag.

fun View.getLastClickTime(): Long = lastClickTime

fun View.setLastClickTime(time: Long) {
    lastClickTime = time
}

/**
 * Named apart on the JVM, because the extension getter above also compiles to a static
 * getLastClickTime(View).
 */
@JvmName("lastClickTimeOf")
fun getLastClickTime(view: View): Long = view.lastClickTime

@JvmName("storeLastClickTime")
fun setLastClickTime(view: View, time: Long) {
    view.lastClickTime = time
}
