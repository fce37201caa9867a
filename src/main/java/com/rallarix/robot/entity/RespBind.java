/*
 * Holds a binding response: a result code, a message, and the robot list as raw JSON text. The
 * list is decoded in a second step, after the response itself.
 */
package com.rallarix.robot.entity;

/**
 * description：绑定 / 查询绑定机器人的返回结果
 * robots is JSON text inside the response: a list of Robot objects for the binding queries, a
 * list of plain strings for bindRobot. Callers decode it with Gson.
 */
public class RespBind {
    private int ret;       //返回结果
    private String msg;    //错误信息
    /**
     * The outer object keeps the list as a String, so the caller has to give Gson the element
     * type, Robot or String, for each request. A null value means there is nothing to decode.
     */
    private String robots; //机器人列表（JSON）

    public String getMsg() {
        return msg;
    }

    public int getRet() {
        return ret;
    }

    public String getRobots() {
        return robots;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setRobots(String robots) {
        this.robots = robots;
    }

    @Override
    public String toString() {
        return "RespBind{" +
                "ret=" + ret +
                ", msg='" + msg + '\'' +
                ", robots='" + robots + '\'' +
                '}';
    }
}
