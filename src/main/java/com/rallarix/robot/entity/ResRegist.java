/*
 * Holds the registration response, whose result code arrives as text rather than as BaseResp's
 * int.
 */
package com.rallarix.robot.entity;

/**
 * description：注册返回结果
 * ret is a String here, like RespPwdLogin: compare it as text ("0" is success).
 */
public class ResRegist {
    /**
     * Null when the response leaves it out. "0".equals(getRet()) handles that case, while
     * getRet().equals("0") would throw.
     */
    private String ret; //返回结果
    private String msg; //错误信息

    public String getMsg() {
        return msg;
    }

    public String getRet() {
        return ret;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    @Override
    public String toString() {
        return "ResRegist{" +
                "ret='" + ret + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }
}
