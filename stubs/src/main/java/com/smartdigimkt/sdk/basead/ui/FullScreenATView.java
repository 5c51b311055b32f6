// Stand-in for the TopOn China SDK's obfuscated internal com.smartdigimkt.sdk.basead.ui.FullScreenATView (called by name from the app's dispatchers).
package com.smartdigimkt.sdk.basead.ui;

import com.smartdigimkt.l3.d;

public class FullScreenATView {
    public void a(d value) {}
}
