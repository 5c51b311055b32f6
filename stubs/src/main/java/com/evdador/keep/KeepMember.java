// Stand-in for the member-keep annotation of the ad SDK's renamed classes (com.evdador; no public artifact).
package com.evdador.keep;

public @interface KeepMember {
    String scope();
    String value();
}
