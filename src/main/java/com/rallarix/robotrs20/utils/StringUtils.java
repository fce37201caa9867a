/*
 * Removes every space and hyphen from a phone number, so "1 23-4" becomes "1234". Null or empty
 * input is returned unchanged.
 */
package com.rallarix.robotrs20.utils;

import android.text.TextUtils;

public class StringUtils {

    /**
     *去除空格和-
     * */
    public static String stripSpacesAndHyphens(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            return phoneNumber.replace(" ", "").replace("-", "");
        }
        return phoneNumber;
    }
}
