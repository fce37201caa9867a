/*
 * One playable content item of an album: ids, name, URL, MIME type, size, file suffix and view
 * count, with plain accessors.
 */
package com.rallarix.robot.entity;

import android.support.annotation.Keep;

@Keep
public class AlbumContentEntity {

    /**
     * The album this item belongs to; nothing here checks it against an AlbumEntity.
     */
    private int albumId;
    private int contentId;
    private String contentName;
    private String contentUrl;
    private String mimeType;
    /**
     * An int, so the largest size it can hold is 2147483647.
     */
    private int size;
    private String suffix;
    private int views;

    public int getAlbumId() {
        return albumId;
    }

    public int getContentId() {
        return contentId;
    }

    public String getContentName() {
        return contentName;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getSize() {
        return size;
    }

    public String getSuffix() {
        return suffix;
    }

    public int getViews() {
        return views;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setViews(int views) {
        this.views = views;
    }
}
