/*
 * Account model constants, each carrying a fixed string returned by getValue.
 */
package com.rallarix.robot.app;

public enum RobotAccountModel {

    RS("RS"),
    Y148("Y138");

    private final String value;

    RobotAccountModel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
