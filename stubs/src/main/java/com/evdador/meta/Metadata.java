// Stand-in for the version annotation of the ad SDK's renamed classes (com.evdador; no public artifact).
package com.evdador.meta;

public @interface Metadata {
    int[] version() default {};
    int[] value() default {};
}
