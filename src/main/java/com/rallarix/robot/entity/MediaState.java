/*
 * Snapshot of media playback: the current and maximum volume, the name of the playing music or
 * video, and an int state code. It implements Serializable, so it can be put into a Bundle or
 * Intent extra. Because it declares no serialVersionUID, the runtime derives one from the class
 * shape, and changing the fields changes that value.
 */
package com.rallarix.robot.entity;

import java.io.Serializable;

/**
 * description：多媒体播放状态
 */

public class MediaState implements Serializable {
    /**
     * currentVol is stored as given; nothing here keeps it between 0 and maxVol.
     */
    private int currentVol; //当前音量
    private int maxVol;     //最大音量
    private String musicOrVideoname; //视频或音乐的名字
    private int state;              //播放状态

    public int getCurrentVol() {
        return currentVol;
    }

    public int getMaxVol() {
        return maxVol;
    }

    public String getMusicOrVideoname() {
        return musicOrVideoname;
    }

    public int getState() {
        return state;
    }

    public void setCurrentVol(int currentVol) {
        this.currentVol = currentVol;
    }

    public void setMaxVol(int maxVol) {
        this.maxVol = maxVol;
    }

    public void setMusicOrVideoname(String musicOrVideoname) {
        this.musicOrVideoname = musicOrVideoname;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "MediaState{" +
                "currentVol=" + currentVol +
                ", maxVol=" + maxVol +
                ", musicOrVideoname='" + musicOrVideoname + '\'' +
                ", state=" + state +
                '}';
    }
}
