/*
 * Wraps a UserInfo in a public field so it can be passed as an event.
 */
package com.rallarix.robotrs20.event;

import com.rallarix.robot.entity.UserInfo;

public class UserInfoHolder {

    public UserInfo userInfo;

    public UserInfoHolder(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
