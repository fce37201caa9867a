/*
 * Holds, in a public static non-final field, the activity class opened once a session exists but
 * no robot is under control.
 */
package com.rallarix.robotrs20;

import com.rallarix.robotrs20.activity.FirstBindDeviceActivity;

/**
 * The screen the app returns to when it has a session but no robot under control: the picker of
 * bound robots.
 */
public class AppActivities {
    public static Class activityClass = FirstBindDeviceActivity.class;
}
