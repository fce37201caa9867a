/*
 * Binds HomeworkListFragment's recycler view and back-to-top icon from the inflated layout and
 * routes clicks on the icon to scrollToTop. unbind undoes each step, clearing the fragment fields
 * and the click listener so the views no longer point back to the fragment.
 */
package com.rallarix.robotrs20.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class HomeworkListFragment_ViewBinding implements Unbinder {
    private HomeworkListFragment fragment;
    private View scrollTopView;

    @UiThread
    public HomeworkListFragment_ViewBinding(final HomeworkListFragment fragment, View source) {
        this.fragment = fragment;
        fragment.mUltimateRecyclerView = Utils.findRequiredViewAsType(source, R.id.ultimate_recycler_view, "field 'mUltimateRecyclerView'", UltimateRecyclerView.class);
        // One lookup serves both the mTopIv field and the click handler, so the view is kept for
        // unbind.
        scrollTopView = Utils.findRequiredView(source, R.id.iv_top, "field 'mTopIv' and method 'scrollToTop'");
        fragment.mTopIv = Utils.castView(scrollTopView, R.id.iv_top, "field 'mTopIv'", ImageView.class);
        // DebouncingOnClickListener filters rapid repeat taps, so a quick double tap reaches
        // scrollToTop once.
        scrollTopView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                fragment.scrollToTop();
            }
        });
    }

    @Override
    public void unbind() {
        fragment.mUltimateRecyclerView = null;
        fragment.mTopIv = null;
        // The listener is cleared before the reference is dropped, since afterwards there is no
        // way left to reach it.
        scrollTopView.setOnClickListener(null);
        scrollTopView = null;
        fragment = null;
    }
}
