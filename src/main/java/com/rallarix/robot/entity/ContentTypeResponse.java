/*
 * Holds a paged content reply: a status code and message (both strings), a pageNum count and a
 * list of ContentBannerEntity items, all read and written only through plain getters and setters.
 * The nested DataListBean is a separate record for one content column, with an id, logo address,
 * name and view count. toString prints the four outer fields, with the list shown through its own
 * toString.
 */
package com.rallarix.robot.entity;

import java.util.List;

public class ContentTypeResponse {
    /**
     * 错误信息
     */
    private String message;
    /**
     * 错误码
     */
    private String statusCode;
    /**
     * 数据总计
     */
    private int pageNum;
    /**
     * 数据集合
     */
    private List<ContentBannerEntity> dataList;

    /**
     * Returns the stored list itself rather than a copy, so changes made through it are seen by
     * this object; it is null until setDataList is called.
     */
    public List<ContentBannerEntity> getDataList() {
        return dataList;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Nothing in this class ties pageNum to the size of dataList; it stays 0 until set.
     */
    public int getPageNum() {
        return pageNum;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setDataList(List<ContentBannerEntity> dataList) {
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

    @Override
    public String toString() {
        // Strings are quoted and the list is appended as is, so a null list prints as "null".
        return "ContentTypeResponse{" +
                "message='" + message + '\'' +
                ", statusCode='" + statusCode + '\'' +
                ", pageNum=" + pageNum +
                ", dataList=" + dataList +
                '}';
    }

    /**
     * Static nested record, so it can be created without an outer instance; its ints default to 0
     * and its strings to null.
     */
    public static class DataListBean {
        /**
         * 栏目id
         */
        private int contentTypeId;
        /**
         * 图片地址
         */
        private String typeLogo;
        /**
         * 栏目名称
         */
        private String typeName;
        /**
         * 浏览次数
         */
        private int views;

        public int getContentTypeId() {
            return contentTypeId;
        }

        public String getTypeLogo() {
            return typeLogo;
        }

        public String getTypeName() {
            return typeName;
        }

        public int getViews() {
            return views;
        }

        public void setContentTypeId(int contentTypeId) {
            this.contentTypeId = contentTypeId;
        }

        public void setTypeLogo(String typeLogo) {
            this.typeLogo = typeLogo;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public void setViews(int views) {
            this.views = views;
        }
    }
}
