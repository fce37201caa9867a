/*
 * Reply to a user info change: ret, an error message and the user object kept as a single String
 * in the capitalised field User.
 */
package com.rallarix.robot.entity;

public class RespModifyUsrInfo {
    private String ret; //返回结果
    private String msg; //错误信息
    private String User; //返回用户对象

    public String getMsg() {
        return msg;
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

    public void setRet(String ret) {
        this.ret = ret;
    }

    /**
     * The parameter user differs from the field User only in case, so no this prefix is needed.
     */
    public void setUser(String user) {
        User = user;
    }

    @Override
    public String toString() {
        return "RespModifyUsrInfo{" +
                "ret='" + ret + '\'' +
                ", msg='" + msg + '\'' +
                ", User='" + User + '\'' +
                '}';
    }
}
