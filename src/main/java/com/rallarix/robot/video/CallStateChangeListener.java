/*
 * Callback contract that reports a call state change together with a user id.
 */
package com.rallarix.robot.video;

public interface CallStateChangeListener {
    enum CallState {
        IDLE, REJECTED, CONNECTED, ACCEPTED, DISCONNECTED
    }

    void onCallStateChanged(CallState state, String uid);
}
