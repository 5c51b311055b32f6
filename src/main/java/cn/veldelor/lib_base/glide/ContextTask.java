/*
 * Runnable holding a context and a mode; when run, mode 0 calls GlideUtil.INSTANCE.clearDiskCache
 * and any other mode passes the context to b.f.
 */
package cn.veldelor.lib_base.glide;

import android.content.Context;

import com.sigmob.sdk.base.services.b;

public final class ContextTask implements Runnable {
    public final int mode;
    public final Context context;

    public ContextTask(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void run() {
        // Only 0 selects the GlideUtil call; every other value, negatives included, falls to the
        // default branch.
        switch(this.mode) {
            case 0:
                GlideUtil.INSTANCE.clearDiskCache(this.context);
                break;
            default:
                b.f(this.context);
        }
    }
}
