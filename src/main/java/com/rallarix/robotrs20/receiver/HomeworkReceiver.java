/*
 * Turns a homework broadcast into a system notification. onReceive reads the HomeworkEntity from
 * the "data" extra and an int "flag". It then checks whether the robot currently held by
 * RobotControlManager has the same rid as the homework, and passes that result to showNotification
 * as clickable. showNotification picks the hint text from flag and builds a PendingIntent that
 * opens HomeworkDetailActivity in "detail" mode. It posts the notification under the homework id
 * and adds vibration or sound according to the ringer mode.
 */
package com.rallarix.robotrs20.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.support.v4.app.NotificationCompat;

import com.blankj.utilcode.util.LogUtils;
import com.rallarix.robot.entity.HomeworkEntity;
import com.rallarix.robotrs20.activity.HomeworkDetailActivity;
import com.rallarix.robotrs20.device.RobotControlManager;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class HomeworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.a("onReceive");
        HomeworkEntity homeworkEntity = intent.getParcelableExtra("data");
        // When the extra is absent, flag defaults to 0, which matches no case in showNotification
        // and so leaves the hint text empty.
        int flag = intent.getIntExtra("flag", 0);
        // 只有当前机器人与作业所属机器人一致时，通知才可点击进入详情
        if (RobotControlManager.getInstance().getRobot() != null && RobotControlManager.getInstance().getRobot().getRid() == homeworkEntity.getRid()) {
            showNotification(context, homeworkEntity, flag, true);
        } else {
            // Reached both when no robot is selected and when the homework belongs to another
            // robot; the notification is still posted, only without a click action.
            showNotification(context, homeworkEntity, flag, false);

        }

    }

    private void showNotification(Context context, HomeworkEntity homeworkEntity, int flag, boolean clickable) {
        // Stays empty for any flag outside 1 to 5, so the notification then shows only its title.
        String hint = "";
        switch (flag) {
            case 1:
                hint = context.getResources().getString(R.string.homework_notification_hint_1);
                break;
            case 2:
                hint = context.getResources().getString(R.string.homework_notification_hint_2);
                break;
            case 3:
                hint = context.getResources().getString(R.string.homework_notification_hint_3);
                break;
            case 4:
                hint = context.getResources().getString(R.string.homework_notification_hint_4);
                break;
            case 5:
                hint = context.getResources().getString(R.string.homework_notification_hint_5);
                break;
        }
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        // With SINGLE_TOP, an instance of HomeworkDetailActivity already on top of the task is
        // reused and gets this intent through onNewIntent instead of a new instance being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(context, HomeworkDetailActivity.class);
        intent.putExtra("operation", "detail");
        intent.putExtra("data", homeworkEntity);
        // The homework id is the request code, so each homework gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one. The long id is narrowed to
        // int, so only its low 32 bits count here and in notify below.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) homeworkEntity.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.app_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon))
                .setContentTitle(context.getResources().getString(R.string.homework_push))
                .setContentText(hint)
                .setAutoCancel(true)
                .setContentIntent(clickable?pendingIntent:null)
                .build();
        // Sound and vibration are added to the built notification according to the ringer mode. In
        // vibrate mode the pattern {0, 100, 200, 300} starts at once, vibrates 100 ms, pauses 200
        // ms and vibrates 300 ms. In silent mode neither is added.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int ringerMode = audioManager.getRingerMode();
            if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                long[] vibrates = {0, 100, 200, 300};
                notification.vibrate = vibrates;
            }
            if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
        }
        if (notificationManager != null) {
            // Using the same id as the request code means a second broadcast for the same homework
            // replaces its earlier notification instead of adding one.
            notificationManager.notify((int) homeworkEntity.getId(), notification);
        }
    }
}
