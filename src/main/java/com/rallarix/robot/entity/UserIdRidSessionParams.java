/*
 * Groups a long id with rid and session strings; the fields are public and the constructor sets
 * them.
 */
package com.rallarix.robot.entity;

public class UserIdRidSessionParams {
    public long id;
    public String rid;
    public String session;

    public UserIdRidSessionParams(long id, String rid, String session) {
        this.id = id;
        this.rid = rid;
        this.session = session;
    }
}
