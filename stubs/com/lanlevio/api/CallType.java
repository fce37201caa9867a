/* Stand-in for the video call SDK (com.lanlevio): not served (its service and camera can't be had); only the members this app calls. */
package com.lanlevio.api;

public enum CallType {
    VIDEO
}
