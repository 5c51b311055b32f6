// Stand-in for the Sigmob ad SDK's obfuscated internal com.sigmob.sdk.base.o_2 (called by name from the app's dispatchers).
package com.sigmob.sdk.base;

public class o_2 {
    public static void e(o_2 target) {}
}
