/*
 * Request carrying a list of team names, tagged with type code 2.
 */
package com.rallarix.robot.entity.y148.request;

import com.rallarix.robot.entity.y148.Base;

import java.util.ArrayList;

public class RequestCloseTeam extends Base {
    private ArrayList<String> teamNames;

    public ArrayList<String> getTeamNames() {
        return teamNames;
    }

    public void setTeamNames(ArrayList<String> teamNames) {
        // Stores the caller's list itself, not a copy, so later changes to that list show through
        // here.
        this.teamNames = teamNames;
    }

    @Override
    public int getType() {
        return 2;
    }
}
