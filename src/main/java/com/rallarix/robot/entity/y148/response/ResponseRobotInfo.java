/*
 * Response tagged with type code 4097, holding four private int state fields that stay 0 until
 * assigned.
 */
package com.rallarix.robot.entity.y148.response;

public class ResponseRobotInfo extends BaseResponse {
    private int connectState;
    private int locationState;
    private int underPanState;
    private int batteryLevel;

    @Override
    public int getType() {
        return 4097;
    }
}
