/*
 * Reply to a verification request: ret as a string, an error message, and an int interval before
 * another request is allowed. The interval is stored as given, with no unit or range enforced
 * here.
 */
package com.rallarix.robot.entity;

public class ResVerify {
    private String ret; //返回结果
    private String msg; //错误信息
    private int interval; //允许再次申请的时间间隔

    /**
     * Reads 0 if the reply never set it.
     */
    public int getInterval() {
        return interval;
    }

    public String getMsg() {
        return msg;
    }

    public String getRet() {
        return ret;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    @Override
    public String toString() {
        return "ResVerify{" +
                "ret='" + ret + '\'' +
                ", msg='" + msg + '\'' +
                ", interval=" + interval +
                '}';
    }
}
