// Stand-in for the ad SDK's renamed running-task type (com.lorradex; no public artifact).
package com.lorradex.qa;

public interface WithdrawProgressTask {}
