/*
 * Response holder whose data lists level-two category bundles, alongside message, page number and
 * status code.
 */
package com.rallarix.robot.entity;

import java.util.List;

public class AgeCategoryResp {

    private List<AlbumCategoryLevTwoBundle> data;
    private String message;
    private int pageNum;
    /**
     * A String, so compare codes with equals; this and the other fields stay null or 0 until set.
     */
    private String statusCode;

    public List<AlbumCategoryLevTwoBundle> getData() {
        return data;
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

    public void setData(List<AlbumCategoryLevTwoBundle> data) {
        this.data = data;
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
