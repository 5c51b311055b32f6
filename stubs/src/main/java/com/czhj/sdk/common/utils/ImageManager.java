// Stand-in for the Sigmob common SDK's ImageManager (its load listener type).
package com.czhj.sdk.common.utils;

public class ImageManager {
    public interface BitmapLoadedListener {
        void onBitmapLoadFailed();
    }
}
