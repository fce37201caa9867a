/*
 * A view holder that adds loadImage, which loads a URL into an ImageView found by id through a new
 * GlideImageLoader on each call.
 */
package com.rallarix.robotrs20.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.rallarix.robotrs20.loader.GlideImageLoader;

public class BaseViewUrlHolder extends BaseViewHolder {

    public BaseViewUrlHolder(View view) {
        super(view);
    }


    public void loadImage(Context context, int containerId, String url) {
        GlideImageLoader loader = new GlideImageLoader();
        loader.loadImage(context, url, (ImageView) getView(containerId));
    }
}
