/*
 * Request parameter carrying a content type as a long.
 */
package com.rallarix.robot.entity;

public class ContentTypeParams {

    public long type;

    public ContentTypeParams(long type) {
        this.type = type;
    }
}
