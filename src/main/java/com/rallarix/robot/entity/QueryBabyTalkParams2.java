/*
 * Query parameters holding an id, an index and an isNewLog flag.
 */
package com.rallarix.robot.entity;

public class QueryBabyTalkParams2 {
    public String id;
    public int i;
    public boolean isNewLog;

    /**
     * The index argument is stored in the field named i.
     */
    public QueryBabyTalkParams2(String id, int index, boolean isNewLog) {
        this.id = id;
        this.i = index;
        this.isNewLog = isNewLog;
    }
}
