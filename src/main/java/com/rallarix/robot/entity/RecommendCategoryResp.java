/*
 * Result of the recommendation theme query: a status code and a message as strings, a count in
 * pageNum and a list of RecommendCategoryData themes, with plain accessors only.
 */
package com.rallarix.robot.entity;

import java.util.List;

public class RecommendCategoryResp {
    private String statusCode;
    private String message;
    // dataList的大小
    private int pageNum;
    /**
     * Null until setDataList is called; the getter returns this same instance.
     */
    private List<RecommendCategoryData> dataList;

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setDataList(List<RecommendCategoryData> dataList) {
        this.dataList = dataList;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Meant to equal dataList's size, but the setters do not enforce that.
     */
    public int getPageNum() {
        return pageNum;
    }

    public List<RecommendCategoryData> getDataList() {
        return dataList;
    }
}
