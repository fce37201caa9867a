/* Stand-in for UltimateRecyclerView: not served; only the members this app calls. */
package com.marshalchen.ultimaterecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder of an UltimateRecyclerView list. a() is the row's Context; b() and c() are hooks a
 * subclass overrides to mark the row as picked up and put down (this stand-in has no
 * drag-and-drop, so nothing calls them).
 */
public class UltimateRecyclerviewViewHolder extends RecyclerView.ViewHolder {

    public UltimateRecyclerviewViewHolder(View itemView) {
        super(itemView);
    }

    public Context a() {
        return itemView.getContext();
    }

    public void b() {
    }

    public void c() {
    }
}
