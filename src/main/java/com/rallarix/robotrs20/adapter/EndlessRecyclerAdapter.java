/*
 * Adds scroll-driven paging on top of RecyclerView.Adapter. The scroll listener is added when the
 * adapter attaches to a RecyclerView and removed when it detaches. Each scroll runs checkLoadMore,
 * which defers triggerLoadMore with post. Subclasses can react in onLoadMoreStart and must call
 * loadMoreComplete after a page arrives, or no further load is requested.
 */
package com.rallarix.robotrs20.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * When the last visible row nears the end, the listener is asked for more. The loading and
 * endReached flags block repeat requests; loadMoreComplete clears loading once a page is in.
 */
public abstract class EndlessRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface LoadMoreListener {
        void onLoadMore();

        boolean hasMore();
    }

    /**
     * With 20 items and threshold 1, loading starts once the last visible position reaches 19.
     */
    private int threshold = 1;
    private LoadMoreListener loadMoreListener;

    private boolean loading;
    private boolean endReached;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            checkLoadMore(recyclerView);
        }
    };

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(scrollListener);
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void loadMoreComplete() {
        loading = false;
    }

    private void checkLoadMore(RecyclerView recyclerView) {
        if (loading || endReached) {
            return;
        }

        int visibleItemCount = recyclerView.getChildCount();
        View lastVisibleItem = recyclerView.getChildAt(visibleItemCount - 1);
        int lastVisibleItemPosition = recyclerView.getChildAdapterPosition(lastVisibleItem);

        if (lastVisibleItemPosition >= getItemCount() - threshold) {
            // Deferred out of the scroll callback. Several posts can queue before one runs, so
            // triggerLoadMore checks the flags again.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    triggerLoadMore();
                }
            });
        }
    }

    private void triggerLoadMore() {
        if (loading || endReached) {
            return;
        }

        if (loadMoreListener != null && loadMoreListener.hasMore()) {
            // Set before onLoadMore so that later scrolls, or a synchronous call back in, cannot
            // start a second load.
            loading = true;

            onLoadMoreStart();

            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Empty hook, called just before the listener's onLoadMore.
     */
    protected void onLoadMoreStart() {

    }

}
