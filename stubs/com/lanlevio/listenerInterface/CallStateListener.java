/* Stand-in for the video call SDK (com.lanlevio): not served (its service and camera can't be had); only the members this app calls. */
package com.lanlevio.listenerInterface;

import com.lanlevio.api.UCSCameraType;
import com.yzxtcp.data.UcsReason;

/** Call events; the stand-in calls onAlerting, onAnswer, onDialFailed and onHangUp, on the main thread. */
public interface CallStateListener {

    void initPlayout(int isInit, int sampleRate, int channel);

    void initRecording(int isInit, int sampleRate, int channel);

    void onAlerting(String callId);

    void onAnswer(String callId);

    void onCameraCapture(String path);

    void onDTMF(int dtmf);

    void onDecryptStream(byte[] encryptData, byte[] clearData, int length, int[] videoParams);

    void onDialFailed(String callId, UcsReason reason);

    void onEncryptStream(byte[] clearData, byte[] encryptData, int length, int[] videoParams);

    void onHangUp(String callId, UcsReason reason);

    void onIncomingCall(String callId, String fromUserNumber, String fromUserName, String toUserNumber, String callType);

    void onNetWorkState(int state, String netWorkSpeeds);

    void onRemoteCameraMode(UCSCameraType mode);

    void onTransPreviewImg(String callId, byte[] bitmapImage, int width);

    int readRecordingData(byte[] buffer, int sampleRate);

    void singlePass(int pass);

    int writePlayoutData(byte[] buffer, int sampleRate);
}
