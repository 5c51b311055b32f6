// Stand-in for the injected-field annotation of the ad SDK's renamed action chain (com.evdador; no public artifact).
package com.evdador.inject;

public @interface InjectParam {
    String scope();
    String key();
}
