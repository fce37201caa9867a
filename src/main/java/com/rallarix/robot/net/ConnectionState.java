/*
 * Three connection stages declared in the order unconnected, connected, control; ordinal() follows
 * that order.
 */
package com.rallarix.robot.net;

public enum ConnectionState {
    unconnected,
    connected,
    control
}
