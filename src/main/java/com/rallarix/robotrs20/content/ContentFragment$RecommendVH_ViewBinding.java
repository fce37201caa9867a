/*
 * Fills the eleven view fields of a ContentFragment.RecommendVH from its inflated row: the group
 * title, the group's more link, and three album slots each made of a cover, a title and the
 * clickable slot container. ButterKnife.bind in the RecommendVH constructor reaches this class,
 * and the constructor then gathers the nine slot fields into its per-index lists, so every field
 * must be set here first.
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

public class ContentFragment$RecommendVH_ViewBinding implements Unbinder {
    private ContentFragment.RecommendVH target;

    @UiThread
    public ContentFragment$RecommendVH_ViewBinding(ContentFragment.RecommendVH target, View source) {
        this.target = target;

        // A missing id or a view of another type throws IllegalStateException here, naming the
        // field in the quoted description.
        target.mRecommendGroupTitle = Utils.findRequiredViewAsType(source, R.id.recommend_group_title, "field 'mRecommendGroupTitle'", TextView.class);
        target.mRecommendGroupMore = Utils.findRequiredViewAsType(source, R.id.recommend_group_more, "field 'mRecommendGroupMore'", TextView.class);
        // Ids ending in 0, 1 and 2 belong to slots 0, 1 and 2, the same indexes the row's lists
        // use when albums are bound.
        target.mRecommendItemCover0 = Utils.findRequiredViewAsType(source, R.id.recommend_item_cover_0, "field 'mRecommendItemCover0'", ImageView.class);
        target.mRecommendItemTitle0 = Utils.findRequiredViewAsType(source, R.id.recommend_item_title_0, "field 'mRecommendItemTitle0'", TextView.class);
        target.mRecommendItem0 = Utils.findRequiredViewAsType(source, R.id.recommend_item_0, "field 'mRecommendItem0'", LinearLayout.class);
        target.mRecommendItemCover1 = Utils.findRequiredViewAsType(source, R.id.recommend_item_cover_1, "field 'mRecommendItemCover1'", ImageView.class);
        target.mRecommendItemTitle1 = Utils.findRequiredViewAsType(source, R.id.recommend_item_title_1, "field 'mRecommendItemTitle1'", TextView.class);
        target.mRecommendItem1 = Utils.findRequiredViewAsType(source, R.id.recommend_item_1, "field 'mRecommendItem1'", LinearLayout.class);
        target.mRecommendItemCover2 = Utils.findRequiredViewAsType(source, R.id.recommend_item_cover_2, "field 'mRecommendItemCover2'", ImageView.class);
        target.mRecommendItemTitle2 = Utils.findRequiredViewAsType(source, R.id.recommend_item_title_2, "field 'mRecommendItemTitle2'", TextView.class);
        target.mRecommendItem2 = Utils.findRequiredViewAsType(source, R.id.recommend_item_2, "field 'mRecommendItem2'", LinearLayout.class);
    }

    @Override
    public void unbind() {
    }
}
