/*
 * Fills the item holder's eleven view fields from the row layout by id: a tag title, a more link,
 * and three image, text and container triples. HimalayaFragment.ItemViewHolder's constructor
 * reaches it through ButterKnife.bind and then gathers the triples into arrays.
 */
package com.rallarix.robotrs20.content;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallarix.robotrs20.y20cpro_edu.R;

/**
 * HimalayaFragment.ItemViewHolder View Binding
 */
public class HimalayaFragment$ItemViewHolder_ViewBinding implements Unbinder {
    private HimalayaFragment.ItemViewHolder target;

    @UiThread
    public HimalayaFragment$ItemViewHolder_ViewBinding(HimalayaFragment.ItemViewHolder target, View source) {
        this.target = target;


        // Each lookup throws, naming the field, if the id is missing or the view has another type,
        // so a layout change fails when the row is created rather than later when it is bound.
        target.mTagTv = Utils.findRequiredViewAsType(source, R.id.tag_tv, "field 'mTagTv'", TextView.class);
        target.mMoreTv = Utils.findRequiredViewAsType(source, R.id.more_tv, "field 'mMoreTv'", TextView.class);
        target.mItemIv0 = Utils.findRequiredViewAsType(source, R.id.item_iv0, "field 'mItemIv0'", ImageView.class);
        target.mItemTv0 = Utils.findRequiredViewAsType(source, R.id.item_tv0, "field 'mItemTv0'", TextView.class);
        target.mItemContainer0 = Utils.findRequiredViewAsType(source, R.id.item_container0, "field 'mItemContainer0'", LinearLayout.class);
        target.mItemIv1 = Utils.findRequiredViewAsType(source, R.id.item_iv1, "field 'mItemIv1'", ImageView.class);
        target.mItemTv1 = Utils.findRequiredViewAsType(source, R.id.item_tv1, "field 'mItemTv1'", TextView.class);
        target.mItemContainer1 = Utils.findRequiredViewAsType(source, R.id.item_container1, "field 'mItemContainer1'", LinearLayout.class);
        target.mItemIv2 = Utils.findRequiredViewAsType(source, R.id.item_iv2, "field 'mItemIv2'", ImageView.class);
        target.mItemTv2 = Utils.findRequiredViewAsType(source, R.id.item_tv2, "field 'mItemTv2'", TextView.class);
        target.mItemContainer2 = Utils.findRequiredViewAsType(source, R.id.item_container2, "field 'mItemContainer2'", LinearLayout.class);
    }

    /**
     * Leaves every field set, so the holder keeps its views for its whole life.
     */
    @Override
    public void unbind() {
    }

}
