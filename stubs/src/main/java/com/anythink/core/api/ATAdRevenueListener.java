// Stand-in for the TopOn/Taku ad SDK's ATAdRevenueListener.
package com.anythink.core.api;

public interface ATAdRevenueListener {
    void onAdRevenuePaid(ATAdInfo adInfo);
}
