// Stand-in for the ad SDK's download start listener (com.evdador; no public artifact).
package com.evdador.listener;

public interface DownloadListener {}
