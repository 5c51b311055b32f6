/*
 * An Android service that can be started and bound in one call, hands out a binder taken from the
 * task ServiceManager currently reports, and asks to be restarted sticky when ServiceManager says
 * so. ServiceManager is initialised with the application context in onCreate, which runs before
 * any bind or start command reaches the service.
 */
package com.lorradex.qa;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import com.lorradex.nj.BinderProvider;
import com.lorradex.tf.Metadata;

@Metadata(version = { 0, 1, 168, 1929 })
public class SqlDownloadCacheService extends Service {
    public static final String TAG = "SqlDownloadCacheService";

    // Binds with auto-create only when a connection is given, then also starts the service so it
    // outlives that binding; a null context does nothing, and any error thrown is swallowed.
    public static void startBound (Context context, ServiceConnection connection) {
        if (context != null) {
            try {
                final Intent service = new Intent(context, SqlDownloadCacheService.class);
                if (connection != null) {
                    context.bindService(service, connection, Context.BIND_AUTO_CREATE);
                }
                context.startService(service);
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A BinderProvider task is asked for its check-in task, otherwise the task itself is used
        // if it is a CheckInProgressTask; when the result is not an IBinder, a plain Binder is
        // returned so binding still succeeds.
        final WithdrawProgressTask task = ServiceManager.currentTask();
        final CheckInProgressTask checkIn;
        if (task instanceof BinderProvider) {
            checkIn = (((BinderProvider) task).checkInTask());
        } else if (task instanceof CheckInProgressTask) {
            checkIn = ((CheckInProgressTask) task);
        } else {
            checkIn = null;
        }
        if (checkIn instanceof IBinder) {
            return (IBinder) checkIn;
        } else {
            return new Binder();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceManager.init(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final int result = super.onStartCommand(intent, flags, startId);
        // START_STICKY replaces the default result whenever ServiceManager requests it.
        if (ServiceManager.shouldRestartSticky()) {
            return Service.START_STICKY;
        } else {
            return result;
        }
    }
}
