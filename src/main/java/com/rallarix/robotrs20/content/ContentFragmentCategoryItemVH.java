/*
 * Holds one category tile in a list. bind fills the tile's text and image from a first-level
 * category entity and keeps that entity, and a tap on the root view opens an album list for it.
 * bind has to run before any tap can arrive, because the click handler reads the stored entity.
 */
package com.rallarix.robotrs20.content;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallarix.robot.entity.AlbumCategoryLevOneEntity;
import com.rallarix.robot.entity.AlbumListQueryType;
import com.rallarix.robotrs20.loader.GlideUtils;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class ContentFragmentCategoryItemVH extends RecyclerView.ViewHolder {
    @BindView(R.id.item_tv)
    TextView mItemTv;
    @BindView(R.id.item_iv)
    ImageView mItemIv;

    private final Context context;
    private AlbumCategoryLevOneEntity category;

    ContentFragmentCategoryItemVH(View itemView) {
        super(itemView);
        // The item view's context is kept and used both for loading the image and for starting the
        // album list screen.
        context = itemView.getContext();
        ButterKnife.bind(this, itemView);
    }

    public void bind(AlbumCategoryLevOneEntity category) {
        this.category = category;
        mItemTv.setText(this.category.getSubClassifyName());
        GlideUtils.display(context, category.getSubClassifyLogo(), mItemIv);
    }

    @OnClick(R.id.root_view)
    public void onclick() {
        // A classify id of zero counts as having no target, so the tap is ignored.
        if (this.category.getClassifyId() == 0) return;
        // Passes the sub-classify name, the classify id and the sub-classify id, with the query
        // set to BY_AGE.
        ContentActivity.startAlbumList(context, category.getSubClassifyName(), category.getClassifyId(),
                this.category.getSubClassifyId(), AlbumListQueryType.BY_AGE, false);
    }
}
