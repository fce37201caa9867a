/*
 * Response holder with one page of album content items plus message, page number and status code.
 */
package com.rallarix.robot.entity;

import java.util.List;

public class AlbumContentResp {

    /**
     * Null until set, so check before iterating.
     */
    private List<AlbumContentEntity> dataList;
    private String message;
    /**
     * Reads 0 when never set.
     */
    private int pageNum;
    /**
     * Kept as a String; compare with equals, not ==.
     */
    private String statusCode;

    public List<AlbumContentEntity> getDataList() {
        return dataList;
    }

    public String getMessage() {
        return message;
    }

    public int getPageNum() {
        return pageNum;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setDataList(List<AlbumContentEntity> dataList) {
        this.dataList = dataList;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }
}
