/* Stand-in for the video call SDK transport (com.yzxtcp): not served (its service can't be had); only the members this app calls. */
package com.yzxtcp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.yzxtcp.data.UcsReason;
import com.yzxtcp.listener.OnSendTransRequestListener;
import com.yzxtcp.tools.tcp.packet.common.UCSTransStock;

/**
 * The signalling connection. UCSService.connect opens it with a login token (any non-empty
 * token is accepted: the service can't be had); disconnect closes it. Pass-through data is
 * accepted while connected and reported to its listener on the main thread.
 */
public class UCSManager {

    private static final String TAG = "UCSManager";

    private static final int ERROR_NOT_CONNECTED = 300207;
    private static final int ERROR_BAD_TOKEN = 300208;
    private static final int ERROR_NO_TARGET = 300209;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static volatile boolean connected;
    private static int taskCounter;

    /** Opens the connection; null on success, else why it failed. */
    public static synchronized UcsReason connect(String token) {
        if (TextUtils.isEmpty(token)) {
            connected = false;
            return new UcsReason(ERROR_BAD_TOKEN, "empty login token");
        }
        connected = true;
        return null;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static synchronized void disconnect() {
        connected = false;
    }

    /**
     * In this stub nothing is delivered to targetId: the text is only logged and then handed back
     * to onSuccess, whereas the real transport sends it to the peer.
     */
    public static void sendTransData(final String targetId, UCSTransStock data, final OnSendTransRequestListener listener) {
        final String text = data.onTranslate();
        final int code;
        final String taskId;
        synchronized (UCSManager.class) {
            code = !connected ? ERROR_NOT_CONNECTED : TextUtils.isEmpty(targetId) ? ERROR_NO_TARGET : 0;
            taskId = String.valueOf(++taskCounter);
        }
        Log.d(TAG, "sendTransData to " + targetId + ": " + text + (code == 0 ? "" : " failed " + code));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (code == 0) {
                    listener.onSuccess(taskId, text);
                } else {
                    listener.onError(code, code == ERROR_NOT_CONNECTED ? "not connected" : "no target");
                }
            }
        });
    }
}
