/*
 * Keys for AppConfig's map; every key except CONFIGURE_READY has its own setter.
 */
package com.rallarix.robot.app;

public enum ConfigKeys {
    CONFIGURE_READY,
    APPLICATION_CONTEXT,
    ROBOT_TYPE,
    BASE_URL,
    SOCKET_IP,
    SOCKET_PORT,
    MUSIC_RESOURCE_URL,
    UPDATE_URL,
    YZX_ACCOUNT_SID,
    YZX_APP_ID,
    YZX_AUTH_TOKEN
}
