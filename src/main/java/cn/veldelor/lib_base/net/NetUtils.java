/*
 * Static helpers that share no state, so each result depends only on its arguments and on what the
 * called code returns. They build log text for AssetInfoObserver.log or SigmobLog.e, make
 * RelativeLayout params with rules, convert dimensions, concatenate strings and builders, and fill
 * small maps, lists, JSON arrays and SparseArrays. A few simply forward to third-party classes.
 */
package cn.veldelor.lib_base.net;

import android.content.Context;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.vendor.core.core.core.core.AssetInfoObserver;
import com.anythink.core.common.d.s;
import com.anythink.core.common.inner.ui.thirdparty.ThirdPartyBannerATView;
import com.anythink.core.common.v.p;
import com.czhj.sdk.logger.SigmobLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetUtils {
    /**
     * append(Object) goes through String.valueOf, so a null map is logged as the text null; a null
     * prefix throws NullPointerException from the StringBuilder constructor.
     */
    public static void logWithMap(String prefix, Map map) {
        AssetInfoObserver.log(new StringBuilder(prefix).append(map).toString());
    }

    /**
     * The caller's builder is changed in place, and a null message appends the text null.
     */
    public static void logErrorMessage(Throwable error, StringBuilder builder) {
        builder.append(error.getMessage());
        SigmobLog.e(builder.toString());
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Both rules are anchorless verbs; passing the same verb twice just sets it again.
     */
    public static RelativeLayout.LayoutParams layoutParamsWithRules(int width, int height, int firstRule, int secondRule) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(firstRule);
        params.addRule(secondRule);
        return params;
    }

    /**
     * Converts the value from the given TypedValue unit to pixels, e.g. COMPLEX_UNIT_DIP with 8 on
     * a density 2.0 screen gives 16.0.
     */
    public static float applyDimension(Context context, int unit, float value) {
        return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }

    /**
     * Integer.hashCode returns the value itself, so value 5, addend 31 and multiplier 17 give
     * (5+31)*17 = 612; overflow wraps silently.
     */
    public static int hashStepInt(int value, int addend, int multiplier) {
        return (Integer.hashCode(value) + addend) * multiplier;
    }

    /**
     * String.valueOf turns null into the four-character text null, so a null text gives 4 + addend
     * instead of throwing.
     */
    public static int lengthPlus(String text, int addend) {
        return String.valueOf(text).length() + addend;
    }

    /**
     * Boolean.hashCode is 1231 for true and 1237 for false, so true with addend 0 and multiplier
     * 31 gives 38161.
     */
    public static int hashStepBoolean(boolean value, int addend, int multiplier) {
        return (Boolean.hashCode(value) + addend) * multiplier;
    }

    /**
     * Uses the int that p.a returns for the view's context, name and type as the child id;
     * findViewById returns null when nothing matches.
     */
    public static View findViewByIdentifier(ThirdPartyBannerATView view, String name, String type) {
        return view.findViewById(p.a(view.getContext(), name, type));
    }

    public static RelativeLayout.LayoutParams layoutParamsWithRule(int width, int height, int rule) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(rule);
        return params;
    }

    /**
     * Unlike the two helpers above, this sets one verb relative to an anchor view id, such as
     * RelativeLayout.BELOW with a sibling's id.
     */
    public static RelativeLayout.LayoutParams layoutParamsWithAnchor(int width, int height, int verb, int anchor) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(verb, anchor);
        return params;
    }

    public static com.anythink.core.e.b resolveCurrent(com.anythink.core.e.d source) {
        return source.b(s.b().p());
    }

    public static com.anythink.core.e.d obtainCurrent() {
        return com.anythink.core.e.d.a(s.b().g());
    }

    /**
     * Logs one number but returns another, boxed, so a caller can do both in a single expression.
     */
    public static Integer logAndReturn(int logged, int result, String prefix) {
        AssetInfoObserver.log(new StringBuilder(prefix).append(logged).toString());
        return result;
    }

    public static Object lookupObject(String key) {
        return com.baidu.mobads.sdk.internal.c.a().a(key).a();
    }

    /**
     * capacity only presizes the builder: a longer result still grows it, and null parts append
     * the text null.
     */
    public static String concatWithCapacity(int capacity, String first, String second, String third, String fourth) {
        return new StringBuilder(capacity).append(first).append(second).append(third).append(fourth).toString();
    }

    public static String concatLong(long value, String suffix) {
        return value + suffix;
    }

    public static String wrapLong(long value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix).toString();
    }

    public static String appendExceptionMessage(Exception error, StringBuilder builder) {
        builder.append(error.getMessage());
        return builder.toString();
    }

    public static String prefixBuilder(String prefix, StringBuilder builder) {
        // The cast selects append(Object), which copies the builder's current text; the passed
        // builder itself is not changed.
        return new StringBuilder(prefix).append((Object) builder).toString();
    }

    /**
     * Mutates the caller's builder; replace clamps end to the length, and a negative start, a
     * start past the length or a start above end throws StringIndexOutOfBoundsException. E.g.
     * abcdef, 1, 3, X and ';' give aXdef;.
     */
    public static String replaceAndAppend(StringBuilder builder, int start, int end, String replacement, char suffix) {
        return builder.replace(start, end, replacement).append(suffix).toString();
    }

    public static String appendLongAndChar(StringBuilder builder, long value, char suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * With equal keys the second put wins, leaving a single entry.
     */
    public static HashMap mapOfTwo(String firstKey, String firstValue, String secondKey, String secondValue) {
        HashMap map = new HashMap<>();
        map.put(firstKey, firstValue);
        map.put(secondKey, secondValue);
        return map;
    }

    /**
     * Each call returns a new empty list whose methods lock on the wrapper; iterating over it
     * still needs the caller to hold that lock.
     */
    public static List register() {
        return Collections.synchronizedList(new ArrayList<>());
    }

    /**
     * put returns the same object, so the filled object itself is appended to the array; the new
     * object returned is for the caller's next entry.
     */
    public static JSONObject putAndStartNew(JSONObject object, String key, String value, JSONArray array) throws JSONException {
        array.put(object.put(key, value));
        return new JSONObject();
    }

    /**
     * The parameter order interleaves values and keys, but firstValue still goes under firstKey
     * and secondValue under secondKey; with equal keys the second value replaces the first.
     */
    public static void putTwoInts(int firstValue, SparseArray array, int firstKey, int secondValue, int secondKey) {
        array.put(firstKey, firstValue);
        array.put(secondKey, secondValue);
    }

    public static void putIntAndClass(int value, SparseArray array, int valueKey, int classKey, Class type) {
        array.put(valueKey, value);
        array.put(classKey, type);
    }

    /**
     * Appends the remainder of the length, e.g. divisor 3 and text hello append 2; a zero divisor
     * throws ArithmeticException.
     */
    public static void appendLengthMod(int divisor, StringBuilder builder, String text) {
        builder.append(text.length() % divisor);
    }

    public static void logBoolean(String prefix, Boolean value) {
        AssetInfoObserver.log(new StringBuilder(prefix).append(value).toString());
    }

    public static void logString(String prefix, String value) {
        AssetInfoObserver.log(new StringBuilder(prefix).append(value).toString());
    }
}
