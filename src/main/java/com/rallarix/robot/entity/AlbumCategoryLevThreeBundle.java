/*
 * Pairs a level-three category with the level-two categories under it; the list holds plain
 * AlbumCategoryLevTwoEntity items, not bundles.
 */
package com.rallarix.robot.entity;

import java.util.List;

public class AlbumCategoryLevThreeBundle {

    private AlbumCategoryLevThreeEntity category;

    private List<AlbumCategoryLevTwoEntity> list;

    /**
     * Leaves category and list null until set.
     */
    public AlbumCategoryLevThreeBundle() {
    }

    /**
     * Stores the list reference as given, without copying.
     */
    public AlbumCategoryLevThreeBundle(AlbumCategoryLevThreeEntity category, List<AlbumCategoryLevTwoEntity> list) {
        this.category = category;
        this.list = list;
    }

    public AlbumCategoryLevThreeEntity getCategory() {
        return category;
    }

    public List<AlbumCategoryLevTwoEntity> getList() {
        return list;
    }

    public void setCategory(AlbumCategoryLevThreeEntity category) {
        this.category = category;
    }

    public void setList(List<AlbumCategoryLevTwoEntity> list) {
        this.list = list;
    }
}
