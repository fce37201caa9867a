/*
 * Reply to a user info query: ret, the user object as one String in the capitalised field User, a
 * now string and an error message. Every field is a string and is null until set.
 */
package com.rallarix.robot.entity;

public class RespUsrInfo {
    private String ret; //返回结果
    private String  User; //返回用户对象
    private String now;
    private String msg; //错误信息

    public String getMsg() {
        return msg;
    }

    public String getNow() {
        return now;
    }

    public String getRet() {
        return ret;
    }

    public String getUser() {
        return User;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * now is stored as given, with no parsing or format check.
     */
    public void setNow(String now) {
        this.now = now;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public void setUser(String user) {
        User = user;
    }

    @Override
    public String toString() {
        return "RespUsrInfo{" +
                "ret='" + ret + '\'' +
                ", User='" + User + '\'' +
                ", now='" + now + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }
}
