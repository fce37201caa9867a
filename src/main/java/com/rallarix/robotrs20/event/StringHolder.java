/*
 * Immutable wrapper around one string value, which may be null, sent as an event.
 */
package com.rallarix.robotrs20.event;

import android.support.annotation.Nullable;

public class StringHolder {

    private String value;

    public StringHolder(String value) {
        this.value = value;
    }

    @Nullable
    public String getValue() {
        return value;
    }
}
