/*
 * A Reminder adds no fields to Task; only the meaning of settime differs. It keeps Task's Parcel
 * layout unchanged, with writeToParcel inherited as is.
 */
package com.rallarix.robot.entity;

import android.os.Parcel;

/**
 * description：提醒事项
 * settime is epoch milliseconds as decimal text.
 */
public class Reminder extends Task {

    public Reminder() {
    }

    /**
     * All reading is left to Task, since the inherited writeToParcel writes only Task's four
     * fields.
     */
    protected Reminder(Parcel in) {
        super(in);
    }

    /**
     * Android's Parcelable machinery looks up this static CREATOR to rebuild Reminder objects and
     * to size arrays of them.
     */
    public static final Creator<Reminder> CREATOR = new Creator<Reminder>() {
        @Override
        public Reminder createFromParcel(Parcel in) {
            return new Reminder(in);
        }

        @Override
        public Reminder[] newArray(int size) {
            return new Reminder[size];
        }
    };

    @Override
    public String toString() {
        return "Reminder{" +
                "id=" + getId() +
                ", settime='" + getSettime() + '\'' +
                ", title='" + getTitle() + '\'' +
                ", content='" + getContent() + '\'' +
                '}';
    }
}
