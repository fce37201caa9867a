/*
 * Carries a countdown length in seconds and a type code, and passes them between Android
 * components as a Parcelable. Two negative constants, -1 and -2, are named for cancelling and
 * querying a countdown rather than for a real number of seconds.
 */
package com.rallarix.robot.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * description：定时信息
 */

public class CountDownEntity implements Parcelable {

    public static final int COUNTDOWN_TIME_CANCEL = -1; //取消定时
    public static final int COUNTDOWN_TIME_QUERY = -2;  //查询定时

    /**
     * 倒计时多少秒
     */
    private int countdownTime;
    /**
     * 倒计时类型
     */
    private int type;

    public CountDownEntity(int countdownTime, int type) {
        this.countdownTime = countdownTime;
        this.type = type;
    }

    /**
     * Reads countdownTime first and type second, the same order writeToParcel writes them;
     * changing the order on one side only would swap the two values.
     */
    protected CountDownEntity(Parcel in) {
        countdownTime = in.readInt();
        type = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field to rebuild objects from a Parcel; newArray only
     * allocates an array of nulls.
     */
    public static final Creator<CountDownEntity> CREATOR = new Creator<CountDownEntity>() {
        @Override
        public CountDownEntity createFromParcel(Parcel in) {
            return new CountDownEntity(in);
        }

        @Override
        public CountDownEntity[] newArray(int size) {
            return new CountDownEntity[size];
        }
    };

    public int getCountdownTime() {
        return countdownTime;
    }

    public int getType() {
        return type;
    }

    public void setCountdownTime(int countdownTime) {
        this.countdownTime = countdownTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "CountDownEntity{" +
                "countdownTime=" + countdownTime +
                ", type=" + type +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because only two ints are written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(countdownTime);
        dest.writeInt(type);
    }
}
