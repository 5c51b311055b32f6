// Stand-in for the Pangle/CSJ SDK's obfuscated global holder (renamed to com.lorradex.qa.s): the context and the download settings read by reflection.
package com.lorradex.qa;

import android.content.Context;

import org.json.JSONObject;

public final class s {
    public static Context v;
    private static final JSONObject DOWNLOAD_SETTINGS = new JSONObject();

    private s() {}

    public static JSONObject gh() { return DOWNLOAD_SETTINGS; }
}
