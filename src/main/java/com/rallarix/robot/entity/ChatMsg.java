/*
 * Chat message record that Android can flatten into a Parcel and rebuild from one. The Parcel
 * constructor and writeToParcel handle the nine fields in the same fixed order, and CREATOR calls
 * that constructor when the system unparcels an instance. Setters fill fields after creation, and
 * toString prints all of them for logs.
 */
package com.rallarix.robot.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatMsg implements Parcelable {

    private String semantic;
    private String answer;
    private String service;
    private int i;
    private String cmd;
    private String id;
    private String text;
    private String time;
    private String operation;

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field must
     * change both, or every later value is read from the wrong slot. This protected constructor is
     * the only one.
     */
    protected ChatMsg(Parcel in) {
        semantic = in.readString();
        answer = in.readString();
        service = in.readString();
        i = in.readInt();
        cmd = in.readString();
        id = in.readString();
        text = in.readString();
        time = in.readString();
        operation = in.readString();
    }

    /**
     * Android needs this public static field to recreate instances; newArray returns an array of
     * the given size filled with null.
     */
    public static final Creator<ChatMsg> CREATOR = new Creator<ChatMsg>() {
        @Override
        public ChatMsg createFromParcel(Parcel in) {
            return new ChatMsg(in);
        }

        @Override
        public ChatMsg[] newArray(int size) {
            return new ChatMsg[size];
        }
    };

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getAnswer() {
        return answer;
    }

    public String getCmd() {
        return cmd;
    }

    public int getI() {
        return i;
    }

    public String getId() {
        return id;
    }

    public String getOperation() {
        return operation;
    }

    public String getSemantic() {
        return semantic;
    }

    public String getService() {
        return service;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setI(int i) {
        this.i = i;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setSemantic(String semantic) {
        this.semantic = semantic;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "ChatMsg{" +
                "semantic='" + semantic + '\'' +
                ", answer='" + answer + '\'' +
                ", service='" + service + '\'' +
                ", i=" + i +
                ", cmd='" + cmd + '\'' +
                ", id='" + id + '\'' +
                ", text='" + text + '\'' +
                ", time=" + time +
                ", operation='" + operation + '\'' +
                '}';
    }

    /**
     * Parcel's string methods write and read back null strings as null, so unset fields survive
     * the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(semantic);
        dest.writeString(answer);
        dest.writeString(service);
        dest.writeInt(i);
        dest.writeString(cmd);
        dest.writeString(id);
        dest.writeString(text);
        dest.writeString(time);
        dest.writeString(operation);
    }
}
