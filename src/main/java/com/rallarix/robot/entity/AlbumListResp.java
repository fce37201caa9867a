/*
 * Response holder with one page of albums plus message, page number and status code.
 */
package com.rallarix.robot.entity;

import java.util.List;

public class AlbumListResp {

    /**
     * Null until set, so check before iterating.
     */
    private List<AlbumEntity> dataList;
    private String message;
    /**
     * Reads 0 when never set.
     */
    private int pageNum;
    /**
     * Kept as a String, so compare with equals.
     */
    private String statusCode;

    public List<AlbumEntity> getDataList() {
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

    public void setDataList(List<AlbumEntity> dataList) {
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
