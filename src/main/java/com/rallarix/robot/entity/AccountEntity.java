/*
 * Holds an appId and userId pair as strings. Both are set only through the constructor and expose
 * only getters, so a built registration body cannot change afterwards.
 */
package com.rallarix.robot.entity;

/**
 * Body of the video client registration: {"client":{"appId":..,"userId":..}} once wrapped by
 * ClientAccountManager.
 */
public class AccountEntity {

    private String appId;
    private String userId;

    public AccountEntity(String appId, String userId) {
        this.appId = appId;
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }
}
