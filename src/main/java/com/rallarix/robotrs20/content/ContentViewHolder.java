/*
 * A RecyclerView view holder that keeps only the item view passed to its constructor.
 */
package com.rallarix.robotrs20.content;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class ContentViewHolder extends RecyclerView.ViewHolder {

    ContentViewHolder(View itemView) {
        super(itemView);
    }
}
