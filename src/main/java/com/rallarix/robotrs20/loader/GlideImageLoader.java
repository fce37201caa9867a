/*
 * Banner image loader that sends every banner image through Glide with the disk cache strategy set
 * to NONE, so nothing is written to or read from Glide's disk cache.
 */
package com.rallarix.robotrs20.loader;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, View imageView) {
        // The cast throws ClassCastException if the banner passes a view that is not an ImageView.
        loadImage(context, path, (ImageView) imageView);
    }

    public void loadImage(Context context, Object path, ImageView imageView) {
        RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE);
        com.bumptech.glide.Glide.with(context).load(path).apply(options).into(imageView);
    }
}
