// Stand-in for the TopOn/Taku SDK's obfuscated internal com.anythink.core.common.m.d.a.d (called by name from the app's dispatchers).
package com.anythink.core.common.m.d.a;

import com.anythink.core.common.m.d.f_2;

public class d {
    public static void a(d target, f_2 first, f_2.a_2 second) {}
}
