/*
 * Lists the screens ContentActivity can show; passed in launch extras under content_type to choose
 * one.
 */
package com.rallarix.robotrs20.constant;

import java.io.Serializable;

public enum ContentType implements Serializable {
    HIMALAYA,
    HIMALAYA_ALBUM_SEARCH,
    HIMALAYA_ALBUM_LIST,
    HIMALAYA_ALBUM_CONTENT,

    CUSTOM_ALBUM_SEARCH,
    CUSTOM_ALBUM_CATEGORY,
    CUSTOM_ALBUM_LIST,
    CUSTOM_ALBUM_CONTENT
}
