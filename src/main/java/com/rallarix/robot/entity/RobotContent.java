/*
 * Holds a robot playback status or command: a cmd string, the current index, mode, name, robot id,
 * state and volume. All members are plain getters and setters, so unset ints read 0 and unset
 * strings null. rid is an int here, while QueryPlayListResp holds it as a long.
 */
package com.rallarix.robot.entity;

public class RobotContent {
    private String cmd;
    private int index;
    private int mode;
    private String name;
    private int rid;
    private int state;
    private int volume;

    public String getCmd() {
        return cmd;
    }

    public int getIndex() {
        return index;
    }

    public int getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    /**
     * Being an int, rid cannot hold robot ids above the int range.
     */
    public int getRid() {
        return rid;
    }

    public int getState() {
        return state;
    }

    public int getVolume() {
        return volume;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    @Override
    public String toString() {
        // Prints volume, mode, name, index, cmd, state and rid in that order, with only the
        // strings quoted.
        return "SendPlayListResp{" +
                "volume=" + volume +
                ", mode=" + mode +
                ", name='" + name + '\'' +
                ", index=" + index +
                ", cmd='" + cmd + '\'' +
                ", state=" + state +
                ", rid=" + rid +
                '}';
    }
}
