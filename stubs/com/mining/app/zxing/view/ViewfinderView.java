/* Stand-in for the QR capture library (com.mining.app.zxing): not served, and the camera is a device; only the members this app calls. */
package com.mining.app.zxing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The viewfinder over the preview: a plain view; a() redraws it. */
public final class ViewfinderView extends View {

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a() {
        invalidate();
    }
}
