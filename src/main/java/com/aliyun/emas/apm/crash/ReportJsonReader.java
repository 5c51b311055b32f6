// Stands for the crash SDK's ReportJsonReader.
package com.aliyun.emas.apm.crash;

import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonToken;

import com.aliyun.emas.apm.crash.internal.model.CrashAnalysisReport;
import com.aliyun.emas.apm.crash.internal.model.CrashAnalysisReport.Session.Event;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads report values back from JSON. A value is read into its model builder: each JSON key "x" goes to the
 * builder's setX (lists, nested values and Base64 bytes included).
 */
final class ReportJsonReader {
    /**
     * Matches the shape of the static parse methods below, so each can serve as a method reference
     * for this type.
     */
    interface JsonValueParser {
        Object parse(JsonReader jsonReader) throws IOException;
    }

    private ReportJsonReader() {
    }

    static Object parseCustomAttribute(JsonReader r) throws IOException {
        return read(r, CrashAnalysisReport.CustomAttribute.class);
    }

    static Object parseFile(JsonReader r) throws IOException {
        return read(r, CrashAnalysisReport.FilesPayload.File.class);
    }

    static Object parseThread(JsonReader r) throws IOException {
        return read(r, Event.Application.Execution.Thread.class);
    }

    static Object parseFrame(JsonReader r) throws IOException {
        return read(r, Event.Application.Execution.Thread.Frame.class);
    }

    /**
     * Reads into the same model class as parseBuildIdMapping.
     */
    static Object parseBinaryImage(JsonReader r) throws IOException {
        return read(r, CrashAnalysisReport.ApplicationExitInfo.BuildIdMappingForArch.class);
    }

    static Object parseEvent(JsonReader r) throws IOException {
        return read(r, Event.class);
    }

    static Object parseBuildIdMapping(JsonReader r) throws IOException {
        return read(r, CrashAnalysisReport.ApplicationExitInfo.BuildIdMappingForArch.class);
    }

    static Object parseProcessDetails(JsonReader r) throws IOException {
        return read(r, Event.Application.ProcessDetails.class);
    }

    /** A log entry is one recorded lifecycle step: a controller. */
    static Object parseLogEntry(JsonReader r) throws IOException {
        return read(r, Event.Application.Controller.class);
    }

    static Object parseLagFrame(JsonReader r) throws IOException {
        return read(r, Event.Application.Execution.LagPayload.Stack.class);
    }

    private static Object read(JsonReader r, Class<?> model) throws IOException {
        try {
            // A top-level value that is not an object fails the cast, and that error, like
            // reflection and JSON errors, comes out as an IOException naming the model.
            return decode(model, (JSONObject) readValue(r));
        } catch (ReflectiveOperationException | JSONException | ClassCastException e) {
            throw new IOException("Cannot read " + model.getSimpleName(), e);
        }
    }

    /**
     * Turns one value from the streaming reader into an org.json tree, recursing into objects and
     * arrays, so decode can work on a whole object at once.
     */
    private static Object readValue(JsonReader r) throws IOException, JSONException {
        JsonToken token = r.peek();
        switch (token) {
            case BEGIN_OBJECT:
                JSONObject o = new JSONObject();
                r.beginObject();
                while (r.hasNext()) o.put(r.nextName(), readValue(r));
                r.endObject();
                return o;
            case BEGIN_ARRAY:
                JSONArray a = new JSONArray();
                r.beginArray();
                while (r.hasNext()) a.put(readValue(r));
                r.endArray();
                return a;
            case BOOLEAN:
                return r.nextBoolean();
            case NUMBER:
                String n = r.nextString();
                // The number is taken as text and typed by its form: "12" becomes Long 12, "1.5"
                // or "1e3" a Double; a whole number beyond long range makes Long.parseLong throw
                // NumberFormatException.
                return n.contains(".") || n.contains("e") || n.contains("E") ? (Object) Double.parseDouble(n) : (Object) Long.parseLong(n);
            case NULL:
                r.nextNull();
                // JSON null is kept as JSONObject.NULL so that decode's isNull check skips that
                // key.
                return JSONObject.NULL;
            default:
                return r.nextString();
        }
    }

    static Object decode(Class<?> model, JSONObject json) throws ReflectiveOperationException, JSONException {
        // The model must have a public static builder() and its builder a build(); setters are
        // looked up on builder()'s declared return type.
        Method builderOf = model.getMethod("builder");
        Object builder = builderOf.invoke(null);
        Class<?> builderType = builderOf.getReturnType();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (json.isNull(key)) continue;
            // Key "processName" maps to "setProcessName"; keys with no matching one-argument
            // setter are ignored.
            String name = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
            for (Method m : builderType.getMethods()) {
                // The first public one-argument method with that name is used, and getMethods
                // gives no fixed order, so with overloads which one runs is not fixed.
                if (m.getName().equals(name) && m.getParameterCount() == 1) {
                    m.invoke(builder, convert(m.getGenericParameterTypes()[0], json.get(key)));
                    break;
                }
            }
        }
        return builderType.getMethod("build").invoke(builder);
    }

    private static Object convert(Type type, Object value) throws ReflectiveOperationException, JSONException {
        // A generic parameter such as a list is read from a JSON array, each element converted
        // with the first type argument, recursively.
        if (type instanceof ParameterizedType) {
            Type element = ((ParameterizedType) type).getActualTypeArguments()[0];
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(convert(element, array.get(i)));
            return list;
        }
        Class<?> c = (Class<?>) type;
        // Any JSON value becomes its text for a String target, so the number 5 becomes "5".
        if (c == String.class) return value.toString();
        // Byte fields are held as Base64 text without line breaks and decoded back to bytes.
        if (c == byte[].class) return Base64.decode(value.toString(), Base64.NO_WRAP);
        // Numbers are narrowed to the setter's type, so a Double 2.0 becomes int 2.
        if (c == int.class || c == Integer.class) return ((Number) value).intValue();
        if (c == long.class || c == Long.class) return ((Number) value).longValue();
        if (c == double.class || c == Double.class) return ((Number) value).doubleValue();
        if (c == boolean.class || c == Boolean.class) return value;
        // Any other type is taken as a nested model and decoded from its JSON object through its
        // own builder.
        return decode(c, (JSONObject) value);
    }
}
