/*
 * Older-format level-one category record with an id, sort order and type name.
 */
package com.rallarix.robot.entity;

import com.google.gson.annotations.SerializedName;

public class AlbumCategoryLevOneEntityOld {

    /**
     * Gson fills categoryId from the JSON key recommendTypeId and writes it back under that key; a
     * JSON key named categoryId is ignored.
     */
    @SerializedName("recommendTypeId")
    private int categoryId;
    private int sort;
    private String typeName;

    public int getCategoryId() {
        return categoryId;
    }

    public int getSort() {
        return sort;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
