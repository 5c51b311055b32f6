// Stand-in for the TopOn/Taku SDK's obfuscated internal com.anythink.core.common.c.b (called by name from the app's dispatchers).
package com.anythink.core.common.c;

public final class b {
    private b() {}

    public static void c(Runnable task) { task.run(); }
}
