/*
 * Banner entry with a numeric content type id plus logo and name strings.
 */
package com.rallarix.robot.entity;

public class ContentBannerEntity {

    /**
     * Reads 0 when never set.
     */
    private int contentTypeId;
    /**
     * Two String fields declared together; both start as null.
     */
    private String typeLogo, typeName;

    public int getContentTypeId() {
        return contentTypeId;
    }

    public String getTypeLogo() {
        return typeLogo;
    }

    public String getTypeName() {
        return typeName;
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
}
