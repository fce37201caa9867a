/*
 * Finds the required label_tv view in the source, casts it to TextView and stores it in the label
 * holder's field. unbind clears that field.
 */
package com.rallarix.robotrs20.content;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallarix.robotrs20.y20cpro_edu.R;

public class ContentFragmentCategoryLabelVH_ViewBinding implements Unbinder {
    private ContentFragmentCategoryLabelVH target;

    @UiThread
    public ContentFragmentCategoryLabelVH_ViewBinding(ContentFragmentCategoryLabelVH target, View source) {
        this.target = target;
        target.mLabelTv = Utils.findRequiredViewAsType(source, R.id.label_tv, "field 'mLabelTv'", TextView.class);
    }

    @Override
    public void unbind() {
        ContentFragmentCategoryLabelVH target = this.target;
        // target is set to null before the field is cleared, so any call to unbind after the first
        // returns here.
        if (target == null) return;
        this.target = null;

        target.mLabelTv = null;
    }

}
