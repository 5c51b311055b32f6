// Stand-in for the ad SDK's default download strategy (com.evdador; no public artifact).
package com.evdador.download;

public class DefaultDownloadHandler implements DownloadHandler {}
