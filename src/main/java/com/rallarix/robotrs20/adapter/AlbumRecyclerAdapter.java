/*
 * Shows album rows with a middle-size cover, the title and the intro. The holder's loadImage
 * fetches the cover, and each row's right-side icon is made visible.
 */
package com.rallarix.robotrs20.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.List;

public class AlbumRecyclerAdapter extends BaseQuickAdapter<Album, BaseViewUrlHolder> {
    private final Context context;

    public AlbumRecyclerAdapter(Context context, int layoutResId, List<Album> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewUrlHolder holder, final Album item) {
        bindAlbum(holder, item);
    }

    //绑定数据
    protected void bindAlbum(BaseViewUrlHolder holder, final Album album) {
        // Set visible on every bind, so a recycled view never keeps a hidden state from elsewhere.
        holder.getView(R.id.right_iv).setVisibility(View.VISIBLE);
        holder.loadImage(context, R.id.item_iv, album.getCoverUrlMiddle());
        holder.setText(R.id.item_title_tv, album.getAlbumTitle());
        holder.setText(R.id.item_describe_tv, album.getAlbumIntro());
    }
}
