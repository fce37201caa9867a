/*
 * Album record: id, cover image string, name, author, item count, type id and views.
 */
package com.rallarix.robot.entity;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class AlbumEntity implements Serializable {

    private int albumId;
    private String albumImg;
    private String albumName;
    private String author;
    /**
     * Kept as given; nothing here ties it to a count of content items.
     */
    private int count;
    private int typeId;
    private int views;

    public int getAlbumId() {
        return albumId;
    }

    public String getAlbumImg() {
        return albumImg;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAuthor() {
        return author;
    }

    public int getCount() {
        return count;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getViews() {
        return views;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public void setAlbumImg(String albumImg) {
        this.albumImg = albumImg;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setViews(int views) {
        this.views = views;
    }
}
