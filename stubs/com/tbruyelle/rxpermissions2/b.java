/* Stand-in for RxPermissions (the same class under its short name): not served; only the members this app calls. */
package com.tbruyelle.rxpermissions2;

import android.support.v4.app.FragmentActivity;

/**
 * RxPermissions under the short name some callers use; b(String...) is request(String...).
 */
public class b extends RxPermissions {

    public b(FragmentActivity activity) {
        super(activity);
    }
}
