/*
 * Fills the seven view fields of a ContentFragment.HeadVH from its inflated item view, looking
 * each one up by resource id and casting it to the field's declared type. ButterKnife.bind in the
 * HeadVH constructor reaches this class, so the fields are set before initBanner, initPager and
 * the listener setup read them.
 */
package com.rallarix.robotrs20.content;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rd.PageIndicatorView;
import com.youth.banner.Banner;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class ContentFragment$HeadVH_ViewBinding implements Unbinder {
    private ContentFragment.HeadVH target;

    @UiThread
    public ContentFragment$HeadVH_ViewBinding(ContentFragment.HeadVH target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException, quoting the field description, if source has
        // no view with that id; a view of the wrong type fails here too instead of at first use.
        target.mBanner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'mBanner'", Banner.class);
        target.mSearchContentTv = Utils.findRequiredViewAsType(source, R.id.search_content_tv, "field 'mSearchContentTv'", TextView.class);
        target.mSearchContent = Utils.findRequiredViewAsType(source, R.id.search_content, "field 'mSearchContent'", LinearLayout.class);
        target.mMoreTv = Utils.findRequiredViewAsType(source, R.id.more_tv, "field 'mMoreTv'", TextView.class);
        target.mContentVp = Utils.findRequiredViewAsType(source, R.id.content_vp, "field 'mContentVp'", ViewPager.class);
        target.mVpIndicator = Utils.findRequiredViewAsType(source, R.id.vp_indicator, "field 'mVpIndicator'", PageIndicatorView.class);
        target.mHimalayaBtn = Utils.findRequiredViewAsType(source, R.id.himalaya_btn, "field 'mHimalayaBtn'", ImageView.class);
    }

    @Override
    public void unbind() {
    }
}
