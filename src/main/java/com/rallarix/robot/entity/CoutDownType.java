package com.rallarix.robot.entity;

/**
 * description：定时类型
 */
public class CoutDownType {
    /**
     * 关机定时类型
     */
    public static final int SHUT_DOWN = 0;
    /**
     * 重启定时类型
     */
    public static final int REBOOT = 1;
}
