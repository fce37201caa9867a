/*
 * Request parameters: search text and page number, in public mutable fields.
 */
package com.rallarix.robot.entity;

public class AlbumContentQueryWordParams {
    public String search;
    public int pageNum;

    public AlbumContentQueryWordParams(String search, int pageNum) {
        this.search = search;
        this.pageNum = pageNum;
    }
}
