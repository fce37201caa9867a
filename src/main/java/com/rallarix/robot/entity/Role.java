/*
 * Two role names, Robot and User, kept as implicitly public string constants.
 */
package com.rallarix.robot.entity;

public interface Role {
    static final String Robot = "Robot";
    static final String User = "User";
}
