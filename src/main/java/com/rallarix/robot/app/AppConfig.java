/*
 * Holds the app's startup settings in one static map behind a lazily created singleton. Callers
 * chain setters on getInstance(), then call markReady(), and only after that read values with
 * getConfig; reading earlier throws. Each setter overwrites any earlier value for its key, and
 * setters keep working after markReady.
 */
package com.rallarix.robot.app;

import android.content.Context;

import java.util.HashMap;

public class AppConfig {

    /**
     * Static, so every AppConfig reference reads and writes the same map, keyed by ConfigKeys.
     */
    private static final HashMap<ConfigKeys, Object> configValues = new HashMap<>();

    /**
     * Runs once, when getInstance() is first called, so CONFIGURE_READY is present before any
     * setter or getConfig can run; checkReady unboxes it without a null check because of this.
     */
    private AppConfig() {
        configValues.put(ConfigKeys.CONFIGURE_READY, false);
    }

    /**
     * The holder class initialises only when getInstance first touches it, and JVM class
     * initialisation creates the instance exactly once across threads.
     */
    private static class SingletonHolder {
        private static final AppConfig instance = new AppConfig();
    }

    public static AppConfig getInstance() {
        return SingletonHolder.instance;
    }

    private void checkReady() {
        if (!(boolean) configValues.get(ConfigKeys.CONFIGURE_READY)) {
            throw new RuntimeException("Config not ready, please invoke config() before getConfig()");
        }
    }

    public AppConfig setSocketPort(int socketPort) {
        configValues.put(ConfigKeys.SOCKET_PORT, socketPort);
        return this;
    }

    public AppConfig setApplicationContext(Context applicationContext) {
        // Stores the application-level context taken from the argument, not the argument itself.
        configValues.put(ConfigKeys.APPLICATION_CONTEXT, applicationContext.getApplicationContext());
        return this;
    }

    public AppConfig setRobotType(RobotType robotType) {
        configValues.put(ConfigKeys.ROBOT_TYPE, robotType);
        return this;
    }

    public AppConfig setBaseUrl(String baseUrl) {
        configValues.put(ConfigKeys.BASE_URL, baseUrl);
        return this;
    }

    /**
     * The cast is unchecked: after setSocketPort(8080) the map holds an Integer, so assigning the
     * result to an int works but assigning it to a String throws ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    public <T> T getConfig(ConfigKeys key) {
        checkReady();
        Object value = configValues.get(key);
        if (value == null) {
            throw new RuntimeException("No such init for key: " + key.toString());
        }
        return (T) value;
    }

    public AppConfig setSocketIp(String socketIp) {
        configValues.put(ConfigKeys.SOCKET_IP, socketIp);
        return this;
    }

    /**
     * Returns void, so it ends a setter chain.
     */
    public void markReady() {
        configValues.put(ConfigKeys.CONFIGURE_READY, true);
    }

    public AppConfig setMusicResourceUrl(String musicResourceUrl) {
        configValues.put(ConfigKeys.MUSIC_RESOURCE_URL, musicResourceUrl);
        return this;
    }

    public AppConfig setUpdateUrl(String updateUrl) {
        configValues.put(ConfigKeys.UPDATE_URL, updateUrl);
        return this;
    }

    public AppConfig setYzxAccountSid(String yzxAccountSid) {
        configValues.put(ConfigKeys.YZX_ACCOUNT_SID, yzxAccountSid);
        return this;
    }

    public AppConfig setYzxAppId(String yzxAppId) {
        configValues.put(ConfigKeys.YZX_APP_ID, yzxAppId);
        return this;
    }

    public AppConfig setYzxAuthToken(String yzxAuthToken) {
        configValues.put(ConfigKeys.YZX_AUTH_TOKEN, yzxAuthToken);
        return this;
    }
}
