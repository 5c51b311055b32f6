// Stand-in for the version annotation of the ad SDK's renamed classes (com.lorradex; no public artifact).
package com.lorradex.tf;

public @interface Metadata {
    int[] version();
}
