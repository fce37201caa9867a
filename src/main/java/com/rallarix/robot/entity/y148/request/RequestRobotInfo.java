/*
 * Request with no fields of its own; getType() returns code 1.
 */
package com.rallarix.robot.entity.y148.request;

import com.rallarix.robot.entity.y148.Base;

public class RequestRobotInfo extends Base {

    @Override
    public int getType() {
        return 1;
    }
}
