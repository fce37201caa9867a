/*
 * Event payload carrying a MediaState; ContentActivity ignores holders whose state is null.
 */
package com.rallarix.robotrs20.event;

import com.rallarix.robot.entity.MediaState;

public class MediaStateHolder {

    public MediaState mediaState;

    public MediaStateHolder(){

    }
    public MediaStateHolder(MediaState mediaState) {
        this.mediaState = mediaState;
    }
}
