// Stand-in for the Sigmob ad SDK's obfuscated internal com.sigmob.sdk.manager.b (called by name from the app's dispatchers).
package com.sigmob.sdk.manager;

import com.sigmob.sdk.base.models.BaseAdUnit;

import java.util.List;

public class b {
    public static void c(b target, List<?> list, BaseAdUnit adUnit, Object extra) {}
}
