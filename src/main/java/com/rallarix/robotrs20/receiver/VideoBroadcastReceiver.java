/*
 * Routes a video broadcast. With a non-empty inviteNum, the received intent itself, extras
 * included, is re-aimed at InviteActivity. Otherwise a "com.rallarix.video.cancel" broadcast is
 * sent.
 */
package com.rallarix.robotrs20.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rallarix.robot.utils.LogHelper;
import com.rallarix.robotrs20.activity.InviteActivity;

public class VideoBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String callerId = intent.getStringExtra("callerId");
        String inviteNum = intent.getStringExtra("inviteNum");

        LogHelper.d(VideoBroadcastReceiver.class.getSimpleName(), "onReceive");

        // The action is cleared so the reused intent is addressed only by the explicit class set
        // below, while its extras carry over unchanged.
        intent.setAction(null);

        if (!TextUtils.isEmpty(inviteNum)) {
            intent.setClass(context,InviteActivity.class);
            // NEW_TASK is required because a receiver's Context is not an Activity.
            context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            Intent cancelIntent = new Intent("com.rallarix.video.cancel");
            context.sendBroadcast(cancelIntent);
        }
    }

}
