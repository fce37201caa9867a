/*
 * Response holder that pairs a list of AlbumCategoryLevThreeBundle entries with a message, a page
 * number and a status code, all filled and read through plain getters and setters.
 */
package com.rallarix.robot.entity;

import java.util.List;

public class TypeCategoryResp {
    private List<AlbumCategoryLevThreeBundle> data;
    private String message;
    private int pageNum;
    private String statusCode;

    public List<AlbumCategoryLevThreeBundle> getData() {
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

    public void setData(List<AlbumCategoryLevThreeBundle> data) {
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

    @Override
    public String toString() {
        // Prints message, statusCode and pageNum before data, so the status shows first even when
        // the list is long; a null list prints as the text null.
        return "TypeCategoryResp{" +
                "message='" + message + '\'' +
                ", statusCode='" + statusCode + '\'' +
                ", pageNum=" + pageNum +
                ", data=" + data +
                '}';
    }
}
