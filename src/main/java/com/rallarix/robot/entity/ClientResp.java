/*
 * Wrapper whose single field holds a CommonClientResp; toString delegates to it.
 */
package com.rallarix.robot.entity;

public class ClientResp {

    /**
     * Null until set, so getResp().getClient() needs a null check first.
     */
    private CommonClientResp resp;

    public CommonClientResp getResp() {
        return resp;
    }

    public void setResp(CommonClientResp resp) {
        this.resp = resp;
    }

    @Override
    public String toString() {
        return "CreateClientResp{" +
                "resp=" + resp +
                '}';
    }
}
