/*
 * Contract for the video-call layer: camera surface setup, SDK start-up, account check and login,
 * dialing, answering and hanging up, mic and remote mute, and camera control. VideoFacade forwards
 * each method to VideoCallManager, which carries them out on the calling SDK.
 */
package com.rallarix.robot.video;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robot.net.socketclient.RemoteVideoHandler;

public interface VideoApi {
    /**
     * Returns a status code: the implementation returns -2 while not connected to the calling
     * service and 0 once the views are set up.
     */
    int setSurfaceView(Activity activity, LinearLayout localCamera);

    int setSurfaceViews(Activity activity, LinearLayout localCamera, LinearLayout remoteCamera);

    void init(Context context);

    void setInviteHandler(RemoteVideoHandler remoteVideoHandler);

    void setCallStateListener(CallStateChangeListener callStateListener);

    void setRobotId(String robotId);

    void checkClient(String clientId, long delay);

    void answerCall(String robotId, String videoChannelName);

    void hangUpWithCallback(String robotId, String udidPrimary, boolean hangUpVideoCall, RequestCallback callback);

    void toggleMic(boolean enable);

    void makeVideoCall();

    void removeCallStateListener(CallStateChangeListener callStateListener);

    void setMute(boolean mute);

    void hangUp();

    void disconnect();

    boolean isConnected();

    void startMonitoring();

    void switchCamera();

    void refreshBackgroundCamera();

    void closeBackgroundCamera();
}
