// Stand-in for the TopOn/Taku SDK's obfuscated internal com.anythink.core.common.d.s (called by name from the app's dispatchers).
package com.anythink.core.common.d;

public final class s {
    private static final s INSTANCE = new s();

    private s() {}

    public static s b() { return INSTANCE; }

    public String g() { return null; }

    public String p() { return null; }
}
