/*
 * Pairs an old-format level-one category with the albums listed under it.
 */
package com.rallarix.robot.entity;

import java.util.List;

public class AlbumCategoryLevOneBundle {

    private AlbumCategoryLevOneEntityOld mAlbumCategoryLevOneEntityOld;

    /**
     * May be null or empty; nothing here checks.
     */
    private List<AlbumEntity> mAlbumEntities;

    /**
     * Leaves both fields null until the setters are called.
     */
    public AlbumCategoryLevOneBundle() {
    }

    /**
     * Keeps the given list reference as is, so later changes to that list show through
     * getAlbumEntities.
     */
    public AlbumCategoryLevOneBundle(AlbumCategoryLevOneEntityOld albumCategoryLevOneEntityOld, List<AlbumEntity> albumEntities) {
        mAlbumCategoryLevOneEntityOld = albumCategoryLevOneEntityOld;
        mAlbumEntities = albumEntities;
    }

    public AlbumCategoryLevOneEntityOld getAlbumCategoryLevOneEntityOld() {
        return mAlbumCategoryLevOneEntityOld;
    }

    public List<AlbumEntity> getAlbumEntities() {
        return mAlbumEntities;
    }

    public void setAlbumCategoryLevOneEntityOld(AlbumCategoryLevOneEntityOld albumCategoryLevOneEntityOld) {
        mAlbumCategoryLevOneEntityOld = albumCategoryLevOneEntityOld;
    }

    public void setAlbumEntities(List<AlbumEntity> albumEntities) {
        mAlbumEntities = albumEntities;
    }
}
