/* Stand-in for the iFlytek speech SDK: not served (its cloud service can't be had); only the members this app calls. */
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
