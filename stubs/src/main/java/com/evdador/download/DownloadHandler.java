// Stand-in for the ad SDK's download strategy type (com.evdador; no public artifact).
package com.evdador.download;

public interface DownloadHandler {}
