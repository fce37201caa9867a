/*
 * Result of a recommended-items query with the same shape as the album list result: a status code,
 * a message, a count in pageNum and a list of AlbumEntity items. pageNum is not checked against
 * the list, and the list is null until set.
 */
package com.rallarix.robot.entity;

import java.util.List;

public class RecommendItemResp {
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
    private List<AlbumEntity> dataList;

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setDataList(List<AlbumEntity> dataList) {
        this.dataList = dataList;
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
     * Returns the stored list itself rather than a copy.
     */
    public List<AlbumEntity> getDataList() {
        return dataList;
    }
}
