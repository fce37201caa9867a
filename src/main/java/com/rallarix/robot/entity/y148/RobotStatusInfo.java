/*
 * Holds one snapshot of a robot's status as plain fields that are set one at a time through
 * setters and read back through getters. No method checks or converts a value, so any int, or a
 * null string, is stored exactly as given. The class is Serializable but declares no
 * serialVersionUID, so the runtime computes one from the class's shape.
 */
package com.rallarix.robot.entity.y148;

import java.io.Serializable;

public class RobotStatusInfo implements Serializable {
    private int batteryLevel;
    private int batteryState;
    private int connectState;
    private int locationState;
    private int underPanState;
    /**
     * Defaults to false until setInitMap is called.
     */
    private boolean initMap;
    /**
     * Starts as null until it is set.
     */
    private String currentTaskInfo;


    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getBatteryState() {
        return batteryState;
    }

    public int getConnectState() {
        return connectState;
    }

    public String getCurrentTaskInfo() {
        return currentTaskInfo;
    }

    public int getLocationState() {
        return locationState;
    }

    public int getUnderPanState() {
        return underPanState;
    }

    public boolean isInitMap() {
        return initMap;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setBatteryState(int batteryState) {
        this.batteryState = batteryState;
    }

    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    public void setCurrentTaskInfo(String currentTaskInfo) {
        this.currentTaskInfo = currentTaskInfo;
    }

    public void setInitMap(boolean initMap) {
        this.initMap = initMap;
    }

    public void setLocationState(int locationState) {
        this.locationState = locationState;
    }

    public void setUnderPanState(int underPanState) {
        this.underPanState = underPanState;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order. A null currentTaskInfo prints as 'null' inside
        // the quotes.
        return "RobotStatusInfo{" +
                "batteryLevel=" + batteryLevel +
                ", batteryState=" + batteryState +
                ", connectState=" + connectState +
                ", locationState=" + locationState +
                ", underPanState=" + underPanState +
                ", initMap=" + initMap +
                ", currentTaskInfo='" + currentTaskInfo + '\'' +
                '}';
    }
}
