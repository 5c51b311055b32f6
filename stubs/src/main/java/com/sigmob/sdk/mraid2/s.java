// Stand-in for the Sigmob ad SDK's obfuscated internal com.sigmob.sdk.mraid2.s (called by name from the app's dispatchers).
package com.sigmob.sdk.mraid2;

import com.sigmob.sdk.base.models.BaseAdUnit;
import com.sigmob.sdk.base.models.ClickCommon;

import org.json.JSONObject;

public final class s {
    private s() {}

    public static void q(BaseAdUnit adUnit, ClickCommon click, JSONObject args, Object extra) {}
}
