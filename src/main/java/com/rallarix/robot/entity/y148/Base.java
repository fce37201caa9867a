/*
 * Subclasses return one fixed code each; e.g. a request of type 5 pairs with a response of type
 * 4101.
 */
package com.rallarix.robot.entity.y148;

/** The message type code each y148 request and response gives (a response is 4096 plus its request's). */
public abstract class Base {

    public abstract int getType();
}
