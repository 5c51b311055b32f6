// Stand-in for BidParams of the bidding SDK com.adsdk (unknown origin, no public artifact).
package com.adsdk.model;

public class BidParams {}
