/*
 * Holds the result of asking for a redirect server: an int result code, the server address and its
 * port. Port is kept as a String, so a caller must parse it before using it as a number.
 */
package com.rallarix.robot.entity;

/**
 * description：获取动态地址
 */
public class DynamicAddress {
    private int ret; //获取结果
    private String server;  //定向服务器地址
    private String port;    //定向服务器端口号


    public String getPort() {
        return port;
    }

    public int getRet() {
        return ret;
    }

    public String getServer() {
        return server;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setServer(String server) {
        this.server = server;
    }

    @Override
    public String toString() {
        // Port is printed without quotes while server is quoted.
        return "DynamicAddress{" +
                "ret=" + ret +
                ", server='" + server + '\'' +
                ", port=" + port +
                '}';
    }
}
