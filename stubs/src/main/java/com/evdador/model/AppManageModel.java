// Stand-in for the ad SDK's app info model of a download ad (com.evdador; no public artifact).
package com.evdador.model;

public class AppManageModel {}
