/*
 * Response holder with two string fields, logs and ret, each null until set; no parsing happens
 * here.
 */
package com.rallarix.robot.entity;

public class BabyTalkResp {

    private String logs;
    private String ret;

    public String getLogs() {
        return logs;
    }

    public String getRet() {
        return ret;
    }

    public void setLogs(String logs) {
        this.logs = logs;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }
}
