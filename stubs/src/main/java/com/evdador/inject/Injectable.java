// Stand-in for the injection marker of the ad SDK's renamed action chain (com.evdador; no public artifact).
package com.evdador.inject;

public @interface Injectable {}
