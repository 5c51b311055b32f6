// Stand-in for DataContext of the bidding SDK com.adsdk (unknown origin, no public artifact).
package com.adsdk.data;

public class DataContext {}
