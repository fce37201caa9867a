/*
 * Shows album entities in a list. Each row gets the album name and a cover loaded through
 * GlideUtils, with corners rounded by the image_corner_radius dimension.
 */
package com.rallarix.robotrs20.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rallarix.robot.entity.AlbumEntity;
import com.rallarix.robotrs20.loader.GlideUtils;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.List;

public class AlbumEntityRecyclerAdapter extends BaseQuickAdapter<AlbumEntity, BaseViewUrlHolder> {
    private final Context context;

    public AlbumEntityRecyclerAdapter(Context context, List<AlbumEntity> data, int layoutResId) {
        super(layoutResId, data);
        this.context = context;
    }

    protected void bindAlbumEntity(BaseViewUrlHolder holder, AlbumEntity albumEntity) {
        holder.setText(R.id.item_title_tv, albumEntity.getAlbumName());
        // The true argument and the corner radius are passed on to GlideUtils.display along with
        // the album image URL.
        GlideUtils.display(context, albumEntity.getAlbumImg(), (ImageView) holder.getView(R.id.item_iv), true, context.getResources().getDimension(R.dimen.image_corner_radius));
    }

    @Override
    protected void convert(BaseViewUrlHolder holder, final AlbumEntity item) {
        bindAlbumEntity(holder, item);
    }
}
