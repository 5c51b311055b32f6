// Stand-in for the Sigmob ad SDK's obfuscated internal com.sigmob.sdk.base.network.e (called by name from the app's dispatchers).
package com.sigmob.sdk.base.network;

import java.io.File;

public class e {
    public static void i(a_2 callback, Exception error, File file) {}

    public static void f(e target, String url, b callback) {}

    public static void h(e target, String url, String body, a_2 callback) {}

    public static void e(e target, String url, String body, b callback) {}

    public interface a_2 {}

    public interface b {}
}
