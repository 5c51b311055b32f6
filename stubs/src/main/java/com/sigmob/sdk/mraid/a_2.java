// Stand-in for the Sigmob ad SDK's obfuscated internal com.sigmob.sdk.mraid.a_2 (called by name from the app's dispatchers).
package com.sigmob.sdk.mraid;

public class a_2 {
    public static void c(a_2 target, String value, c callback) {}
}
