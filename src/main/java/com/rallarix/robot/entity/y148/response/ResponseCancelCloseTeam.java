/*
 * Response reporting whether a cancel succeeded and for which team name, tagged with type code
 * 4099.
 */
package com.rallarix.robot.entity.y148.response;

public class ResponseCancelCloseTeam extends BaseResponse {

    /**
     * False and null respectively until the setters run.
     */
    private boolean isSuccessCancel;
    private String teamName;

    public boolean isSuccessCancel() {
        return isSuccessCancel;
    }

    public void setSuccessCancel(boolean successCancel) {
        isSuccessCancel = successCancel;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    @Override
    public int getType() {
        // 4099 is 4096 above request code 3, the same gap as between 1 and the robot-info
        // response's 4097.
        return 4099;
    }
}
