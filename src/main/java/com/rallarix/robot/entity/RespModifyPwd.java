package com.rallarix.robot.entity;

/**
 * Fields are package-private, not private, so any class in com.rallarix.robot.entity can read and write
 * them without the setters.
 */
public class RespModifyPwd {
    String ret; //返回结果
    String msg; //错误信息
    String session; //Session

    public String getMsg() {
        return msg;
    }

    public String getRet() {
        return ret;
    }

    public String getSession() {
        return session;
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
        return "RespModifyPwd{" +
                "ret='" + ret + '\'' +
                ", msg='" + msg + '\'' +
                ", session='" + session + '\'' +
                '}';
    }
}
