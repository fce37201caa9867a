/*
 * Request parameters pairing a phone value with a model string, both public fields set by the
 * constructor.
 */
package com.rallarix.robot.entity;

public class PhoneModelParams {
    public String phone;
    public String model;

    public PhoneModelParams(String phone, String model) {
        this.phone = phone;
        this.model = model;
    }
}
