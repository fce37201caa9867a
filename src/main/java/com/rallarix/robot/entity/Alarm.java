/*
 * An Alarm adds its repeat days to the fields Task carries. It round-trips through an Android
 * Parcel with Task's fields first and week last.
 */
package com.rallarix.robot.entity;

import android.os.Parcel;

/**
 * description：闹钟
 * settime is "HH:mm:ss"; week holds the chosen days comma-separated, e.g. "1,2,3" (seven
 * entries mean every day).
 */
public class Alarm extends Task {
    private String week; //重复的星期

    public Alarm() {
    }

    /**
     * Reads in the order writeToParcel wrote: Task's four fields through super, then week. Reading
     * week first would shift every value by one.
     */
    protected Alarm(Parcel in) {
        super(in);
        week = in.readString();
    }

    /**
     * Android's Parcelable machinery looks up this static CREATOR to rebuild Alarm objects from a
     * Parcel and to size arrays of them.
     */
    public static final Creator<Alarm> CREATOR = new Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel in) {
            return new Alarm(in);
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super must run first so that week lands after Task's fields, where the Parcel
        // constructor expects it.
        super.writeToParcel(dest, flags);
        dest.writeString(week);
    }

    @Override
    public String toString() {
        return "Alarm{" +
                "id=" + getId() +
                ", settime='" + getSettime() + '\'' +
                ", title='" + getTitle() + '\'' +
                ", content='" + getContent() + '\'' +
                ", week='" + week + '\'' +
                '}';
    }
}
