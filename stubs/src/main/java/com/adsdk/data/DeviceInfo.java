// Stand-in for DeviceInfo of the bidding SDK com.adsdk (unknown origin, no public artifact).
package com.adsdk.data;

public class DeviceInfo {}
