/*
 * Describes one homework item for a robot: deadline text, start and end times as longs, content, a
 * progress value, the server id, a received flag, the robot id and a title. The class declares
 * only a private constructor that reads a Parcel, and CREATOR calls it. writeToParcel and that
 * constructor must keep exactly the same field order, or every value after the first mismatch
 * shifts.
 */
package com.rallarix.robot.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeworkEntity implements Parcelable {
    private String date;      //截止日期
    private long endtime;     //结束时间
    private long starttime;   //开始时间
    private String content;   //作业内容
    private int progress;    //作业进度
    private long id;           //作业在服务器的id
    private boolean receive;  //作业在是否接收
    private long rid;          //机器人id
    private String title;     //作业标题

    /**
     * Reads date, endtime, starttime, progress, id, receive, rid, title, then content; content is
     * last here and in writeToParcel although it is declared earlier, so both sides must move
     * together.
     */
    private HomeworkEntity(Parcel in) {
        date = in.readString();
        endtime = in.readLong();
        starttime = in.readLong();
        progress = in.readInt();
        id = in.readLong();
        // The boolean travels as a byte; any nonzero byte reads back as true, so the 1 written for
        // true gives true and 0 gives false.
        receive = in.readByte() != 0;
        rid = in.readLong();
        title = in.readString();
        content = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild objects; newArray only allocates an array
     * of nulls.
     */
    public static final Creator<HomeworkEntity> CREATOR = new Creator<HomeworkEntity>() {
        @Override
        public HomeworkEntity createFromParcel(Parcel in) {
            return new HomeworkEntity(in);
        }

        @Override
        public HomeworkEntity[] newArray(int size) {
            return new HomeworkEntity[size];
        }
    };

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public long getEndtime() {
        return endtime;
    }

    public long getId() {
        return id;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Named getReceive rather than isReceive even though it returns a boolean.
     */
    public boolean getReceive() {
        return receive;
    }

    public long getRid() {
        return rid;
    }

    public long getStarttime() {
        return starttime;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setReceive(boolean receive) {
        this.receive = receive;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Prints every field, including the full content text.
        return "HomeworkEntity{" +
                "date='" + date + '\'' +
                ", endtime=" + endtime +
                ", starttime=" + starttime +
                ", progress=" + progress +
                ", id=" + id +
                ", receive=" + receive +
                ", rid=" + rid +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeLong(endtime);
        dest.writeLong(starttime);
        dest.writeInt(progress);
        dest.writeLong(id);
        // Writes 1 for true and 0 for false, matching the nonzero check in the Parcel constructor.
        dest.writeByte((byte) (receive ? 1 : 0));
        dest.writeLong(rid);
        dest.writeString(title);
        dest.writeString(content);
    }
}
