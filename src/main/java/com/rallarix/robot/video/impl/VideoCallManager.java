/*
 * Implements VideoApi on a calling SDK: UCSService holds the connection, UCSCall runs calls and
 * cameras, and UCSManager sends short text messages to the robot. Login is a chain: checkClient
 * queries the account service through ClientAccountManager, may register the client, then stores
 * the returned login token and connects; a connection failure makes the listener connect again
 * with the same token. init must run first, because it stores the context and registers the
 * connection and call-state listeners. The monitoring and active flags, set by the surface setup
 * and dial or answer methods, decide which camera views the call listener shows, and SDK events
 * are passed on to the invite handler and call-state listener.
 */
package com.rallarix.robot.video.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.LogUtils;
import com.rallarix.robot.app.AppConfig;
import com.rallarix.robot.app.ConfigKeys;
import com.rallarix.robot.entity.ClientResp;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robot.net.socketclient.RemoteVideoHandler;
import com.rallarix.robot.utils.LogHelper;
import com.rallarix.robot.video.CallStateChangeListener;
import com.rallarix.robot.video.VideoApi;
import com.lanlevio.api.CallType;
import com.lanlevio.api.RotateType;
import com.lanlevio.api.UCSCall;
import com.lanlevio.api.UCSCameraType;
import com.lanlevio.api.UCSFrameType;
import com.lanlevio.api.UCSService;
import com.lanlevio.listenerInterface.CallStateListener;
import com.lanlevio.listenerInterface.ConnectionListener;
import com.yzxtcp.UCSManager;
import com.yzxtcp.data.UcsReason;
import com.yzxtcp.listener.OnSendTransRequestListener;
import com.yzxtcp.tools.tcp.packet.common.UCSTransStock;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoCallManager implements VideoApi {
    private static final String TAG = "";
    /**
     * Static so connectYzx can store it and loginYzx can reuse it, including on reconnect after a
     * connection failure.
     */
    public static String loginToken;

    /**
     * Registered with UCSCall in initSdk and removed in disconnect. Camera and view work is posted
     * through runOnUiThread on the activity last given to a setSurfaceView method.
     */
    private CallStateListener callListener = new CallStateListener() {

        @Override
        public void initPlayout(int isInit, int sampleRate, int channel) {
            LogHelper.d(TAG, "initPlayout :" + isInit + "," + sampleRate + "," + channel);
        }

        @Override
        public void initRecording(int isInit, int sampleRate, int channel) {
            LogHelper.d(TAG, "initRecording :" + isInit + "," + sampleRate + "," + channel);
        }

        // Does nothing until a surface method has stored an activity. Acts only for calls this
        // side dialed (active): a monitoring layout refreshes all cameras, a two-way layout only
        // the local one.
        @Override
        public void onAlerting(String alerting) {
            LogHelper.i(TAG, "onAlerting :" + alerting + ",isActive:" + active + ",isMonitoring:" + monitoring);
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (active) {
                        if (!monitoring) {
                            LogHelper.d(TAG, "UCSCall.refreshCamera(UCSCameraType.LOCALCAMERA, UCSFrameType.ORIGINAL);");
                            UCSCall.refreshCamera(UCSCameraType.LOCALCAMERA, UCSFrameType.ORIGINAL);
                        } else {
                            LogHelper.d(TAG, "UCSCall.refreshCamera(UCSCameraType.ALL, UCSFrameType.ORIGINAL);");
                            UCSCall.refreshCamera(UCSCameraType.ALL, UCSFrameType.ORIGINAL);
                        }
                    }
                }

            });
        }

        // If no activity is stored, returns before notifying anyone, so CONNECTED is not reported.
        // Otherwise CONNECTED and speakerphone happen on the calling thread and view work on the
        // UI thread. For a dialed call, monitoring mutes the mic and shows only the remote view,
        // and a two-way call shows both views; for an answered call, all cameras are refreshed.
        @Override
        public void onAnswer(String answer) {
            LogHelper.i(TAG, "onAnswer :" + answer + ",isActive:" + active + ",isMonitoring:" + monitoring);
            if (activity == null) {
                return;
            }
            if (callStateListener != null) {
                callStateListener.onCallStateChanged(CallStateChangeListener.CallState.CONNECTED, answer);
            }
            UCSCall.setSpeakerphone(context, true);
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    UCSCall.setLocalPreviewRotation(0);
                    UCSCall.videoUpdateLocalRotation(1, 90);
                    if (active) {
                        if (monitoring) {
                            toggleMic(false);
                            LogHelper.d(TAG, "UCSCall.switchVideoMode(UCSCameraType.REMOTECAMERA);");
                            UCSCall.switchVideoMode(UCSCameraType.REMOTECAMERA);
                        } else {
                            LogHelper.d(TAG, "UCSCall.switchVideoMode(UCSCameraType.ALL);");
                            UCSCall.switchVideoMode(UCSCameraType.ALL);
                        }
                    } else {
                        LogHelper.d(TAG, "UCSCall.refreshCamera(UCSCameraType.ALL, UCSFrameType.ORIGINAL);");
                        UCSCall.refreshCamera(UCSCameraType.ALL, UCSFrameType.ORIGINAL);
                    }
                }

            });
        }

        @Override
        public void onCameraCapture(String onCameraCapture) {
            LogHelper.d(TAG, "onCameraCapture :" + onCameraCapture);
        }

        @Override
        public void onDTMF(int onDTMF) {
            LogHelper.d(TAG, "" + onDTMF);
        }

        @Override
        public void onDecryptStream(byte[] encryptData, byte[] clearData, int length, int[] videoParams) {
            LogHelper.d(TAG, "onDecryptStream :" + length);
        }

        // A failed dial is reported to the listener as DISCONNECTED with the call id.
        @Override
        public void onDialFailed(String callId, UcsReason reason) {
            LogHelper.e(TAG, "onDialFailed :" + callId + "," + reason.getMsg());
            if (callStateListener != null) {
                callStateListener.onCallStateChanged(CallStateChangeListener.CallState.DISCONNECTED, callId);
            }
        }

        @Override
        public void onEncryptStream(byte[] clearData, byte[] encryptData, int length, int[] videoParams) {
            LogHelper.d(TAG, "onEncryptStream :" + length);
        }

        // The invite handler receives a cancel carrying the call id under "caller", then the
        // listener gets DISCONNECTED.
        @Override
        public void onHangUp(String callId, UcsReason reason) {
            LogHelper.w(TAG, "" + callId + "," + reason.getMsg());
            if (inviteHandler != null) {
                Intent intent = new Intent();
                intent.putExtra("caller", callId);
                inviteHandler.videoInviteCancel(intent);
            }
            if (callStateListener != null) {
                callStateListener.onCallStateChanged(CallStateChangeListener.CallState.DISCONNECTED, callId);
            }
        }

        // Passes the invitation on only (call id as "callerId", caller name as "inviteNum"); the
        // call is not answered here, and answerCall must be invoked to accept it.
        @Override
        public void onIncomingCall(String pCallId, String fromUserNumber, String fromUserName, String toUserNumber, String callType) {
            LogHelper.i(TAG, "onIncomingCall :" + pCallId + "," + fromUserNumber + "," + fromUserName + "," + toUserNumber + "," + callType);
            if (inviteHandler != null) {
                Intent intent = new Intent();
                intent.putExtra("callerId", pCallId);
                intent.putExtra("inviteNum", fromUserName);
                inviteHandler.videoInvited(intent);
            }
        }

        @Override
        public void onNetWorkState(int state, String netWorkSpeeds) {
            LogHelper.d(TAG, "onNetWorkState :" + state + "," + netWorkSpeeds);
        }

        @Override
        public void onRemoteCameraMode(UCSCameraType mode) {
            LogHelper.d(TAG, "onRemoteCameraMode :" + mode.toString());
        }

        @Override
        public void onTransPreviewImg(String callId, byte[] bitmapImage, int width) {
            LogHelper.d(TAG, "onTransPreviewImg :" + callId + "," + width);
        }

        @Override
        public int readRecordingData(byte[] pBuf, int sampleRate) {
            return 0;
        }

        @Override
        public void singlePass(int pass) {
            LogHelper.d(TAG, "singlePass :" + pass);
        }

        @Override
        public int writePlayoutData(byte[] pBuf, int sampleRate) {
            return 0;
        }
    };

    /**
     * True after setSurfaceView (monitoring layout), false after setSurfaceViews (two-way layout).
     */
    private boolean monitoring;
    /**
     * True when this side dialed (makeVideoCall, startMonitoring), false when it answered
     * (answerCall).
     */
    private boolean active;

    private String robotId;
    /**
     * Set by the connection listener and cleared by disconnect; both surface methods return -2
     * while it is false.
     */
    private boolean connected;
    private Context context;
    private Activity activity;
    private ConnectionListener connectionListener = new ConnectionListener() {

        @Override
        public void onConnectionFailed(UcsReason reason) {
            LogUtils.b(TAG, "onConnectionFailed " + reason.getMsg());
            connected = false;
            // Tries again with the stored token; loginYzx skips the connect if the SDK already
            // reports a connection.
            loginYzx();
        }

        @Override
        public void onConnectionSuccessful() {
            LogUtils.b(TAG, "onConnectionSuccessful");
            connected = true;
            UCSCall.setVqeEnable(false, true, false, false, false);
        }
    };

    private RemoteVideoHandler inviteHandler;
    private CallStateChangeListener callStateListener;

    /**
     * Runs on the first getInstance call, so AppConfig must already hold the SID, app id and
     * token, and the base URL that configure reads.
     */
    private VideoCallManager() {
        ClientAccountManager.getInstance().configure(
                AppConfig.getInstance().getConfig(ConfigKeys.YZX_ACCOUNT_SID),
                AppConfig.getInstance().getConfig(ConfigKeys.YZX_APP_ID),
                AppConfig.getInstance().getConfig(ConfigKeys.YZX_AUTH_TOKEN)
        );
    }

    public static VideoCallManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final VideoCallManager INSTANCE = new VideoCallManager();
    }

    /**
     * Only a successful registration leads to login, using the new client's token; a network
     * failure is only logged.
     */
    private void createClient(final String userId) {
        ClientAccountManager.getInstance().registerClient(userId, new Callback<ClientResp>() {
            @Override
            public void onFailure(Call<ClientResp> call, Throwable t) {
                LogHelper.e(TAG, "createClient fail" + t.getMessage());
            }

            @Override
            public void onResponse(Call<ClientResp> call, Response<ClientResp> response) {
                LogHelper.e(TAG, "createClient :" + userId);
                // Only the response code "000000" is treated as success.
                if (response.body() != null && "000000".equals(response.body().getResp().getRespCode())) {
                    String loginToken = response.body().getResp().getClient().getLoginToken();
                    connectYzx(loginToken);
                }
            }
        });
    }

    /**
     * Entry point of the login chain, reached through checkClient. A success code logs in with the
     * existing client's token; another code can lead to registration through createClient instead.
     */
    private void queryClient(final String userId) {
        ClientAccountManager.getInstance().queryClientByUserId(userId, new Callback<ClientResp>() {
            @Override
            public void onFailure(Call<ClientResp> call, Throwable t) {
                LogHelper.e(TAG, "queryClient fail:" + t.getMessage());
            }

            @Override
            public void onResponse(Call<ClientResp> call, Response<ClientResp> response) {
                // Retrofit gives a null body for non-2xx responses, so these stop here after
                // logging the HTTP status.
                if (response.body() == null) {
                    LogHelper.e(TAG, "queryClient fail:" + response.code());
                    return;
                }
                LogUtils.b(TAG, "queryClient :" + response.body().getResp().getRespCode());
                if ("000000".equals(response.body().getResp().getRespCode())) {
                    String loginToken = response.body().getResp().getClient().getLoginToken();
                    connectYzx(loginToken);
                } else if ("".equals(response.body().getResp().getRespCode())) {
                    createClient(userId);
                } else if (!"".equals(response.body().getResp().getRespCode())) {
                    if ("".equals(response.body().getResp().getRespCode())) {
                        queryClient(userId);
                    }
                }
            }
        });
    }

    private void connectYzx(String loginToken) {
        LogHelper.e(TAG, "connectYZX");
        VideoCallManager.loginToken = loginToken;
        loginYzx();
    }

    /**
     * The SDK is initialized before the listeners are added, so connection and call events reach
     * this class from then on.
     */
    private void initSdk() {
        UCSCall.setExtAudioTransEnable(context, false);
        UCSService.init(context, true);
        UCSService.addConnectionListener(connectionListener);
        UCSCall.addCallStateListener(callListener);
    }

    /**
     * Connects only when the SDK reports no connection, so repeated calls do not start a second
     * connect.
     */
    private void loginYzx() {
        LogHelper.e(TAG, "loginYZX");
        if (!UCSService.isConnected()) {
            UCSService.connect(loginToken);
        }
    }

    /**
     * Monitoring layout: passes localCamera and a new, unattached LinearLayout to
     * initCameraConfig. Picks camera index 1 when the device has more than one camera, else 0.
     */
    @Override
    public int setSurfaceView(Activity activity, LinearLayout localCamera) {
        LogHelper.d(TAG, "setSurfaceView");
        if (!connected) {
            return -2;
        }
        monitoring = true;
        this.activity = activity;
        UCSCall.initCameraConfig(activity, localCamera, new LinearLayout(activity));
        if (UCSCall.getCameraNum() > 1) {
            UCSCall.switchCameraDevice(1, RotateType.DEFAULT);
        } else {
            UCSCall.switchCameraDevice(0, RotateType.DEFAULT);
        }
        // Tells the robot to enter monitoring mode; on error the message is sent once more and the
        // second result is only logged.
        UCSManager.sendTransData(robotId, new UCSTransStock() {

            @Override
            public String onTranslate() {
                return "mornitoring";
            }

        }, new OnSendTransRequestListener() {

            @Override
            public void onError(int statusCode, String desc) {
                LogHelper.d(TAG, "" + statusCode + "," + desc);
                UCSManager.sendTransData(robotId, new UCSTransStock() {

                    @Override
                    public String onTranslate() {
                        return "mornitoring";
                    }

                }, new OnSendTransRequestListener() {

                    @Override
                    public void onError(int statusCode, String desc) {
                        LogHelper.d(TAG, "" + statusCode + "," + desc);
                    }

                    @Override
                    public void onSuccess(String taskId, String info) {
                        LogHelper.d(TAG, "" + taskId + "," + info);
                    }

                });
            }

            @Override
            public void onSuccess(String taskId, String info) {
                LogHelper.d(TAG, "" + taskId + "," + info);
            }

        });
        return 0;
    }

    /**
     * Two-way layout: both views are shown and monitoring is cleared, so onAnswer later shows both
     * views. The "video" message goes out only when a robot id is set, and is not retried.
     */
    @Override
    public int setSurfaceViews(Activity activity, LinearLayout localCamera, LinearLayout remoteCamera) {
        LogHelper.d(TAG, "setSurfaceView");
        if (!connected) {
            return -2;
        }
        this.activity = activity;
        monitoring = false;
        UCSCall.initCameraConfig(activity, remoteCamera, localCamera);
        if (UCSCall.getCameraNum() > 1) {
            UCSCall.switchCameraDevice(1, RotateType.DEFAULT);
        } else {
            UCSCall.switchCameraDevice(0, RotateType.DEFAULT);
        }
        if (robotId != null) {
            UCSManager.sendTransData(robotId, new UCSTransStock() {

                @Override
                public String onTranslate() {
                    return "video";
                }

            }, new OnSendTransRequestListener() {

                @Override
                public void onError(int statusCode, String desc) {
                    LogHelper.d(TAG, "" + statusCode + "," + desc);
                }

                @Override
                public void onSuccess(String taskId, String info) {
                    LogHelper.d(TAG, "" + taskId + "," + info);
                }
            });
        }
        return 0;
    }

    /**
     * disconnect runs first and removes both listeners before initSdk adds them again, so a
     * repeated init starts from a clean registration.
     */
    @Override
    public void init(Context context) {
        LogHelper.d(TAG, "init");
        this.context = context;
        disconnect();
        initSdk();
    }

    @Override
    public void setInviteHandler(RemoteVideoHandler remoteVideoHandler) {
        this.inviteHandler = remoteVideoHandler;
    }

    @Override
    public void setCallStateListener(CallStateChangeListener callStateListener) {
        this.callStateListener = callStateListener;
    }

    @Override
    public void setRobotId(String robotId) {
        this.robotId = robotId;
    }

    /**
     * Starts the account lookup and login chain for clientId.
     */
    @Override
    public void checkClient(String clientId, long duration) {
        queryClient(clientId);
    }

    /**
     * Marks the call as answered, so onAnswer refreshes all cameras instead of switching the view
     * mode. The robotId argument, not the field, is what gets answered.
     */
    @Override
    public void answerCall(String robotId, String videoChannelName) {
        active = false;
        UCSCall.answer(robotId);
    }

    /**
     * The callback is called at once after the optional hang-up, without waiting for any SDK
     * result.
     */
    @Override
    public void hangUpWithCallback(String robotId, String udidPrimary, boolean hangUpVideoCall, RequestCallback callback) {
        if (hangUpVideoCall) {
            hangUp();
        }
        callback.onResponse("");
    }

    /**
     * The SDK takes a mute flag, so enable true unmutes and false mutes.
     */
    @Override
    public void toggleMic(boolean enable) {
        LogHelper.i(TAG, "toggleMic:" + enable);
        UCSCall.setMicMute(!enable);
    }

    /**
     * Sets active before dialing so onAlerting and onAnswer treat this as a dialed call. Differs
     * from startMonitoring only in the dial's last argument.
     */
    @Override
    public void makeVideoCall() {
        LogHelper.d(TAG, "makeVideoCall robotId:" + robotId);
        active = true;
        UCSCall.dial(CallType.VIDEO, robotId, "");
    }

    /**
     * Clears the current listener whatever argument is given.
     */
    @Override
    public void removeCallStateListener(CallStateChangeListener callStateListener) {
        this.callStateListener = null;
    }

    /**
     * Does not mute locally; sends "muteOn" or "muteOff" to the robot, retrying once on error, and
     * does nothing when robotId is null or empty.
     */
    @Override
    public void setMute(boolean mute) {
        LogHelper.i(TAG, "setMute:"+mute);
        if (TextUtils.isEmpty(robotId)) {
            return;
        }
        final String action = mute ? "muteOn" : "muteOff";
        UCSManager.sendTransData(robotId, new UCSTransStock() {

            @Override
            public String onTranslate() {
                return action;
            }

        }, new OnSendTransRequestListener() {

            @Override
            public void onError(int statusCode, String desc) {
                LogHelper.d(TAG, "" + statusCode + "," + desc);
                UCSManager.sendTransData(robotId, new UCSTransStock() {

                    @Override
                    public String onTranslate() {
                        return action;
                    }

                }, new OnSendTransRequestListener() {

                    @Override
                    public void onError(int statusCode, String desc) {
                        LogHelper.d(TAG, "" + statusCode + "," + desc);
                    }

                    @Override
                    public void onSuccess(String taskId, String info) {
                        LogHelper.d(TAG, "" + taskId + "," + info);
                    }

                });
            }

            @Override
            public void onSuccess(String taskId, String info) {
                LogHelper.d(TAG, "" + taskId + "," + info);
            }

        });
    }

    @Override
    public void hangUp() {
        UCSCall.hangUp("");
    }

    /**
     * Clears connected first; after the listeners are removed no SDK events reach this class until
     * init registers them again.
     */
    @Override
    public void disconnect() {
        connected = false;
        UCSManager.disconnect();
        UCSCall.removeCallStateListener(callListener);
        UCSService.removeConnectionListener(connectionListener);
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * Dials the robot with "monitoring" as the last argument; pair it with setSurfaceView so
     * onAnswer switches to the remote-only view.
     */
    @Override
    public void startMonitoring() {
        active = true;
        UCSCall.dial(CallType.VIDEO, robotId, "monitoring");
    }

    /**
     * Switches only when more than one camera exists: index 0 goes to 1, and any other index goes
     * to 0.
     */
    @Override
    public void switchCamera() {
        LogHelper.d(TAG, "switchCamera " + UCSCall.getCameraNum());
        if (UCSCall.getCameraNum() > 1) {
            if (UCSCall.getCurrentCameraIndex() == 0) {
                UCSCall.switchCameraDevice(1, RotateType.DEFAULT);
            } else {
                UCSCall.switchCameraDevice(0, RotateType.DEFAULT);
            }
            UCSCall.setLocalPreviewRotation(0);
        }
    }

    /**
     * Refreshes the background camera stream with original frames; closeBackgroundCamera stops it.
     */
    @Override
    public void refreshBackgroundCamera() {
        UCSCall.refreshCamera(UCSCameraType.BACKGROUNDCAMERA, UCSFrameType.ORIGINAL);
    }

    @Override
    public void closeBackgroundCamera() {
        UCSCall.closeCamera(UCSCameraType.BACKGROUNDCAMERA);
    }
}
