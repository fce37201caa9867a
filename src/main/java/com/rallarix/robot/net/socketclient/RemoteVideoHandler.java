/*
 * Turns the invitation and cancel intents built from server pushes into broadcasts of one action
 * limited to this app, which receivers tell apart by whether inviteNum is present.
 */
package com.rallarix.robot.net.socketclient;

import android.content.Context;
import android.content.Intent;

/**
 * Passes the robot's video invitations to the app. Both an invitation (extras "callerId" and
 * "inviteNum") and its cancel (extra "caller", no "inviteNum") are broadcast with
 * {@link #ACTION_VIDEO_INVITE} to VideoBroadcastReceiver, which opens InviteActivity for an
 * invitation and broadcasts "com.rallarix.video.cancel" for a cancel.
 */
public class RemoteVideoHandler {

    /** Action VideoBroadcastReceiver must be registered for in the manifest. */
    public static final String ACTION_VIDEO_INVITE = "com.rallarix.video.invite";

    private final Context context;

    public RemoteVideoHandler(Context context) {
        // Holds the application context when there is one, so the handler does not keep the
        // service itself.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void videoInvited(Intent intent) {
        Intent invite = new Intent(ACTION_VIDEO_INVITE);
        invite.setPackage(context.getPackageName());
        // Only these two extras are forwarded; a missing one arrives as null.
        invite.putExtra("callerId", intent.getStringExtra("callerId"));
        invite.putExtra("inviteNum", intent.getStringExtra("inviteNum"));
        context.sendBroadcast(invite);
    }

    public void videoInviteCancel(Intent intent) {
        Intent cancel = new Intent(ACTION_VIDEO_INVITE);
        cancel.setPackage(context.getPackageName());
        // Only caller is forwarded; if the push lacks it the extra is null.
        cancel.putExtra("caller", intent.getStringExtra("caller"));
        context.sendBroadcast(cancel);
    }
}
