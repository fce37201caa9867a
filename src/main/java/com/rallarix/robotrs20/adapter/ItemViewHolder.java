/*
 * Wraps one inflated row view for ListView-style adapters, caches child views by id and offers
 * chained setters for text, colour and images. obtain either inflates a new row or takes the
 * holder back from a recycled convertView's tag. Every convertView passed in must therefore have
 * been created by this class.
 */
package com.rallarix.robotrs20.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallarix.robotrs20.loader.GlideImageLoader;

public class ItemViewHolder {

    private View itemView;

    private Context context;

    /**
     * Per-row cache from id to child view, filled lazily by findView.
     */
    private SparseArray<View> views;


    public ItemViewHolder(Context context, ViewGroup parent, int position, int layoutId) {
        this.context = context;
        this.views = new SparseArray<>();
        this.itemView = LayoutInflater.from(context).inflate(layoutId, null);
        // The tag links the row view back to this holder; obtain relies on it when the view is
        // recycled.
        itemView.setTag(this);
    }

    public static ItemViewHolder obtain(Context context, View convertView, ViewGroup parent, int position, int layoutId) {
        if (convertView == null) {
            return new ItemViewHolder(context, parent, position, layoutId);
        } else {
            return (ItemViewHolder) convertView.getTag();
        }
    }

    public View getItemView() {
        return itemView;
    }

    public <T extends View> T findView(int id) {
        View view = views.get(id);
        // A missing id is stored as null and looked up again on the next call. The cast is
        // unchecked, so a wrong target type fails with ClassCastException at the caller.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public ItemViewHolder setImageResource(int id, int imageResId) {
        ImageView imageView = findView(id);
        imageView.setImageResource(imageResId);
        return this;
    }

    public ItemViewHolder setText(int id, String text) {
        TextView textView = findView(id);
        textView.setText(text);
        return this;
    }

    public ItemViewHolder setTextColor(int id, int color) {
        TextView textView = findView(id);
        textView.setTextColor(color);
        return this;
    }

    public ItemViewHolder loadImage(int id, String imageUrl) {
        ImageView imageView = findView(id);
        new GlideImageLoader().loadImage(context, imageUrl, imageView);
        return this;
    }
}
