/*
 * Abstract parent of the response messages, adding one initMap flag on top of Base.
 */
package com.rallarix.robot.entity.y148.response;

import com.rallarix.robot.entity.y148.Base;

public abstract class BaseResponse extends Base {

    /**
     * False until setInitMap() is called.
     */
    private boolean initMap;

    public boolean isInitMap() {
        return initMap;
    }

    public void setInitMap(boolean initMap) {
        this.initMap = initMap;
    }
}
