/*
 * Lists the robot motion commands, each carrying the lowercase string sent for it.
 */
package com.rallarix.robot.entity;

/**
 * description：机器人的指令
 */
public enum RobotCMD {
    FORWARD("forward"),         //前进
    BACK("back"),               //后退
    LEFT("turn_left"),          //左转
    RIGHT("turn_right"),        //右转
    HEAD_UP("head_up"),          //头部向上俯仰
    HEAD_LEFT("head_left"),     //头部向左转动
    HEAD_DOWN("head_down"),     //头部向下俯仰
    HEAD_RIGHT("head_right"),   //头部向右转动
    STOP("stop");               //停止运动

    private String mName;

    RobotCMD(String name) {
        this.mName = name;
    }

    /**
     * Returns the command string, not the constant name, so LEFT prints as "turn_left"; valueOf
     * still needs the constant name "LEFT".
     */
    @Override
    public String toString() {
        return mName;
    }

}
