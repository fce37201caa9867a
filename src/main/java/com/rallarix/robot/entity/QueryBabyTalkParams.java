/*
 * Wraps a single id string as a query parameter in a public field set by the constructor.
 */
package com.rallarix.robot.entity;

public class QueryBabyTalkParams {
    public String id;

    public QueryBabyTalkParams(String id) {
        this.id = id;
    }
}
