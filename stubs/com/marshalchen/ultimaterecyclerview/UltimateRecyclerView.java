/* Stand-in for UltimateRecyclerView: not served; only the members this app calls. */
package com.marshalchen.ultimaterecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A RecyclerView inside a SwipeRefreshLayout (pull to refresh once setDefaultOnRefreshListener
 * is given), with an empty view and load more.
 * b() shows the empty view (from setEmptyView) in place of the list, c() shows the list again.
 * Load more: with a listener set and load more on (f() turns it on, g() off), scrolling to the
 * last row calls loadMore once for each list size, and the list ends with the load-more
 * layout (setLoadMoreView). a(listener) adds a scroll listener to the list.
 */
public class UltimateRecyclerView extends FrameLayout {

    /** Empty view policy: the empty view replaces the whole list. */
    public static final int b_3 = 0;

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private int emptyLayoutId;
    private View emptyView;
    private int loadMoreLayoutId;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadMoreEnabled;
    private int requestedAtCount = -1;
    private SwipeableUltimateViewAdapter<?> adapter;

    public interface OnLoadMoreListener {
        void loadMore(int itemsCount, int maxLastVisiblePosition);
    }

    public UltimateRecyclerView(Context context) {
        this(context, null);
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        swipeRefreshLayout.setEnabled(false);
        recyclerView = new RecyclerView(context);
        swipeRefreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        recyclerView.setHasFixedSize(hasFixedSize);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(SwipeableUltimateViewAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.loadMoreLayoutId = loadMoreLayoutId;
        adapter.setLoadMoreShown(loadMoreEnabled && onLoadMoreListener != null);
        recyclerView.setAdapter(adapter);
    }

    public void a(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    public void setDefaultOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(listener);
    }

    public void setEmptyView(int layoutId, int policy) {
        // The policy argument is ignored in this stub, so the empty view always hides the whole
        // list, while the library's UltimateRecyclerView uses the policy to decide what stays
        // shown beside the empty view.
        emptyLayoutId = layoutId;
    }

    /** Shows the empty view in place of the list. */
    public void b() {
        if (emptyView == null && emptyLayoutId != 0) {
            emptyView = LayoutInflater.from(getContext()).inflate(emptyLayoutId, this, false);
            addView(emptyView);
        }
        if (emptyView != null) {
            emptyView.setVisibility(VISIBLE);
            recyclerView.setVisibility(INVISIBLE);
        }
    }

    /** Shows the list again in place of the empty view. */
    public void c() {
        if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }
        recyclerView.setVisibility(VISIBLE);
    }

    public void setLoadMoreView(int layoutId) {
        loadMoreLayoutId = layoutId;
        if (adapter != null) {
            adapter.loadMoreLayoutId = layoutId;
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
        loadMoreEnabled = true;
        if (adapter != null) {
            adapter.setLoadMoreShown(true);
        }
    }

    /** Turns load more on again. */
    public void f() {
        loadMoreEnabled = true;
        requestedAtCount = -1;
        if (adapter != null) {
            adapter.setLoadMoreShown(onLoadMoreListener != null);
        }
    }

    /** Turns load more off. */
    public void g() {
        loadMoreEnabled = false;
        if (adapter != null) {
            adapter.setLoadMoreShown(false);
        }
    }

    private void checkLoadMore() {
        if (!loadMoreEnabled || onLoadMoreListener == null || adapter == null
                || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int count = adapter.l().size();
        int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        if (count > 0 && last >= count - 1 && count != requestedAtCount) {
            requestedAtCount = count;
            onLoadMoreListener.loadMore(count, last);
        }
    }
}
