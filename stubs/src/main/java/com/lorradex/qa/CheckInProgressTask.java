// Stand-in for the ad SDK's renamed bindable task type (com.lorradex; no public artifact).
package com.lorradex.qa;

public interface CheckInProgressTask {}
