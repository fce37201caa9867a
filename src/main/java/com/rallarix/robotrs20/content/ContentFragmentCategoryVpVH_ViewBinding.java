/*
 * Connects ContentFragmentCategoryVpVH to its views. The pager, the indicator and the two
 * underline views become fields. The two tab views become both fields and click sources that call
 * onclick with the tapped view. unbind reverses this once, clearing every field and removing both
 * listeners.
 */
package com.rallarix.robotrs20.content;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rd.PageIndicatorView;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class ContentFragmentCategoryVpVH_ViewBinding implements Unbinder {
    private ContentFragmentCategoryVpVH target;
    private View text1View;
    private View text2View;

    @UiThread
    public ContentFragmentCategoryVpVH_ViewBinding(final ContentFragmentCategoryVpVH target, View source) {
        this.target = target;
        target.mContentVp = Utils.findRequiredViewAsType(source, R.id.content_vp, "field 'mContentVp'", ViewPager.class);
        target.mVpIndicator = Utils.findRequiredViewAsType(source, R.id.vp_indicator, "field 'mVpIndicator'", PageIndicatorView.class);

        // The tab is looked up once as a plain View and kept here. It is then cast into mTv1, and
        // the same reference is used later in unbind to remove its listener.
        text1View = Utils.findRequiredView(source, R.id.text1, "field 'mTv1' and method 'onclick'");
        target.mTv1 = Utils.castView(text1View, R.id.text1, "field 'mTv1'", TextView.class);
        text1View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The tapped view is passed on as it is, and onclick tells the two tabs apart by
                // its id.
                target.onclick(v);
            }
        });

        text2View = Utils.findRequiredView(source, R.id.text2, "field 'mTv2' and method 'onclick'");
        target.mTv2 = Utils.castView(text2View, R.id.text2, "field 'mTv2'", TextView.class);
        text2View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onclick(v);
            }
        });

        // The underline views are stored as plain Views, since the holder only changes their
        // visibility.
        target.mBottomIv1 = Utils.findRequiredView(source, R.id.bottom_iv_1, "field 'mBottomIv1'");
        target.mBottomIv2 = Utils.findRequiredView(source, R.id.bottom_iv_2, "field 'mBottomIv2'");
    }

    @Override
    public void unbind() {
        ContentFragmentCategoryVpVH target = this.target;
        // A second unbind returns here, because target was set to null on the first call.
        if (target == null) return;
        this.target = null;

        target.mContentVp = null;
        target.mVpIndicator = null;
        target.mTv1 = null;
        target.mTv2 = null;
        target.mBottomIv1 = null;
        target.mBottomIv2 = null;

        text1View.setOnClickListener(null);
        text1View = null;
        text2View.setOnClickListener(null);
        text2View = null;
    }

}
