/* Stand-in for UltimateRecyclerView: not served; only the members this app calls. */
package com.marshalchen.ultimaterecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.marshalchen.ultimaterecyclerview.swipe.SwipeItemManagerInterface;
import com.marshalchen.ultimaterecyclerview.swipe.SwipeLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter over a List of T whose rows (layout k(), holders from g(View)) may hold a
 * SwipeLayout; it remembers which rows are swiped open across rebinding. a(position) closes a
 * row; in Mode.Single opening a row closes the others. While its UltimateRecyclerView has load
 * more on and a load-more layout, a footer row (holder from e(View)) follows the rows; j()
 * takes that footer away.
 * Data: a() clears, a(list) and a(item) append, l() is the list, l(position) one item.
 */
public abstract class SwipeableUltimateViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_FOOTER = 1;

    private final List<T> list;
    private final Set<Integer> openPositions = new HashSet<>();
    private SwipeItemManagerInterface.Mode mode;
    int loadMoreLayoutId;
    boolean loadMoreShown;

    public SwipeableUltimateViewAdapter(List<T> list) {
        this.list = list;
    }

    /** Item layout of the rows. */
    protected abstract int k();

    /** Holder of a row view. */
    protected abstract UltimateRecyclerviewViewHolder g(View view);

    /** Id of the section header above a row (-1 for none); this stand-in shows no sections. */
    public abstract long g(int position);

    /** Holder of the load-more footer view. */
    public abstract UltimateRecyclerviewViewHolder h(View view);

    /** Holder of a header view; this stand-in shows no header. */
    public abstract UltimateRecyclerviewViewHolder i(View view);

    public RecyclerView.ViewHolder e(View view) {
        return h(view);
    }

    public RecyclerView.ViewHolder f(View view) {
        return i(view);
    }

    public void a(SwipeItemManagerInterface.Mode mode) {
        this.mode = mode;
    }

    public List<T> l() {
        return list;
    }

    public T l(int position) {
        return list.get(position);
    }

    public void a() {
        list.clear();
        openPositions.clear();
        notifyDataSetChanged();
    }

    public void a(List<T> items) {
        list.addAll(items);
        notifyDataSetChanged();
    }

    public void a(T item) {
        list.add(item);
        notifyItemInserted(list.size() - 1);
    }

    /** Closes the row at a position. */
    public void a(int position) {
        openPositions.remove(position);
    }

    /** Takes the load-more footer away. */
    protected void j() {
        setLoadMoreShown(false);
    }

    void setLoadMoreShown(boolean shown) {
        if (loadMoreShown != shown) {
            loadMoreShown = shown;
            notifyDataSetChanged();
        }
    }

    private boolean hasFooter() {
        return loadMoreShown && loadMoreLayoutId != 0 && !list.isEmpty();
    }

    @Override
    public int getItemCount() {
        return list.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < list.size() ? VIEW_TYPE_ITEM : VIEW_TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_FOOTER) {
            return e(inflater.inflate(loadMoreLayoutId, parent, false));
        }
        return g(inflater.inflate(k(), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < list.size()) {
            a((UltimateRecyclerviewViewHolder) holder, list.get(position), position);
        }
    }

    /** Binds a row; here, its swipe state: open if the row was left open, else closed. */
    protected void a(UltimateRecyclerviewViewHolder holder, T item, final int position) {
        SwipeLayout swipeLayout = findSwipeLayout(holder.itemView);
        if (swipeLayout == null) {
            return;
        }
        swipeLayout.setOnOpenChangeListener(new SwipeLayout.OnOpenChangeListener() {
            @Override
            public void onOpenChanged(SwipeLayout layout, boolean open) {
                if (!open) {
                    openPositions.remove(position);
                    return;
                }
                if (mode == SwipeItemManagerInterface.Mode.Single && !openPositions.isEmpty()) {
                    Set<Integer> others = new HashSet<>(openPositions);
                    openPositions.clear();
                    for (int other : others) {
                        notifyItemChanged(other);
                    }
                }
                openPositions.add(position);
            }
        });
        if (openPositions.contains(position)) {
            swipeLayout.open(false);
        } else {
            swipeLayout.close(false);
        }
    }

    private static SwipeLayout findSwipeLayout(View view) {
        if (view instanceof SwipeLayout) {
            return (SwipeLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int n = 0; n < group.getChildCount(); n++) {
                SwipeLayout found = findSwipeLayout(group.getChildAt(n));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
