/* Stand-in for the Ximalaya open SDK: not served (its catalogue service can't be had); only the members this app calls. */
package com.ximalaya.ting.android.opensdk.datatrasfer;

/** Answers of CommonRequest; both are called on the main thread. */
public interface IDataCallBack<T> {

    void onSuccess(T result);

    void onError(int code, String message);
}
