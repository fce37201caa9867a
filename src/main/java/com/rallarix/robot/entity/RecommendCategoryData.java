/*
 * One theme in the home recommendations: its id, its sort position and its display name.
 */
package com.rallarix.robot.entity;

public class RecommendCategoryData {
    /**
     * 首页推荐中某个主题的id
     */
    private int recommendTypeId;

    /**
     * 首页推荐中某个主题的排序
     */
    private int sort;

    /**
     * 首页推荐中某个主题的名字
     */
    private String typeName;

    public void setRecommendTypeId(int recommendTypeId) {
        this.recommendTypeId = recommendTypeId;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getRecommendTypeId() {
        return recommendTypeId;
    }

    /**
     * sort is only stored; nothing in this class orders items by it.
     */
    public int getSort() {
        return sort;
    }

    public String getTypeName() {
        return typeName;
    }
}
