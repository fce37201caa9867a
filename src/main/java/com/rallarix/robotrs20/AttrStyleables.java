package com.rallarix.robotrs20;

import com.rallarix.robotrs20.y20cpro_edu.R;

/**
 * Styleable arrays of the app's custom views, read by index (see values/attrs.xml).
 */
public final class AttrStyleables {

    private AttrStyleables() {
    }

    public static final class Styleable {

        public static final int[] myBarAttr = R.styleable.myBarAttr;

        public static final int[] CircleIndicator = R.styleable.CircleIndicator;

        private Styleable() {
        }
    }
}
