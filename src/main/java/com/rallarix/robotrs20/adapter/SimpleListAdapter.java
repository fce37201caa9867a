/*
 * Base BaseAdapter for lists with a single layout. getView obtains a recycled or new
 * ItemViewHolder for layoutId and passes it, with the item, to the subclass's convert, which fills
 * the row.
 */
package com.rallarix.robotrs20.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleListAdapter<T> extends BaseAdapter {

    private Context context;

    /**
     * Can be null if the constructor received null; getCount treats null as empty.
     */
    private List<T> items;

    private final int layoutId;


    public SimpleListAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    public List<T> getItems(){
        return items;
    }

    public abstract void convert(ItemViewHolder holder, T item, int position);

    public void setItems(List<T> newItems) {
        // A null list is replaced by an empty one. The adapter is not notified here, so callers
        // must call notifyDataSetChanged afterwards.
        if (newItems == null) {
            newItems = new ArrayList<>();
        }
        this.items = newItems;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        ItemViewHolder holder = ItemViewHolder.obtain(context, convertView, parent, position, layoutId);
        convert(holder, item, position);
        return holder.getItemView();
    }
}
