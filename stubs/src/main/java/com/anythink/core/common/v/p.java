// Stand-in for the TopOn/Taku SDK's obfuscated resource-id lookup com.anythink.core.common.v.p.
package com.anythink.core.common.v;

import android.content.Context;

public final class p {
    private p() {}

    public static int a(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
