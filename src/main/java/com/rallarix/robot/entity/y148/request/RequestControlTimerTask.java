/*
 * Request holding one flag, isPauseTimerTask, tagged with type code 6.
 */
package com.rallarix.robot.entity.y148.request;

import com.rallarix.robot.entity.y148.Base;

public class RequestControlTimerTask extends Base {
    /**
     * Java's default leaves this false until setPauseTimerTask() is called.
     */
    private boolean isPauseTimerTask;

    public boolean isPauseTimerTask() {
        return isPauseTimerTask;
    }

    public void setPauseTimerTask(boolean pauseTimerTask) {
        isPauseTimerTask = pauseTimerTask;
    }

    @Override
    public int getType() {
        return 6;
    }
}
