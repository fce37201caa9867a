/*
 * Response with no fields beyond BaseResponse's initMap flag, tagged with type code 4100.
 */
package com.rallarix.robot.entity.y148.response;

public class ResponseCloseTeamNames extends BaseResponse {
    @Override
    public int getType() {
        return 4100;
    }
}
