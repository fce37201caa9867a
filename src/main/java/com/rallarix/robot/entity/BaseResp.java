/*
 * Holds a response carrying only an int result code and a message. ApiService returns it for
 * queryPhoneModelInfo and postUserSession.
 */
package com.rallarix.robot.entity;

/**
 * description：通用返回结果（ret、msg）
 * ret is an int; what 0 and 1 mean depends on the request (for the account check 0 means the
 * account exists and 1 that it is free).
 */
public class BaseResp {
    /**
     * Defaults to 0 if the response omits it, which is the same as a real 0. An absent code cannot
     * be told apart from one.
     */
    private int ret;    //返回结果
    private String msg; //错误信息

    public String getMsg() {
        return msg;
    }

    public int getRet() {
        return ret;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    @Override
    public String toString() {
        return "BaseResp{" +
                "ret=" + ret +
                ", msg='" + msg + '\'' +
                '}';
    }
}
