/*
 * Client account record carrying number, password, creation date, friendly name, login token, user
 * id and mobile, all as strings. It sits inside CommonClientResp and has plain accessors plus a
 * toString over every field.
 */
package com.rallarix.robot.entity;

public class Client {

    private String clientNumber;
    private String clientPwd;
    /**
     * A string as received; no date parsing happens here.
     */
    private String createDate;
    private String friendlyName;

    public String getClientNumber() {
        return clientNumber;
    }

    public String getClientPwd() {
        return clientPwd;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Declared below the getters that use them; Java allows fields anywhere in the class body.
     */
    private String loginToken;
    private String userId;
    private String mobile;

    public void setClientNumber(String clientNumber) {
        this.clientNumber = clientNumber;
    }

    public void setClientPwd(String clientPwd) {
        this.clientPwd = clientPwd;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Prints fields in a different order from their declaration, with loginToken before
     * friendlyName.
     */
    @Override
    public String toString() {
        return "Client{" +
                "clientNumber='" + clientNumber + '\'' +
                ", clientPwd='" + clientPwd + '\'' +
                ", createDate='" + createDate + '\'' +
                ", loginToken='" + loginToken + '\'' +
                ", userId='" + userId + '\'' +
                ", mobile='" + mobile + '\'' +
                ", friendlyName='" + friendlyName + '\'' +
                '}';
    }
}
