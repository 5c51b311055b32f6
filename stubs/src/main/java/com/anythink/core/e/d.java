// Stand-in for the TopOn/Taku SDK's obfuscated internal com.anythink.core.e.d (called by name from the app's dispatchers).
package com.anythink.core.e;

public class d {
    public static d a(String value) { return new d(); }

    public b b(String value) { return new b(); }
}
