/*
 * Lazily created singleton that implements VideoApi by passing each call, with its arguments and
 * return value unchanged, to the delegate obtained from VideoApiProvider, which is the
 * VideoCallManager singleton. Callers use the facade rather than the manager, so the
 * implementation is chosen in one place. The holder class delays building the facade, and with it
 * the manager, until getInstance is first called.
 */
package com.rallarix.robot.video;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robot.net.socketclient.RemoteVideoHandler;

public class VideoFacade implements VideoApi {

    private Context context;

    private VideoApi delegate;

    /**
     * Building the facade builds the manager too, whose constructor configures
     * ClientAccountManager from AppConfig.
     */
    private VideoFacade() {
        delegate = VideoApiProvider.getVideoApi();
    }

    public static VideoFacade getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Class initialization runs only once, so concurrent first calls to getInstance still yield a
     * single instance without explicit locking.
     */
    private static class InstanceHolder {
        private static final VideoFacade INSTANCE = new VideoFacade();
    }

    @Override
    public int setSurfaceView(Activity activity, LinearLayout localCamera) {
        return delegate.setSurfaceView(activity, localCamera);
    }

    @Override
    public int setSurfaceViews(Activity activity, LinearLayout localCamera, LinearLayout remoteCamera) {
        return delegate.setSurfaceViews(activity, localCamera, remoteCamera);
    }

    /**
     * Must run before calls that use the SDK, because the delegate's init stores the context and
     * registers the SDK listeners.
     */
    @Override
    public void init(Context context) {
        this.context = context;
        delegate.init(context);
    }

    @Override
    public void setInviteHandler(RemoteVideoHandler handler) {
        delegate.setInviteHandler(handler);
    }

    @Override
    public void setCallStateListener(CallStateChangeListener listener) {
        delegate.setCallStateListener(listener);
    }

    @Override
    public void setRobotId(String robotId) {
        delegate.setRobotId(robotId);
    }

    /**
     * Starts the manager's account lookup and login chain for clientId.
     */
    @Override
    public void checkClient(String clientId, long duration) {
        delegate.checkClient(clientId, duration);
    }

    @Override
    public void answerCall(String robotId, String videoChannelName) {
        delegate.answerCall(robotId, videoChannelName);
    }

    @Override
    public void hangUpWithCallback(String robotId, String udidPrimary, boolean hangUpVideoCall, RequestCallback callback) {
        delegate.hangUpWithCallback(robotId, udidPrimary, hangUpVideoCall, callback);
    }

    @Override
    public void toggleMic(boolean enable) {
        delegate.toggleMic(enable);
    }

    @Override
    public void makeVideoCall() {
        delegate.makeVideoCall();
    }

    @Override
    public void removeCallStateListener(CallStateChangeListener callStateListener) {
        delegate.removeCallStateListener(callStateListener);
    }

    @Override
    public void setMute(boolean isMute) {
        delegate.setMute(isMute);
    }

    @Override
    public void hangUp() {
        delegate.hangUp();
    }

    @Override
    public void disconnect() {
        delegate.disconnect();
    }

    @Override
    public boolean isConnected() {
        return delegate.isConnected();
    }

    @Override
    public void startMonitoring() {
        delegate.startMonitoring();
    }

    @Override
    public void switchCamera() {
        delegate.switchCamera();
    }

    @Override
    public void refreshBackgroundCamera() {
        delegate.refreshBackgroundCamera();
    }

    @Override
    public void closeBackgroundCamera() {
        delegate.closeBackgroundCamera();
    }
}
