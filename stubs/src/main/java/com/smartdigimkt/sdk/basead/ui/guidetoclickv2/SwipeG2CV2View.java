// Stand-in for the TopOn China SDK's obfuscated internal com.smartdigimkt.sdk.basead.ui.guidetoclickv2.SwipeG2CV2View (called by name from the app's dispatchers).
package com.smartdigimkt.sdk.basead.ui.guidetoclickv2;

public class SwipeG2CV2View {
    public void b() {}
}
