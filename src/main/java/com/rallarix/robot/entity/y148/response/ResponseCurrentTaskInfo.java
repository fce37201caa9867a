/*
 * Response carrying the current task as one BaseTaskInfo subtype, tagged with type code 4101. Each
 * subtype returns a fixed TaskType from getTaskType(), so a reader branches on that enum and casts
 * currTaskInfo to TeamTaskInfo, ChargingTaskInfo or TimerTaskInfo.
 */
package com.rallarix.robot.entity.y148.response;

public class ResponseCurrentTaskInfo extends BaseResponse {
    /**
     * Null until setCurrTaskInfo() runs, so check for null before calling getTaskType().
     */
    private BaseTaskInfo currTaskInfo;

    public BaseTaskInfo getCurrTaskInfo() {
        return currTaskInfo;
    }

    public void setCurrTaskInfo(BaseTaskInfo currTaskInfo) {
        this.currTaskInfo = currTaskInfo;
    }

    @Override
    public int getType() {
        return 4101;
    }

    /**
     * Static nested subtypes can be created without an enclosing ResponseCurrentTaskInfo instance.
     */
    public static abstract class BaseTaskInfo {
        public enum TaskType {
            TEAM, CHARGING, TIMER
        }

        public abstract TaskType getTaskType();
    }

    public static class TeamTaskInfo extends BaseTaskInfo {
        private String teamName;

        @Override
        public TaskType getTaskType() {
            return TaskType.TEAM;
        }

        public String getTeamName() {
            return teamName;
        }

        public void setTeamName(String teamName) {
            this.teamName = teamName;
        }
    }

    public static class ChargingTaskInfo extends BaseTaskInfo {
        private boolean isError;

        @Override
        public TaskType getTaskType() {
            return TaskType.CHARGING;
        }

        public boolean isError() {
            return isError;
        }

        public void setError(boolean error) {
            isError = error;
        }
    }

    /**
     * Unlike the other subtypes, its fields are public and set directly; isPause starts false and
     * timerName null.
     */
    public static class TimerTaskInfo extends BaseTaskInfo {
        public boolean isPause;
        public String timerName;
        /**
         * Defaults describe a window from 12:00 to 13:30, 90 minutes long, until overwritten.
         */
        public int startHour = 12;
        public int startMinute = 0;
        public int endHour = 13;
        public int endMinute = 30;

        @Override
        public TaskType getTaskType() {
            return TaskType.TIMER;
        }
    }
}
