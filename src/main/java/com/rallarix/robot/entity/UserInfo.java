/*
 * Holds one user's profile data behind getters and setters, including name and contact fields, an
 * online flag, a controller value and an icon location. The icon is kept as a separate host and
 * path. getWholeIconUri joins them only when asked, and it also decides whether the user has an
 * icon at all.
 */
package com.rallarix.robot.entity;

import android.text.TextUtils;

public class UserInfo {
    private int controller;
    private long phone;
    private String headshot;
    private String sex;
    private String name;
    private String nickname;
    private boolean online;
    private int id;
    private String addr;
    /**
     * Prefix placed in front of iconUri by getWholeIconUri; it has a setter, but toString does not
     * print it.
     */
    private String iconHost;
    private String iconUri;

    public String getAddr() {
        return addr;
    }

    public int getController() {
        return controller;
    }

    public String getHeadshot() {
        return headshot;
    }

    public String getIconHost() {
        return iconHost;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean getOnline() {
        return online;
    }

    public long getPhone() {
        return phone;
    }

    public String getSex() {
        return sex;
    }

    /**
     * Uses iconUri alone to decide whether an icon exists, so null or empty returns null whatever
     * iconHost holds. Otherwise the two parts are concatenated with no separator added: host "h/"
     * and uri "a.png" give "h/a.png", so the slash must already be in one of them.
     */
    public String getWholeIconUri() {
        if (TextUtils.isEmpty(iconUri)) {
            return null;
        }
        return iconHost + iconUri;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setController(int controller) {
        this.controller = controller;
    }

    public void setHeadshot(String headshot) {
        this.headshot = headshot;
    }

    public void setIconHost(String iconHost) {
        this.iconHost = iconHost;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setPhone(long phone) {
        this.phone = phone;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "controller=" + controller +
                ", phone=" + phone +
                ", headshot='" + headshot + '\'' +
                ", sex='" + sex + '\'' +
                ", name='" + name + '\'' +
                ", nickname='" + nickname + '\'' +
                ", online=" + online +
                ", id=" + id +
                ", addr='" + addr + '\'' +
                ", iconUri='" + iconUri + '\'' +
                '}';
    }
}
