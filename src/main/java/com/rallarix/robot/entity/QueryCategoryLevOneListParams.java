/*
 * Holds the single classifyId sent with a first-level category list query.
 */
package com.rallarix.robot.entity;

public class QueryCategoryLevOneListParams {
    public int classifyId;

    public QueryCategoryLevOneListParams(int classifyId) {
        this.classifyId = classifyId;
    }
}
