/*
 * ProgressDialog that the back key does not dismiss; all other keys keep the default handling.
 */
package com.rallarix.robotrs20.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

public class NCProgressDialog extends ProgressDialog {
    public NCProgressDialog(Context context) {
        super(context);
    }

    /**
     * Disable the return key
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Skipping super means the press is never tracked, so the key-up does not cancel the
        // dialog.
        if(keyCode==KeyEvent.KEYCODE_BACK) return false;
        return super.onKeyDown(keyCode, event);
    }
}
