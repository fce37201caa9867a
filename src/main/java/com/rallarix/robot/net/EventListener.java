/*
 * Single-method callback receiving an Event together with an untyped data payload.
 */
package com.rallarix.robot.net;

public interface EventListener {
    void onEvent(Event event, Object data);
}
