/*
 * Response holder pairing a string response code with a Client record.
 */
package com.rallarix.robot.entity;

public class CommonClientResp {

    private String respCode;
    /**
     * Null until set; toString then prints client=null instead of failing.
     */
    private Client client;

    public Client getClient() {
        return client;
    }

    public String getRespCode() {
        return respCode;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    @Override
    public String toString() {
        return "ClientResp{" +
                "respCode='" + respCode + '\'' +
                ", client=" + client +
                '}';
    }
}
