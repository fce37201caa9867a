/*
 * Plain value holder that pairs an int action code with an initMap flag; both stay 0 and false
 * until their setters are called.
 */
package com.rallarix.robot.entity.y148;

public class CloseQueueInfo {
    private int action;
    private boolean initMap;

    public int getAction() {
        return action;
    }

    public boolean isInitMap() {
        return initMap;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setInitMap(boolean initMap) {
        this.initMap = initMap;
    }

    @Override
    public String toString() {
        return "CloseQueueInfo{" +
                "action=" + action +
                ", initMap=" + initMap +
                '}';
    }
}
