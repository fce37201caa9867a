/*
 * Request parameters: album id and page number, in public mutable fields.
 */
package com.rallarix.robot.entity;

public class AlbumContentQueryIdParams {
    public int albumId;
    public int pageNum;

    public AlbumContentQueryIdParams(int albumId, int pageNum) {
        this.albumId = albumId;
        this.pageNum = pageNum;
    }
}
