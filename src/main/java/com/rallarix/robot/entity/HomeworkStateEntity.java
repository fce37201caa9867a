/*
 * Holds one calendar day's homework result: the date as text and an int code. It has plain getters
 * and setters, and a toString for logging.
 */
package com.rallarix.robot.entity;

/**
 * description：某一天的作业完成状态
 * date is "yyyy-MM-dd"; progress is the day's code as the calendar colours it (2 green, 1
 * orange, any other value red).
 */
public class HomeworkStateEntity {
    /**
     * Kept as text and never parsed here. Matching it to a calendar cell needs the same
     * "yyyy-MM-dd" text on both sides.
     */
    private String date;  //日期
    private int progress; //作业进度

    public String getDate() {
        return date;
    }

    public int getProgress() {
        return progress;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public String toString() {
        return "HomeworkStateEntity{" +
                "date='" + date + '\'' +
                ", progress=" + progress +
                '}';
    }
}
