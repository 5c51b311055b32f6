// Stand-in for the Sigmob ad SDK's obfuscated internal com.sigmob.sdk.mraid.c (called by name from the app's dispatchers).
package com.sigmob.sdk.mraid;

public class c {}
