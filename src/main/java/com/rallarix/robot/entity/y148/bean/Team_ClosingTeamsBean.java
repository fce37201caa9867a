/*
 * Describes a team-closing state that can travel through an Android Parcel: the current team name,
 * an initMap flag and two lists of team names. writeToParcel and the Parcel constructor move the
 * fields in the same order: string, byte, string list, string list. CREATOR rebuilds instances
 * from that stream.
 */
package com.rallarix.robot.entity.y148.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Team_ClosingTeamsBean implements Parcelable {

    private String currTeamName;
    private boolean initMap;
    private List<String> teamNames;
    private List<String> containTeamNames;

    public Team_ClosingTeamsBean() {
    }

    protected Team_ClosingTeamsBean(Parcel in) {
        currTeamName = in.readString();
        initMap = in.readByte() != 0;
        // createStringArrayList returns a new ArrayList, or null when the writer passed a null
        // list, so a null list survives the round trip as null rather than as an empty list.
        teamNames = in.createStringArrayList();
        containTeamNames = in.createStringArrayList();
    }

    public static final Creator<Team_ClosingTeamsBean> CREATOR = new Creator<Team_ClosingTeamsBean>() {
        @Override
        public Team_ClosingTeamsBean createFromParcel(Parcel in) {
            return new Team_ClosingTeamsBean(in);
        }

        @Override
        public Team_ClosingTeamsBean[] newArray(int size) {
            return new Team_ClosingTeamsBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public List<String> getContainTeamNames() {
        return containTeamNames;
    }

    public String getCurrTeamName() {
        return currTeamName;
    }

    public List<String> getTeamNames() {
        return teamNames;
    }

    public boolean isInitMap() {
        return initMap;
    }

    public void setContainTeamNames(List<String> containTeamNames) {
        this.containTeamNames = containTeamNames;
    }

    public void setCurrTeamName(String currTeamName) {
        this.currTeamName = currTeamName;
    }

    public void setInitMap(boolean initMap) {
        this.initMap = initMap;
    }

    public void setTeamNames(List<String> teamNames) {
        this.teamNames = teamNames;
    }

    @Override
    public String toString() {
        return "Team_ClosingTeamsBean{" +
                "currTeamName='" + currTeamName + '\'' +
                ", initMap=" + initMap +
                ", teamNames=" + teamNames +
                ", containTeamNames=" + containTeamNames +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currTeamName);
        // The boolean is sent as a byte, 1 or 0, and read back as true for any nonzero value.
        dest.writeByte((byte) (initMap ? 1 : 0));
        dest.writeStringList(teamNames);
        dest.writeStringList(containTeamNames);
    }
}
