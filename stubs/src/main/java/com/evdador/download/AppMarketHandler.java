// Stand-in for the ad SDK's app-market download strategy (com.evdador; no public artifact).
package com.evdador.download;

public class AppMarketHandler implements DownloadHandler {}
