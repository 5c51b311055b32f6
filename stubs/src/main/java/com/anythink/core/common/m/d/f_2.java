// Stand-in for the TopOn/Taku SDK's obfuscated internal com.anythink.core.common.m.d.f_2 (called by name from the app's dispatchers).
package com.anythink.core.common.m.d;

public class f_2 {
    public static class a_2 {}
}
