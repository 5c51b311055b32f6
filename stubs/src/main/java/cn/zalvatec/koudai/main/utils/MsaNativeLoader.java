// Stand-in for the app's loader of the MSA OAID SDK (libmsaoaidsec, com.bun.miitmdid; not served).
package cn.zalvatec.koudai.main.utils;

import android.content.Context;

/** Answers as on a device without an OAID service: init succeeds and reports "not supported". */
public final class MsaNativeLoader {
    private MsaNativeLoader() {}

    public static final class Errorlist {
        public static final int INIT_ERROR_RESULT_OK = 1008610;
        public static final int ERROR_DEVICE_NOT_SUPPORTED = 1008612;
        public static final int TRACK_LIMITED = 1008614;
        private Errorlist() {}
    }

    public interface IDSupplier {
        int getStatusCode();
        String getOaid();
    }

    public interface OAIDLoaderCallback {
        void onResult(IDSupplier idSupplier);
    }

    public static boolean init(Context context, int mode, String certificate, OAIDLoaderCallback callback) {
        if (certificate == null || certificate.isEmpty()) return false;
        callback.onResult(new IDSupplier() {
            @Override public int getStatusCode() { return Errorlist.ERROR_DEVICE_NOT_SUPPORTED; }
            @Override public String getOaid() { return null; }
        });
        return true;
    }
}
