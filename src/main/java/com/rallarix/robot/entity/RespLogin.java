/*
 * Login reply holding an int result code, a long user id and a session string. Here ret is an int
 * and id a long, while RespPwdLogin keeps both as strings.
 */
package com.rallarix.robot.entity;

public class RespLogin {
    private int ret;
    private long id;
    private String session;

    public long getId() {
        return id;
    }

    public int getRet() {
        return ret;
    }

    public String getSession() {
        return session;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setSession(String session) {
        this.session = session;
    }

    @Override
    public String toString() {
        // Quotes only the session; ret and id print as numbers.
        return "RespLogin{" +
                "ret=" + ret +
                ", id=" + id +
                ", session='" + session + '\'' +
                '}';
    }
}
