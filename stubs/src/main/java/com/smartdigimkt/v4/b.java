// Stand-in for the TopOn China SDK's obfuscated internal com.smartdigimkt.v4.b (called by name from the app's dispatchers).
package com.smartdigimkt.v4;

import android.content.SharedPreferences;

public class b {
    public void a(SharedPreferences.OnSharedPreferenceChangeListener listener, String key) {}

    public void g(String value) {}
}
