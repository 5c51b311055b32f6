// Stand-in for the TopOn China SDK's obfuscated internal com.smartdigimkt.z2.a_2 (called by name from the app's dispatchers).
package com.smartdigimkt.z2;

import android.webkit.WebView;

public class a_2 {
    public void b(WebView webView, String url, String value) {}
}
