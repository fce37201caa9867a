/*
 * Snapshot of one robot's status that can be flattened into an Android Parcel and rebuilt from it:
 * name, current task text, battery level and state, connection, location and under-pan state
 * codes, and an initMap flag. writeToParcel and the Parcel constructor must move the fields in
 * identical order. The framework uses CREATOR to rebuild instances from the parcel.
 */
package com.rallarix.robot.entity.y148;

import android.os.Parcel;
import android.os.Parcelable;

public class RobotDevice implements Parcelable {

    private String robotName;
    private String currentTaskInfo;
    private int batteryLevel;
    private int batteryState;
    private int connectState;
    private int locationState;
    private int underPanState;
    private boolean initMap;

    /**
     * The no-argument constructor leaves the strings null, the ints 0 and initMap false until
     * setters fill them.
     */
    public RobotDevice() {
    }

    /**
     * Reads back in exactly the order writeToParcel wrote: two strings, five ints, then one byte.
     * A Parcel carries no field names, so swapping any two reads would silently assign values to
     * the wrong fields.
     */
    protected RobotDevice(Parcel in) {
        robotName = in.readString();
        currentTaskInfo = in.readString();
        batteryLevel = in.readInt();
        batteryState = in.readInt();
        connectState = in.readInt();
        locationState = in.readInt();
        underPanState = in.readInt();
        // The flag travels as a byte, so any nonzero value counts as true.
        initMap = in.readByte() != 0;
    }

    /**
     * Android's Parcelable contract requires this public static CREATOR; it builds one instance
     * through the Parcel constructor, or an empty array of the requested size.
     */
    public static final Creator<RobotDevice> CREATOR = new Creator<RobotDevice>() {
        @Override
        public RobotDevice createFromParcel(Parcel in) {
            return new RobotDevice(in);
        }

        @Override
        public RobotDevice[] newArray(int size) {
            return new RobotDevice[size];
        }
    };

    public static Creator<RobotDevice> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors that need special handling.
        return 0;
    }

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

    public String getRobotName() {
        return robotName;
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

    public void setRobotName(String robotName) {
        this.robotName = robotName;
    }

    public void setUnderPanState(int underPanState) {
        this.underPanState = underPanState;
    }

    @Override
    public String toString() {
        return "RobotDevice{" +
                "robotName='" + robotName + '\'' +
                ", currentTaskInfo='" + currentTaskInfo + '\'' +
                ", batteryLevel=" + batteryLevel +
                ", batteryState=" + batteryState +
                ", connectState=" + connectState +
                ", locationState=" + locationState +
                ", underPanState=" + underPanState +
                ", initMap=" + initMap +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the Parcel constructor, so a new field has to be added at the
        // same position in both methods.
        dest.writeString(robotName);
        dest.writeString(currentTaskInfo);
        dest.writeInt(batteryLevel);
        dest.writeInt(batteryState);
        dest.writeInt(connectState);
        dest.writeInt(locationState);
        dest.writeInt(underPanState);
        dest.writeByte((byte) (initMap ? 1 : 0));
    }
}
