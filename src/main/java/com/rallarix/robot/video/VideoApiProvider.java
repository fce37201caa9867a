/*
 * Supplies the VideoCallManager singleton as the video API implementation.
 */
package com.rallarix.robot.video;

import com.rallarix.robot.video.impl.VideoCallManager;

public class VideoApiProvider {
    public static VideoCallManager getVideoApi() {
        return VideoCallManager.getInstance();
    }
}
