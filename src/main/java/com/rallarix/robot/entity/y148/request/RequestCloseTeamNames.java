/*
 * Request with no fields of its own, identified only by type code 4.
 */
package com.rallarix.robot.entity.y148.request;

import com.rallarix.robot.entity.y148.Base;

public class RequestCloseTeamNames extends Base {
    @Override
    public int getType() {
        return 4;
    }
}
