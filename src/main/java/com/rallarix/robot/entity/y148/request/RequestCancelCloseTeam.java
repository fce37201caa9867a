/*
 * Request carrying a single team name, tagged with type code 3 by its getType() override of Base.
 */
package com.rallarix.robot.entity.y148.request;

import com.rallarix.robot.entity.y148.Base;

public class RequestCancelCloseTeam extends Base {
    private String teamName;

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    @Override
    public int getType() {
        // Fixed code 3 marks this message type.
        return 3;
    }
}
