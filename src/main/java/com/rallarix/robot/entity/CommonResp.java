package com.rallarix.robot.entity;

/**
 * description：收藏列表增删的返回结果
 */
public class CommonResp {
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
        return "CommonResp{" +
                "ret=" + ret +
                ", msg='" + msg + '\'' +
                '}';
    }
}
