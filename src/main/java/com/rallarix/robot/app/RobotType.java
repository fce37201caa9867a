/*
 * Robot model constants, each carrying a string returned by getValue; BEIZHI's string differs from
 * its name, so match on getValue, not name().
 */
package com.rallarix.robot.app;

public enum RobotType {

    RS20("RS20"),
    Y20CPRO("Y20CPRO"),
    Y20CPRO_EDU("Y20CPRO_EDU"),
    UNIVERSAL20("UNIVERSAL20"),
    Y148("Y148"),
    YQ110("YQ110"),
    BEIZHI("xiaoyihudong"),
    Y50BPRO("Y50BPRO");

    private final String value;

    RobotType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
