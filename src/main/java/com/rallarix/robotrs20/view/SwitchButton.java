/*
 * Declares only the constructor used when inflating from layout XML, so it can be placed in
 * layouts without adding any behaviour to SwitchCompat.
 */
package com.rallarix.robotrs20.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/** The on/off switch of the alarm editor. */
public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
