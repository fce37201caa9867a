/*
 * A single process-wide holder of the current UserInfo. setUserInfo both stores the profile and
 * posts it as a sticky UserInfoHolder, so a subscriber that registers later still receives the
 * latest one. The getters read the stored value and return fixed defaults (0, "", null) while none
 * is set.
 */
package com.rallarix.robotrs20.user;

import android.text.TextUtils;

import com.rallarix.robot.entity.UserInfo;
import com.rallarix.robotrs20.event.UserInfoHolder;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds the logged-in user's profile for this process; screens set it after each user-info
 * request and read it back. Each change is posted (sticky) as a UserInfoHolder for the Me tab.
 */
public class UserInfoManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final UserInfoManager instance = new UserInfoManager();

    private UserInfo userInfo;

    private UserInfoManager() {
    }

    public static UserInfoManager getInstance() {
        return instance;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        // A null userInfo is stored and posted as well; the getters then fall back to their
        // defaults.
        EventBus.getDefault().postSticky(new UserInfoHolder(userInfo));
    }

    public long getPhone() {
        return userInfo == null ? 0 : userInfo.getPhone();
    }

    public String getSex() {
        return userInfo == null ? "" : userInfo.getSex();
    }

    /** The nickname, or the phone number while no nickname is set. */
    public String getDisplayName() {
        if (userInfo == null) {
            return "";
        }
        // An empty or null nickname falls back to the phone: nickname "" with phone 5551234 gives
        // "5551234".
        return TextUtils.isEmpty(userInfo.getNickname()) ? String.valueOf(userInfo.getPhone()) : userInfo.getNickname();
    }

    public String getIconUri() {
        // Returns null rather than "" while no user is set, unlike the other getters.
        return userInfo == null ? null : userInfo.getWholeIconUri();
    }
}
