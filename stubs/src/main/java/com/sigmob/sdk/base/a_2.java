// Stand-in for the Sigmob ad SDK's obfuscated internal com.sigmob.sdk.base.a_2 (called by name from the app's dispatchers).
package com.sigmob.sdk.base;

public class a_2 {}
