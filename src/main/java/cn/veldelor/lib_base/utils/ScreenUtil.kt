/*
 * Reads the system display metrics on each access, so the values follow rotation.
 */
package cn.veldelor.lib_base.utils

import android.content.res.Resources

/** Size of the whole display in pixels. */
object ScreenUtil {
    val screenWidth: Int
        get() = Resources.getSystem().displayMetrics.widthPixels

    val screenHeight: Int
        get() = Resources.getSystem().displayMetrics.heightPixels

    /**
     * Renamed on the JVM, because the screenWidth getter already compiles to getScreenWidth().
     */
    @JvmName("currentScreenWidth")
    fun getScreenWidth(): Int = screenWidth
}
