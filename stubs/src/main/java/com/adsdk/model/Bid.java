// Stand-in for Bid of the bidding SDK com.adsdk (unknown origin, no public artifact).
package com.adsdk.model;

public class Bid {}
