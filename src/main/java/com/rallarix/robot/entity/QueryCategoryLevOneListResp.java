/*
 * Result of a first-level category query: a status code and a message as strings, a count in
 * pageNum and a list of AlbumCategoryLevOneEntity items. Unlike the album responses, the list
 * field is named data, so its accessors are getData and setData. pageNum is not checked against
 * the list's size.
 */
package com.rallarix.robot.entity;

import java.util.List;

public class QueryCategoryLevOneListResp {

    /**
     * 此次查询返回是否有异常
     */
    private String statusCode;

    /**
     * 此次查询返回的一些信息
     */
    private String message;

    /**
     * 返回数据个数
     */
    private int pageNum;

    /**
     * 数据
     */
    private List<AlbumCategoryLevOneEntity> data;

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setData(List<AlbumCategoryLevOneEntity> data) {
        this.data = data;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public int getPageNum() {
        return pageNum;
    }

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public List<AlbumCategoryLevOneEntity> getData() {
        return data;
    }
}
