/*
 * Returns a new ContentFragmentEdu on every call; no instance is shared, and this is the only
 * content fragment type it creates.
 */
package com.rallarix.robotrs20.factory;

import android.support.v4.app.Fragment;

import com.rallarix.robotrs20.content.ContentFragmentEdu;

/** The content tab of this build's product (Y20CPRO_EDU). */
public class FragmentFactory {

    public static Fragment create() {
        return new ContentFragmentEdu();
    }
}
