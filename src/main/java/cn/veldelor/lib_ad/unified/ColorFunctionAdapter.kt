/*
 * Adapts a captured target into a java.util.function.Function and uses mode to choose the call:
 * mode 0 delegates to an AdLambdaDispatcher, modes 1 to 3 call DynamicColor helpers with the
 * argument as a DynamicScheme, and any other mode calls a TemperatureCache helper with an Hct.
 */
package cn.veldelor.lib_ad.unified

import com.google.android.material.color.utilities.DynamicColor
import com.google.android.material.color.utilities.DynamicScheme
import com.google.android.material.color.utilities.Hct
import com.google.android.material.color.utilities.TemperatureCache
import com.google.android.material.color.utilities.TonalPalette
import java.util.concurrent.CopyOnWriteArrayList

class ColorFunctionAdapter(private val target: Any, private val mode: Int) : java.util.function.Function<Any?, Any?> {
    override fun apply(arg: Any?): Any? {
        return when (mode) {
            // This works only when the dispatcher is in mode 0, because its other mode returns a
            // String and this cast then throws ClassCastException.
            0 -> (target as AdLambdaDispatcher).invoke(arg) as CopyOnWriteArrayList<*>
            // The target and argument types must match the mode, or these casts throw
            // ClassCastException.
            1 -> DynamicColor.f(target as TonalPalette, arg as DynamicScheme)
            2 -> DynamicColor.e(target as Hct, arg as DynamicScheme)
            3 -> DynamicColor.c(target as DynamicColor, arg as DynamicScheme)
            else -> TemperatureCache.a(target as TemperatureCache, arg as Hct)
        }
    }
}
