/*
 * Finds the required himalaya_btn view in the source and routes its debounced clicks to
 * ContentFragmentHMVH's onClick. unbind removes the listener, once.
 */
package com.rallarix.robotrs20.content;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallarix.robotrs20.y20cpro_edu.R;

public class ContentFragmentHMVH_ViewBinding implements Unbinder {
    private ContentFragmentHMVH target;
    private View himalayaView;

    @UiThread
    public ContentFragmentHMVH_ViewBinding(final ContentFragmentHMVH target, View source) {
        this.target = target;

        himalayaView = Utils.findRequiredView(source, R.id.himalaya_btn, "method 'onClick'");
        himalayaView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        // The holder has no view fields, so unbind only releases the stored button and its
        // listener. A repeated call returns here.
        if (this.target == null) return;
        this.target = null;

        himalayaView.setOnClickListener(null);
        himalayaView = null;
    }

}
