/* Stand-in for the video call SDK transport (com.yzxtcp): not served (its service can't be had); only the members this app calls. */
package com.yzxtcp.data;

public class UcsReason {

    private final int reason;
    private final String msg;

    public UcsReason(int reason, String msg) {
        this.reason = reason;
        this.msg = msg;
    }

    public String getMsg() {
        return msg + " (" + reason + ")";
    }
}
