/*
 * Two-outcome callback: a failure code with message, or a typed result.
 */
package com.rallarix.robot.net;

public interface RequestCallback<T> {
    void onFail(int code, String msg);
    void onResponse(T result);
}
