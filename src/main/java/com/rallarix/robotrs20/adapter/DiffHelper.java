/*
 * Computes the difference between two lists with DiffUtil and dispatches the resulting insert,
 * remove and move notifications to the given adapter, so only changed rows rebind.
 */
package com.rallarix.robotrs20.adapter;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

import java.util.List;

class DiffHelper {

    static <T> void applyDiff(final RecyclerView.Adapter<?> adapter, final List<T> oldList, final List<T> newList) {
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldList == null ? 0 : oldList.size();
            }

            @Override
            public int getNewListSize() {
                return newList == null ? 0 : newList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Identity is plain equals and contents reuse it, so an item that stays equal
                // never gets a change notification. An unequal item shows up as a remove plus an
                // insert.
                return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return areItemsTheSame(oldItemPosition, newItemPosition);
            }
        }).dispatchUpdatesTo(adapter);
    }
}
