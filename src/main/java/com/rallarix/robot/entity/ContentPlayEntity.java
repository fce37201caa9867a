/*
 * Snapshot of playback status: volume, mode, track name, index, state and audio resource id, with
 * accessors and a toString over all six.
 */
package com.rallarix.robot.entity;

public class ContentPlayEntity {

    private int volume;
    /**
     * Mode and state are stored as raw ints; nothing here checks their range.
     */
    private int mode;
    private String name;
    /**
     * Index as given; no bounds are enforced here.
     */
    private int index;
    private int state;
    //音频资源ID
    private long rid;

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
     * Returned as long; assigning it to an int would cut ids above 2147483647.
     */
    public long getRid() {
        return rid;
    }

    public int getState() {
        return state;
    }

    public int getVolume() {
        return volume;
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

    public void setRid(long rid) {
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
        return "ContentPlayEntity{" +
                "volume=" + volume +
                ", mode=" + mode +
                ", name='" + name + '\'' +
                ", index=" + index +
                ", state=" + state +
                ", rid=" + rid +
                '}';
    }
}
