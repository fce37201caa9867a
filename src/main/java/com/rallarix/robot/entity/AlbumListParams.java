/*
 * Request parameter holding a content type id in a public field.
 */
package com.rallarix.robot.entity;

public class AlbumListParams {

    public int contentTypeId;

    public AlbumListParams(int contentTypeId) {
        this.contentTypeId = contentTypeId;
    }
}
