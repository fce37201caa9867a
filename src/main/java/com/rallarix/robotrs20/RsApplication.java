/*
 * Runs once per process before any screen. It keeps the application context in a static field,
 * then fills AppConfig and RobotClient from ServerUrls with the same base, resource and update
 * URLs and the same socket host and port. After that it starts SDKHelper, the speech service and
 * the audio catalogue client. AppConfig is marked ready before RobotClient and SDKHelper are
 * initialised, and both speech and the catalogue are given the same app_id string.
 */
package com.rallarix.robotrs20;

import android.app.Application;
import android.content.Context;

import com.iflytek.cloud.SpeechUtility;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.app.AppConfig;
import com.rallarix.robot.net.RobotClient;
import com.rallarix.robotrs20.config.AppConstants;
import com.rallarix.robotrs20.config.ServerUrls;
import com.rallarix.robotrs20.y20cpro_edu.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;

/**
 * The app's start-up: fills the robot library's configuration from ServerUrls (read again at each
 * process start, so the hidden server switch and the "local_server" setting take effect on the
 * next start) and sets up the client before the first screen needs it.
 */
public class RsApplication extends Application {

    /**
     * Null until onCreate has run; after that it holds the application context, not an activity.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context lives as long as the process, so keeping it in a static field
        // ties no screen to it.
        appContext = getApplicationContext();
        com.blankj.utilcode.util.Utils.init(this);

        // markReady is the last call in the chain, after every value has been set.
        AppConfig.getInstance()
                .setApplicationContext(this)
                .setRobotType(AppConstants.deviceType)
                .setBaseUrl(ServerUrls.getBaseUrl(this))
                .setSocketIp(ServerUrls.getHost(this))
                .setSocketPort(ServerUrls.getSocketPort(this))
                .setMusicResourceUrl(ServerUrls.getResourceUrl(this))
                .setUpdateUrl(ServerUrls.getTrReleaseUrl(this))
                .setYzxAccountSid("")
                .setYzxAppId("")
                .setYzxAuthToken("")
                .markReady();

        // RobotClient gets the same addresses as AppConfig, read from ServerUrls again, so the two
        // always agree within one process start.
        RobotClient.getInstance()
                .setContext(this)
                .setBaseUrl(ServerUrls.getBaseUrl(this))
                .setResourceUrl(ServerUrls.getResourceUrl(this))
                .setUpdateUrl(ServerUrls.getTrReleaseUrl(this))
                .setIp(ServerUrls.getHost(this))
                .setPort(ServerUrls.getSocketPort(this))
                .init();
        // Runs after both AppConfig and RobotClient have been filled.
        SDKHelper.getInstance().init(this);
        // Speech and the audio catalogue are used by screens that don't set them up themselves.
        SpeechUtility.createUtility(this, "appid=" + getString(R.string.app_id));
        CommonRequest.getInstanse().init(this, getString(R.string.app_id));
    }
}
