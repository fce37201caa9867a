/*
 * Plain bean pairing an integer type, an optional Album and a tag string, with getters, setters
 * and a toString that prints all three; @Keep tells the code shrinker to leave the class in place.
 */
package com.rallarix.robotrs20.entity;

import android.support.annotation.Keep;

import com.ximalaya.ting.android.opensdk.model.album.Album;

@Keep
public class HimalayaListEntity {

    /**
     * No range is checked here, so any int is stored exactly as given.
     */
    private int type;
    private Album album;
    private String tag;

    public Album getAlbum() {
        return album;
    }

    public String getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "HimalayaListEntity{" +
                "type=" + type +
                ", album=" + album +
                ", tag='" + tag + '\'' +
                '}';
    }
}
