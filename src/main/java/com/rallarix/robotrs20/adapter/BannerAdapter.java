/*
 * Binds each banner entity into a list row, showing its type name and either its logo loaded from
 * a URL or a bundled fallback drawable.
 */
package com.rallarix.robotrs20.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.rallarix.robot.entity.ContentBannerEntity;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.List;

public class BannerAdapter extends SimpleListAdapter<ContentBannerEntity> {


    public BannerAdapter(Context context, List<ContentBannerEntity> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void convert(ItemViewHolder holder, ContentBannerEntity entity, int position) {
        holder.setText(R.id.item_tv, entity.getTypeName());
        // A null or empty logo string selects the bundled drawable, so a row never tries to load a
        // blank image URL.
        if (TextUtils.isEmpty(entity.getTypeLogo())) {
            holder.setImageResource(R.id.item_iv, R.drawable.g);
        } else {
            holder.loadImage(R.id.item_iv, entity.getTypeLogo());
        }
    }
}
