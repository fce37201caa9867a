/* Stand-in for the video call SDK (com.lanlevio): not served (its service and camera can't be had); only the members this app calls. */
package com.lanlevio.listenerInterface;

import com.yzxtcp.data.UcsReason;

/** Called on the main thread. */
public interface ConnectionListener {

    void onConnectionFailed(UcsReason reason);

    void onConnectionSuccessful();
}
