// Stand-in for the version annotation of the bidding SDK com.adsdk (unknown origin, no public artifact).
package com.adsdk.meta;

public @interface Metadata {
    int[] values();
}
