/*
 * Two query modes for album lists; as an enum it serializes by name.
 */
package com.rallarix.robot.entity;

import java.io.Serializable;

public enum AlbumListQueryType implements Serializable {
    BY_TYPE,    //根据分类id查询
    BY_AGE      //根据年龄段查询
}
