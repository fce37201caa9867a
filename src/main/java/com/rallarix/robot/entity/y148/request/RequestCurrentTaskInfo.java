/*
 * Request with no fields of its own, identified only by type code 5.
 */
package com.rallarix.robot.entity.y148.request;

import com.rallarix.robot.entity.y148.Base;

public class RequestCurrentTaskInfo extends Base {
    @Override
    public int getType() {
        return 5;
    }
}
