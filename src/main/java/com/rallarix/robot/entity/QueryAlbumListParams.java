/*
 * Request parameters for an album list query: a classify id, a sub-classify id and a page number,
 * all public fields set by the constructor.
 */
package com.rallarix.robot.entity;

public class QueryAlbumListParams {
    public int classifyId;
    public int subClassifyId;
    public int page;

    public QueryAlbumListParams(int classifyId, int subClassifyId, int page) {
        this.classifyId = classifyId;
        this.subClassifyId = subClassifyId;
        this.page = page;
    }
}
