/*
 * Single-method callback reporting rid, oid and an isControl flag.
 */
package com.rallarix.robot.net;

public interface OperationCallback {
    void onResult(long rid, long oid, boolean isControl);
}
