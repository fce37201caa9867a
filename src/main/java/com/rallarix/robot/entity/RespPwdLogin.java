/*
 * Reply to a password login: result, error message, user id and session, all kept as strings.
 * Compare RespLogin, which stores ret as an int and id as a long.
 */
package com.rallarix.robot.entity;

public class RespPwdLogin {
    private String ret; //返回结果
    private String msg; //错误信息
    private String id; //返回用户ID
    private String session; //Session

    public String getId() {
        return id;
    }

    public String getMsg() {
        return msg;
    }

    public String getRet() {
        return ret;
    }

    public String getSession() {
        return session;
    }

    /**
     * The id stays a String here and is not parsed.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public void setSession(String session) {
        this.session = session;
    }

    @Override
    public String toString() {
        return "RespPwdLogin{" +
                "ret='" + ret + '\'' +
                ", msg='" + msg + '\'' +
                ", id='" + id + '\'' +
                ", session='" + session + '\'' +
                '}';
    }
}
