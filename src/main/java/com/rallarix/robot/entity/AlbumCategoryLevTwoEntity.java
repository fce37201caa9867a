/*
 * Level-two category record with id, two logo strings, name, sort value and a flag for whether
 * subcategories exist. Fields map one-to-one to accessors; nothing is validated or derived.
 */
package com.rallarix.robot.entity;

public class AlbumCategoryLevTwoEntity {

    private int classifyId;
    private String classifyLogo;
    //指令机分类图标
    private String classifyLogoRobot;
    private String classifyName;
    /**
     * Stored only; this class never orders by it.
     */
    private int classifySort;
    /**
     * Defaults to false, so a record whose source omits it reads as having no subcategories.
     */
    private boolean havesub;

    public int getClassifyId() {
        return classifyId;
    }

    public String getClassifyLogo() {
        return classifyLogo;
    }

    public String getClassifyLogoRobot() {
        return classifyLogoRobot;
    }

    public String getClassifyName() {
        return classifyName;
    }

    public int getClassifySort() {
        return classifySort;
    }

    public boolean isHavesub() {
        return havesub;
    }

    public void setClassifyId(int classifyId) {
        this.classifyId = classifyId;
    }

    public void setClassifyLogo(String classifyLogo) {
        this.classifyLogo = classifyLogo;
    }

    public void setClassifyLogoRobot(String classifyLogoRobot) {
        this.classifyLogoRobot = classifyLogoRobot;
    }

    public void setClassifyName(String classifyName) {
        this.classifyName = classifyName;
    }

    public void setClassifySort(int classifySort) {
        this.classifySort = classifySort;
    }

    public void setHavesub(boolean havesub) {
        this.havesub = havesub;
    }
}
