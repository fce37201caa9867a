/*
 * Describes one robot: a string id and a long rid, name, controller, serial, battery level,
 * version, address, and flags for being online and for having an initialized map. It also holds
 * int codes for location, charging and chassis state. It implements Serializable, so a whole Robot
 * can be passed in a Bundle or Intent extra. rname starts as an empty string, so getRname returns
 * "" rather than null when no name is set, while the other strings default to null.
 */
package com.rallarix.robot.entity;

import java.io.Serializable;

/**
 * description：机器人
 */
public class Robot implements Serializable {
    private String id;
    private long rid;
    private String rname = "";
    private long controller;
    private String serial;
    private int battery;
    private String version;
    private String addr;
    private boolean online;
    private boolean initMap;
    private int locationState;
    private int batteryState; //机器人充电状态
    private int underPanState; //机器人底盘状态

    /**
     * initMap is false until set; toString does not show it.
     */
    public boolean isInitMap() {
        return initMap;
    }

    public void setInitMap(boolean initMap) {
        this.initMap = initMap;
    }
    public String getId() {
        return id;
    }

    public long getController() {
        return controller;
    }

    public String getAddr() {
        return addr;
    }

    public String getVersion() {
        return version;
    }

    public int getBattery() {
        return battery;
    }

    public String getSerial() {
        return serial;
    }

    public long getRid() {
        return rid;
    }

    public boolean isOnline() {
        return online;
    }

    public String getRname() {
        return rname;
    }

    /**
     * locationState is an int code stored as given, and reads 0 when unset.
     */
    public int getLocationState() {
        return locationState;
    }

    public void setLocationState(int locationState) {
        this.locationState = locationState;
    }

    public int getBatteryState() {
        return batteryState;
    }

    public int getUnderPanState() {
        return underPanState;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setController(long controller) {
        this.controller = controller;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * Passing null here replaces the empty default, so getRname can then return null.
     */
    public void setRname(String rname) {
        this.rname = rname;
    }

    public void setBatteryState(int batteryState) {
        this.batteryState = batteryState;
    }

    public void setUnderPanState(int underPanState) {
        this.underPanState = underPanState;
    }

    @Override
    public String toString() {
        // Omits initMap, locationState, batteryState and underPanState. It wraps the numeric rid,
        // controller and battery in quotes, so a missing field here does not mean it was unset.
        return "Robot{" +
                "id='" + id + '\'' +
                ", addr='" + addr + '\'' +
                ", rid='" + rid + '\'' +
                ", rname='" + rname + '\'' +
                ", online=" + online +
                ", controller='" + controller + '\'' +
                ", serial='" + serial + '\'' +
                ", battery='" + battery + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
