/*
 * Reply to a play-list query: ret and msg, the list itself as one raw playList string, and the
 * robot id rid. It also carries the playback status: volume, mode, state, current index and name.
 * All members are plain getters and setters, so ints read 0 and strings null when a value was
 * never set.
 */
package com.rallarix.robot.entity;

public class QueryPlayListResp {

    private int ret;
    private String msg;
    private String playList;
    private long rid;
    private int volume;
    private int mode;
    private int state;
    private int index;
    private String name;

    public int getIndex() {
        return index;
    }

    public int getMode() {
        return mode;
    }

    public String getMsg() {
        return msg;
    }

    public String getName() {
        return name;
    }

    public String getPlayList() {
        return playList;
    }

    public int getRet() {
        return ret;
    }

    /**
     * rid is a long here but an int in RobotContent, so copying it across needs a cast, and that
     * cast drops any value beyond the int range.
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

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The parameter is spelled playlist while the field is playList.
     */
    public void setPlayList(String playlist) {
        this.playList = playlist;
    }

    public void setRet(int ret) {
        this.ret = ret;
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
        // Prints every field, so it logs the whole reply, including the raw play list.
        return "QueryPlayListResp{" +
                "ret=" + ret +
                ", msg='" + msg + '\'' +
                ", playList='" + playList + '\'' +
                ", rid=" + rid +
                ", volume=" + volume +
                ", mode=" + mode +
                ", state=" + state +
                ", index=" + index +
                ", name='" + name + '\'' +
                '}';
    }
}
