/* Stand-in for the video call SDK transport (com.yzxtcp): not served (its service can't be had); only the members this app calls. */
package com.yzxtcp.listener;

/** Called on the main thread. */
public interface OnSendTransRequestListener {

    void onError(int statusCode, String desc);

    void onSuccess(String taskId, String info);
}
