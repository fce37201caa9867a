/*
 * Holds the part shared by alarms and reminders: four fields, getters and setters, and Parcelable
 * writing and reading so a task can pass between Android components. Being abstract, it leaves
 * CREATOR to each subclass, which reads through the protected Parcel constructor.
 */
package com.rallarix.robot.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * description：机器人任务（闹钟 Alarm 与提醒事项 Reminder 的共同部分）
 * settime is "HH:mm:ss" for an alarm and epoch milliseconds as decimal text for a reminder.
 * Subclasses write these fields first and then their own, and read them back in the same order.
 */
public abstract class Task implements Parcelable {
    /**
     * SDKHelper.removeTask takes the id as a long; an int from getId widens to it without loss.
     */
    private int id;         //任务在机器人端的id
    private String settime; //设定时间
    private String title;   //标题
    private String content; //内容

    public Task() {
    }

    /**
     * Order must match writeToParcel exactly: one int, then settime, title and content as strings.
     * Swapping two reads silently swaps the values.
     */
    protected Task(Parcel in) {
        id = in.readInt();
        settime = in.readString();
        title = in.readString();
        content = in.readString();
    }

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public String getSettime() {
        return settime;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSettime(String settime) {
        this.settime = settime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 0 says the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A subclass's writeToParcel calls this first and appends its own fields after, as Alarm
        // does with week.
        dest.writeInt(id);
        dest.writeString(settime);
        dest.writeString(title);
        dest.writeString(content);
    }
}
