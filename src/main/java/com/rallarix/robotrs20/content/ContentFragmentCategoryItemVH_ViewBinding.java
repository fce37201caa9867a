/*
 * Wires ContentFragmentCategoryItemVH to its layout through the ButterKnife Unbinder contract. The
 * constructor looks up the text and image views and stores them in the holder's fields, then makes
 * taps on root_view call the holder's onclick. unbind undoes all of this once.
 */
package com.rallarix.robotrs20.content;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallarix.robotrs20.y20cpro_edu.R;

public class ContentFragmentCategoryItemVH_ViewBinding implements Unbinder {
    private ContentFragmentCategoryItemVH target;
    private View rootView;

    @UiThread
    public ContentFragmentCategoryItemVH_ViewBinding(final ContentFragmentCategoryItemVH target, View source) {
        this.target = target;
        target.mItemTv = Utils.findRequiredViewAsType(source, R.id.item_tv, "field 'mItemTv'", TextView.class);
        target.mItemIv = Utils.findRequiredViewAsType(source, R.id.item_iv, "field 'mItemIv'", ImageView.class);

        // The description string names only the method, because root_view is a click source and is
        // never stored in a holder field.
        rootView = Utils.findRequiredView(source, R.id.root_view, "method 'onclick'");
        // DebouncingOnClickListener drops any click that comes in before the previous one's
        // re-enable has run on the main thread, so a quick double tap calls onclick only once.
        rootView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onclick();
            }
        });
    }

    @Override
    public void unbind() {
        ContentFragmentCategoryItemVH target = this.target;
        // target is set to null on the first call, so a repeated unbind returns here without
        // touching anything.
        if (target == null) return;
        this.target = null;

        target.mItemTv = null;
        target.mItemIv = null;

        // Removing the listener drops the anonymous listener's reference to the holder.
        rootView.setOnClickListener(null);
        rootView = null;
    }

}
