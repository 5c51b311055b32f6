/*
 * Gson deserializer that turns a JSON value into a String, writing whole numbers without a
 * trailing .0 and passing any other element through asString.
 */
package cn.zalvatec.koudai.main.ui.config.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

internal class MountAdapter : JsonDeserializer<String> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): String {
        return if (json.isJsonPrimitive && json.asJsonPrimitive.isNumber) {
            val d = json.asJsonPrimitive.asDouble
            // Truncates toward zero, so comparing back against d shows whether the number had a
            // fractional part.
            val l = d.toLong()
            if (d == l.toDouble()) l.toString() else d.toString() // 5.0 → "5"，5.5 → "5.5"
        } else {
            json.asString
        }
    }
}
