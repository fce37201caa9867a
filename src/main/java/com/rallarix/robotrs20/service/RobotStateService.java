/*
 * Bridges robot SDK callbacks into the app while the service runs. onCreate builds listeners and
 * registers them with SDKHelper. Media-state and content changes update MediaPlaylistManager and
 * are posted on EventBus as MediaStateHolder. Shutdown countdowns, robot info and chat messages
 * are rebroadcast as intents, and losing control sends the user to AppActivities.activityClass.
 * onStartCommand asks for the robot's current state only if the media listener registered, and
 * onDestroy removes every listener plus the request callback.
 */
package com.rallarix.robotrs20.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.g;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.ChatMsg;
import com.rallarix.robot.entity.CountDownEntity;
import com.rallarix.robot.entity.MediaState;
import com.rallarix.robot.entity.Robot;
import com.rallarix.robot.entity.RobotContent;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.AppActivities;
import com.rallarix.robotrs20.event.MediaStateHolder;
import com.rallarix.robotrs20.playlist.MediaPlaylistManager;
import com.rallarix.robotrs20.device.RobotControlManager;
import com.rallarix.robotrs20.utils.ActivityStack;

import org.greenrobot.eventbus.EventBus;

public class RobotStateService extends Service {
    /**
     * Overwritten on every qualifying onStartCommand, so only the most recent callback is
     * unregistered in onDestroy.
     */
    private RequestCallback requestCallback;
    /**
     * Result of registering the media listener; 0 is treated as success both in the log below and
     * in onStartCommand.
     */
    private int registerResult;
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service only works as a started service.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Listeners are kept in fields because onDestroy must remove these exact instances from
        // SDKHelper.
        controlMediaListener = new SDKHelper.RobotControlMediaListener() {
            @Override
            public void onRobotControlMedia(MediaState mediaState) {
                LogUtils.b("onRobotControlMedia mediaState=" + mediaState.toString());
                MediaPlaylistManager.updatePlayState(mediaState);
                EventBus.getDefault().post(new MediaStateHolder(mediaState));
            }
        };

        registerResult = SDKHelper.getInstance().registRobotControlMediaListener(controlMediaListener);
        LogUtils.b("RobotMusicStateService服务成功启动" + (registerResult == 0 ? "监听成功" : "监听失败"));
        uncontrolListener = new SDKHelper.RobotUncontrolListener() {
            @Override
            public void onRobotUncontrol() {
                // A drop is acted on only while the app is controlling the robot, so a drop that
                // follows a deliberate logout, where controlling was already cleared, does not
                // redirect.
                if (RobotControlManager.getInstance().isControlling()) {
                    LogUtils.c("onRobotUncontrol 设备被动掉线=" + RobotControlManager.getInstance().isControlling());
                    g.a("设备断开了，请重新连接！");
                    LogUtils.d("BuildConfig.connect=" + AppActivities.activityClass);
                    ActivityStack.startActivityAndFinishOthers(AppActivities.activityClass);
                }
            }
        };
        SDKHelper.getInstance().registerRobotUncontrolListener(uncontrolListener);
        timedShutdownListener = new SDKHelper.RobotTimedShutdownListener() {
            @Override
            public void onRobotTimedShutdown(CountDownEntity countDownEntity) {
                LogUtils.b("收到定时关机命令"+countDownEntity);
                // Receivers pick this up by the "ROBOT_COUNT_DOWN_ACTION" action and read the
                // CountDownEntity from "countDownEntity".
                Intent intent = new Intent("ROBOT_COUNT_DOWN_ACTION");
                intent.putExtra("countDownEntity", countDownEntity);
                sendBroadcast(intent);
            }
        };
        SDKHelper.getInstance().registRobotTimedShutdownListener(timedShutdownListener);
        infoChangeListener = new SDKHelper.RobotInfoChangeListener() {
            @Override
            public void onRobotInfoChange(Robot robot) {
                LogUtils.a("thread:"+Thread.currentThread()+",battery:"+robot.getBattery());
                Intent intent = new Intent("ROBOT_INFO_CHANGE_ACTION");
                intent.putExtra("robot", robot);
                // setPackage limits delivery to receivers inside this app.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        };
        SDKHelper.getInstance().registerRobotInfoChangeListener(infoChangeListener);
        chatMsgListener = new SDKHelper.RobotChatMsgListener() {
            @Override
            public void onRobotChatMsg(ChatMsg chatMsg) {
                LogUtils.b("收到聊天信息:" + chatMsg);
                Intent intent = new Intent("ROBOT_CHAT_LOG_ACTION");
                intent.putExtra("chatLog", chatMsg);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        };
        SDKHelper.getInstance().registRobotChatMsgListener(chatMsgListener);
        // contentChangeListener was already created by its field initializer, unlike the listeners
        // assigned above in this method.
        SDKHelper.getInstance().registContentChangeListener(contentChangeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.b("停止播放状态服务。。。");
        // The flag is cleared before the listeners are removed, so MediaPlaylistManager sees the
        // service as stopped from this point on.
        MediaPlaylistManager.serviceRunning = false;
        // requestCallback is still null here if onStartCommand never ran or media registration
        // failed.
        SDKHelper.getInstance().unregisterCallback(requestCallback);
        SDKHelper.getInstance().removeRobotControlMediaListener(controlMediaListener);
        SDKHelper.getInstance().removeRobotUncontrolListener(uncontrolListener);
        SDKHelper.getInstance().removeRobotTimedShutdownListener(timedShutdownListener);
        SDKHelper.getInstance().removeRobotInfoChangeListener(infoChangeListener);
        SDKHelper.getInstance().removeRobotChatMsgListener(chatMsgListener);
        SDKHelper.getInstance().removeContentChangeListener(contentChangeListener);
    }

    private SDKHelper.RobotControlMediaListener controlMediaListener;
    private SDKHelper.RobotUncontrolListener uncontrolListener;
    private SDKHelper.RobotTimedShutdownListener timedShutdownListener;
    private SDKHelper.RobotInfoChangeListener infoChangeListener;
    private SDKHelper.RobotChatMsgListener chatMsgListener;
    /**
     * Converts raw socket content into a MediaState and then takes the same path as the media
     * listener, so MediaStateHolder subscribers see both sources in one form.
     */
    private SDKHelper.RobotContentChangeListener contentChangeListener=new SDKHelper.RobotContentChangeListener() {
        @Override
        public void onContentChange(RobotContent content) {
            LogUtils.b("收到socket:"+content.toString());
            MediaState mediaState= MediaPlaylistManager.toMediaState(content);
            MediaPlaylistManager.updatePlayState(mediaState);
            EventBus.getDefault().post(new MediaStateHolder(mediaState));
        }
    };
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The initial state request is skipped when the media listener failed to register, since
        // its replies would have no listener to reach.
        if (registerResult == 0) {
            requestCallback = MediaPlaylistManager.requestRobotState(this,11);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
