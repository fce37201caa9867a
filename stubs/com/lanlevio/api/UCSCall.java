/* Stand-in for the video call SDK (com.lanlevio): not served (its service and camera can't be had); only the members this app calls. */
package com.lanlevio.api;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevio.listenerInterface.CallStateListener;
import com.yzxtcp.UCSManager;
import com.yzxtcp.data.UcsReason;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Calls. The peer (the robot) can't be reached, so a call is played through: dial reports
 * onAlerting and then onAnswer (the robot picks up), answer reports onAnswer, hangUp reports
 * onHangUp; a dial without a connection, without a callee or during a call reports
 * onDialFailed. Every callback runs on the main thread. The "video" is a plain view put into
 * each layout given to initCameraConfig; the camera calls show or hide it.
 */
public class UCSCall {

    private static final int REASON_HANGUP_BY_SELF = 300211;
    private static final int REASON_NOT_CONNECTED = 300212;
    private static final int REASON_NO_CALLEE = 300213;
    private static final int REASON_BUSY = 300214;

    private static final String VIEW_TAG = "ucs_video_view";

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final List<CallStateListener> listeners = new CopyOnWriteArrayList<>();

    private static Context context;
    private static String currentCallId;
    private static int callCounter;
    private static int cameraIndex;
    private static WeakReference<View> remoteView = new WeakReference<>(null);
    private static WeakReference<View> localView = new WeakReference<>(null);

    public static void addCallStateListener(CallStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeCallStateListener(CallStateListener listener) {
        listeners.remove(listener);
    }

    public static void setExtAudioTransEnable(Context ctx, boolean enable) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static void setVqeEnable(boolean aec, boolean agc, boolean ns, boolean hpf, boolean vad) {
    }

    public static void setSpeakerphone(Context ctx, boolean on) {
        AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(on);
        }
    }

    public static void setMicMute(boolean mute) {
        if (context == null) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setMicrophoneMute(mute);
        }
    }

    public static void dial(CallType type, String calledNumber, String userData) {
        final String callId = "call" + (++callCounter);
        final UcsReason failure;
        if (!UCSManager.isConnected()) {
            failure = new UcsReason(REASON_NOT_CONNECTED, "not connected");
        } else if (TextUtils.isEmpty(calledNumber)) {
            failure = new UcsReason(REASON_NO_CALLEE, "no callee");
        } else if (currentCallId != null) {
            failure = new UcsReason(REASON_BUSY, "a call is in progress");
        } else {
            failure = null;
            currentCallId = callId;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CallStateListener listener : listeners) {
                    if (failure != null) {
                        listener.onDialFailed(callId, failure);
                    } else {
                        listener.onAlerting(callId);
                    }
                }
            }
        });
        if (failure == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!callId.equals(currentCallId)) {
                        return;
                    }
                    for (CallStateListener listener : listeners) {
                        listener.onAnswer(callId);
                    }
                }
            });
        }
    }

    public static void answer(final String callId) {
        final boolean connected = UCSManager.isConnected();
        if (connected) {
            currentCallId = callId;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CallStateListener listener : listeners) {
                    if (connected) {
                        listener.onAnswer(callId);
                    } else {
                        listener.onHangUp(callId, new UcsReason(REASON_NOT_CONNECTED, "not connected"));
                    }
                }
            }
        });
    }

    public static void hangUp(String callId) {
        final String endedCallId = currentCallId;
        if (endedCallId == null) {
            return;
        }
        currentCallId = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showViews(false, false);
                for (CallStateListener listener : listeners) {
                    listener.onHangUp(endedCallId, new UcsReason(REASON_HANGUP_BY_SELF, "hang up"));
                }
            }
        });
    }

    /** Puts a plain video view into each layout, hidden until a camera call shows it. */
    public static void initCameraConfig(Context ctx, LinearLayout remoteLayout, LinearLayout localLayout) {
        if (context == null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
        remoteView = new WeakReference<>(addVideoView(ctx, remoteLayout, "remote video", Color.BLACK));
        localView = new WeakReference<>(addVideoView(ctx, localLayout, "local camera", Color.DKGRAY));
    }

    private static View addVideoView(Context ctx, LinearLayout layout, String label, int color) {
        View old = layout.findViewWithTag(VIEW_TAG);
        if (old != null) {
            layout.removeView(old);
        }
        TextView view = new TextView(ctx);
        view.setTag(VIEW_TAG);
        view.setText(label);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        view.setVisibility(View.INVISIBLE);
        layout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    private static void showViews(Boolean remote, Boolean local) {
        View r = remoteView.get();
        View l = localView.get();
        if (remote != null && r != null) {
            r.setVisibility(remote ? View.VISIBLE : View.INVISIBLE);
        }
        if (local != null && l != null) {
            l.setVisibility(local ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public static void refreshCamera(UCSCameraType type, UCSFrameType frameType) {
        switch (type) {
            case REMOTECAMERA:
                showViews(true, null);
                break;
            case ALL:
                showViews(true, true);
                break;
            default:
                showViews(null, true);
                break;
        }
    }

    public static void closeCamera(UCSCameraType type) {
        switch (type) {
            case REMOTECAMERA:
                showViews(false, null);
                break;
            case ALL:
                showViews(false, false);
                break;
            default:
                showViews(null, false);
                break;
        }
    }

    public static void switchVideoMode(UCSCameraType type) {
        switch (type) {
            case REMOTECAMERA:
                showViews(true, false);
                break;
            case LOCALCAMERA:
                showViews(false, true);
                break;
            default:
                showViews(true, true);
                break;
        }
    }

    public static int getCameraNum() {
        return Camera.getNumberOfCameras();
    }

    public static int getCurrentCameraIndex() {
        return cameraIndex;
    }

    public static void switchCameraDevice(int index, RotateType rotateType) {
        if (index >= 0 && index < Math.max(1, getCameraNum())) {
            cameraIndex = index;
        }
    }

    public static void setLocalPreviewRotation(int rotation) {
        View l = localView.get();
        if (l != null) {
            l.setRotation(rotation);
        }
    }

    public static void videoUpdateLocalRotation(int cameraIndex, int rotation) {
    }
}
