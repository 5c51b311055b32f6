// Stand-in for the TopOn China SDK's obfuscated internal com.smartdigimkt.l3.d (called by name from the app's dispatchers).
package com.smartdigimkt.l3;

public class d {}
