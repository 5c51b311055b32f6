// Stand-in for the APM network monitor's obfuscated internal com.alibaba.sdk.android.networkmonitor.o_2 (called by
// name from the app's dispatchers with a connection and header strings); what it records is not shown.
package com.alibaba.sdk.android.networkmonitor;

import java.net.HttpURLConnection;

public class o_2 {
    public void a(HttpURLConnection connection, String first, String second) {}

    public void b(HttpURLConnection connection, String headers) {}
}
