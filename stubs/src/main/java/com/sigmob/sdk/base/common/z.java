// Stand-in for the Sigmob ad SDK's obfuscated internal com.sigmob.sdk.base.common.z (called by name from the app's dispatchers).
package com.sigmob.sdk.base.common;

public class z {}
