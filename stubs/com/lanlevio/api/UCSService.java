/* Stand-in for the video call SDK (com.lanlevio): not served (its service and camera can't be had); only the members this app calls. */
package com.lanlevio.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanlevio.listenerInterface.ConnectionListener;
import com.yzxtcp.UCSManager;
import com.yzxtcp.data.UcsReason;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Start-up and login of the video service. After init, connect(token) reports
 * onConnectionSuccessful (any non-empty token) or onConnectionFailed to the listeners on the
 * main thread; a failure is reported after a 3 s retry delay, as a lost network would be.
 */
public class UCSService {

    private static final int ERROR_NOT_INIT = 300201;
    private static final long FAILURE_DELAY_MS = 3000;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();
    private static Context context;

    public static void init(Context ctx, boolean debug) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static void addConnectionListener(ConnectionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeConnectionListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    public static boolean isConnected() {
        return UCSManager.isConnected();
    }

    public static void connect(String token) {
        final UcsReason failure = context == null
                ? new UcsReason(ERROR_NOT_INIT, "UCSService.init not called") : UCSManager.connect(token);
        Runnable report = new Runnable() {
            @Override
            public void run() {
                for (ConnectionListener listener : listeners) {
                    if (failure == null) {
                        listener.onConnectionSuccessful();
                    } else {
                        listener.onConnectionFailed(failure);
                    }
                }
            }
        };
        if (failure == null) {
            mainHandler.post(report);
        } else {
            mainHandler.postDelayed(report, FAILURE_DELAY_MS);
        }
    }
}
