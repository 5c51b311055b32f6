// Stand-in for the ad SDK's download dialog listener (com.evdador; no public artifact).
package com.evdador.listener;

public interface DownloadDialogListener {}
