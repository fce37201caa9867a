/*
 * Dialog without a title bar that can be shown with the dialoganim window animation and cancels on
 * a touch outside; setContentView only delegates to Dialog.
 */
package com.rallarix.robotrs20.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.rallarix.robotrs20.y20cpro_edu.R;

public class RobotDialog extends Dialog {

    public RobotDialog(Context context) {
        super(context);
        // Window features must be requested before content is added, which the constructor
        // ensures.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void showWithAnimation() {
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialoganim);
        // Writing the attributes back reapplies them to the window before show().
        window.setAttributes(window.getAttributes());
        this.show();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }
}
