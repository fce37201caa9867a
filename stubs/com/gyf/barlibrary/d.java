/* Stand-in for ImmersionBar: not served; only the members this app calls. */
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar settings for one activity, collected by the chained setters and applied to its
 * Window by a():
 * a(boolean) dark status bar icons, b(boolean) content fitted below the status bar,
 * a(int) status bar colour resource, c(int) title bar view whose background colours the status
 * bar when no colour is given, c(boolean) window resized for the soft keyboard.
 * b() drops the activity when it is destroyed.
 */
public class d {

    private Activity activity;
    private boolean darkFont;
    private boolean fitsSystemWindows;
    private int colorRes;
    private int titleBarId;
    private boolean keyboardEnable;

    private d(Activity activity) {
        this.activity = activity;
    }

    public static d a(Activity activity) {
        return new d(activity);
    }

    public d a(boolean darkFont) {
        this.darkFont = darkFont;
        return this;
    }

    public d b(boolean fitsSystemWindows) {
        this.fitsSystemWindows = fitsSystemWindows;
        return this;
    }

    public d a(int colorRes) {
        this.colorRes = colorRes;
        return this;
    }

    public d c(int titleBarId) {
        this.titleBarId = titleBarId;
        return this;
    }

    public d c(boolean keyboardEnable) {
        this.keyboardEnable = keyboardEnable;
        return this;
    }

    public void a() {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        Integer color = null;
        if (colorRes != 0) {
            color = ContextCompat.getColor(activity, colorRes);
        } else if (titleBarId != 0) {
            // ImmersionBar makes the status bar transparent and pads the title bar by the status
            // bar height, so the title bar's own background shows behind it; this stub only copies
            // a plain colour background into the status bar and leaves the title bar unpadded.
            View titleBar = activity.findViewById(titleBarId);
            Drawable background = titleBar == null ? null : titleBar.getBackground();
            if (background instanceof ColorDrawable) {
                color = ((ColorDrawable) background).getColor();
            }
        }
        if (color != null) {
            window.setStatusBarColor(color);
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (darkFont) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        View content = activity.findViewById(android.R.id.content);
        if (fitsSystemWindows && content instanceof android.view.ViewGroup
                && ((android.view.ViewGroup) content).getChildCount() > 0) {
            View root = ((android.view.ViewGroup) content).getChildAt(0);
            root.setFitsSystemWindows(true);
            root.requestApplyInsets();
        }
        if (keyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public void b() {
        activity = null;
    }
}
