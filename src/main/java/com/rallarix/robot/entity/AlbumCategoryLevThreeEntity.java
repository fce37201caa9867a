/*
 * Level-three category record: numeric type id, logo string and display name, with plain
 * accessors.
 */
package com.rallarix.robot.entity;

public class AlbumCategoryLevThreeEntity {

    /**
     * Defaults to 0 when never set, so 0 cannot be told apart from a missing id.
     */
    private int typeId;
    private String typeLogo;
    private String typeName;

    public int getTypeId() {
        return typeId;
    }

    public String getTypeLogo() {
        return typeLogo;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setTypeLogo(String typeLogo) {
        this.typeLogo = typeLogo;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
