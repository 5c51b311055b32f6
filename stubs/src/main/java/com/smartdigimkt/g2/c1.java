// Stand-in for the TopOn China SDK's obfuscated internal com.smartdigimkt.g2.c1 (called by name from the app's dispatchers).
package com.smartdigimkt.g2;

public class c1 {
    public void a() {}
}
