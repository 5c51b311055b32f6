// Stand-in for the Sigmob ad SDK's obfuscated internal com.sigmob.sdk.manager.e (called by name from the app's dispatchers).
package com.sigmob.sdk.manager;

import com.sigmob.sdk.base.models.BaseAdUnit;

public final class e {
    private e() {}

    public static void b(String key, BaseAdUnit adUnit, String value, Object extra) {}
}
