/*
 * Sets ContentFragmentEdu's refresh layout and recycler view fields from the source view. It also
 * makes a tap on the search icon call the fragment's onClick through a debouncing listener. unbind
 * clears the two fields and that listener, once.
 */
package com.rallarix.robotrs20.content;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallarix.robotrs20.y20cpro_edu.R;

public class ContentFragmentEdu_ViewBinding implements Unbinder {
    private ContentFragmentEdu target;
    private View searchView;

    @UiThread
    public ContentFragmentEdu_ViewBinding(final ContentFragmentEdu target, View source) {
        this.target = target;
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.album_recycler_view, "field 'mRecyclerView'", RecyclerView.class);

        // search_iv is required but is not kept as a fragment field. This binding holds the only
        // stored reference to it, so the listener can be removed in unbind.
        searchView = Utils.findRequiredView(source, R.id.search_iv, "method 'onClick'");
        searchView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        ContentFragmentEdu target = this.target;
        // target is set to null on the first unbind, so repeated calls return here.
        if (target == null) return;
        this.target = null;

        target.mSwipeRefreshLayout = null;
        target.mRecyclerView = null;

        searchView.setOnClickListener(null);
        searchView = null;
    }

}
