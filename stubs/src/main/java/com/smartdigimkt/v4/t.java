// Stand-in for the TopOn China SDK's obfuscated internal com.smartdigimkt.v4.t (called by name from the app's dispatchers).
package com.smartdigimkt.v4;

public class t {
    public void a(Runnable task) { task.run(); }
}
