/*
 * Fixes the robot model and account mode this build targets as compile-time constants.
 */
package com.rallarix.robotrs20.config;

import com.rallarix.robot.app.RobotAccountModel;
import com.rallarix.robot.app.RobotType;

public class AppConstants {

    // 机型
    public static final RobotType deviceType = RobotType.Y20CPRO_EDU;

    // 账号模式
    public static final RobotAccountModel accountModel = RobotAccountModel.RS;

}
