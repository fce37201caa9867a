/*
 * Pairs a level-two category with the level-one subcategories under it, the form AgeCategoryResp's
 * data list holds.
 */
package com.rallarix.robot.entity;

import java.util.List;

public class AlbumCategoryLevTwoBundle {

    private AlbumCategoryLevTwoEntity category;

    private List<AlbumCategoryLevOneEntity> list;

    /**
     * Both fields stay null until set.
     */
    public AlbumCategoryLevTwoBundle() {
    }

    /**
     * Keeps the given list reference rather than a copy.
     */
    public AlbumCategoryLevTwoBundle(AlbumCategoryLevTwoEntity category, List<AlbumCategoryLevOneEntity> list) {
        this.category = category;
        this.list = list;
    }

    public AlbumCategoryLevTwoEntity getCategory() {
        return category;
    }

    public List<AlbumCategoryLevOneEntity> getList() {
        return list;
    }

    public void setCategory(AlbumCategoryLevTwoEntity category) {
        this.category = category;
    }

    public void setList(List<AlbumCategoryLevOneEntity> list) {
        this.list = list;
    }
}
