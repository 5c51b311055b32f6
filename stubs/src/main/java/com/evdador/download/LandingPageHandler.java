// Stand-in for the ad SDK's landing-page download strategy (com.evdador; no public artifact).
package com.evdador.download;

public class LandingPageHandler implements DownloadHandler {}
