// Stand-in for the Sigmob ad SDK's obfuscated internal com.sigmob.sdk.base.m (called by name from the app's dispatchers).
package com.sigmob.sdk.base;

import com.sigmob.sdk.base.common.z;

public class m {
    public static void a(m target, String key, z value, Object extra) {}
}
