// Stand-in for the TopOn/Taku SDK's obfuscated internal com.anythink.core.e.b (called by name from the app's dispatchers).
package com.anythink.core.e;

public class b {}
