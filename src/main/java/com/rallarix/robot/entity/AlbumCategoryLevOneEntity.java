/*
 * Data holder for the innermost category level: a subcategory's id, logo, name and sort value,
 * plus a classifyId. Instances are the items of AlbumCategoryLevTwoBundle's list.
 */
package com.rallarix.robot.entity;

public class AlbumCategoryLevOneEntity {

    private int classifyId;
    private int subClassifyId;
    /**
     * Kept as a plain string; nothing here loads or validates it.
     */
    private String subClassifyLogo;
    private String subClassifyName;
    /**
     * Only stored; this class does no ordering. Unset int fields read as 0.
     */
    private int subClassifySort;

    public int getClassifyId() {
        return classifyId;
    }

    public int getSubClassifyId() {
        return subClassifyId;
    }

    public String getSubClassifyLogo() {
        return subClassifyLogo;
    }

    public String getSubClassifyName() {
        return subClassifyName;
    }

    public int getSubClassifySort() {
        return subClassifySort;
    }

    public void setClassifyId(int classifyId) {
        this.classifyId = classifyId;
    }

    public void setSubClassifyId(int subClassifyId) {
        this.subClassifyId = subClassifyId;
    }

    public void setSubClassifyLogo(String subClassifyLogo) {
        this.subClassifyLogo = subClassifyLogo;
    }

    public void setSubClassifyName(String subClassifyName) {
        this.subClassifyName = subClassifyName;
    }

    public void setSubClassifySort(int subClassifySort) {
        this.subClassifySort = subClassifySort;
    }
}
