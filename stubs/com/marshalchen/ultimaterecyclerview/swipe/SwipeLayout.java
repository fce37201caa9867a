/* Stand-in for UltimateRecyclerView: not served; only the members this app calls. */
package com.marshalchen.ultimaterecyclerview.swipe;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A row whose last child (the surface) can be dragged sideways to uncover the child before it
 * (the bottom view, e.g. a delete button). DragEdge.Right: the surface is dragged to the left
 * and the bottom view comes in from the right edge; ShowMode.PullOut: the bottom view moves
 * along with the surface. A drag past half of the bottom view's width leaves the row open.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * Only Right exists in this stub, while the library's SwipeLayout also offers Left, Top and
     * Bottom drag edges.
     */
    public enum DragEdge {
        Right
    }

    /**
     * Only PullOut exists in this stub; the library's SwipeLayout also has LayDown, in which the
     * bottom view stays in place under the surface while the surface slides off it.
     */
    public enum ShowMode {
        PullOut
    }

    /** Told when the row has settled open or closed. */
    public interface OnOpenChangeListener {
        void onOpenChanged(SwipeLayout layout, boolean open);
    }

    private final ViewDragHelper dragHelper;
    private DragEdge dragEdge = DragEdge.Right;
    private ShowMode showMode = ShowMode.PullOut;
    private int surfaceLeft;
    private boolean open;
    private OnOpenChangeListener openChangeListener;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == getSurfaceView() && getBottomView() != null;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getBottomWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(-getBottomWidth(), Math.min(0, left));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                surfaceLeft = left;
                placeBottomView();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                boolean toOpen = xvel < 0 || (xvel == 0 && -surfaceLeft > getBottomWidth() / 2);
                settle(toOpen, true);
            }

            @Override
            public void onViewDragStateChanged(int state) {
                if (state == ViewDragHelper.STATE_IDLE) {
                    boolean nowOpen = surfaceLeft != 0;
                    if (nowOpen != open) {
                        open = nowOpen;
                        if (openChangeListener != null) {
                            openChangeListener.onOpenChanged(SwipeLayout.this, open);
                        }
                    }
                }
            }
        });
    }

    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge;
        requestLayout();
    }

    public void setShowMode(ShowMode showMode) {
        this.showMode = showMode;
        requestLayout();
    }

    public void setOnOpenChangeListener(OnOpenChangeListener listener) {
        openChangeListener = listener;
    }

    public boolean isOpen() {
        return open;
    }

    public void open(boolean animate) {
        settle(true, animate);
    }

    public void close(boolean animate) {
        settle(false, animate);
    }

    private void settle(boolean toOpen, boolean animate) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        int target = toOpen ? -getBottomWidth() : 0;
        if (animate && isLaidOut()) {
            boolean moving = dragHelper.getCapturedView() == surface
                    ? dragHelper.settleCapturedViewAt(target, surface.getTop())
                    : dragHelper.smoothSlideViewTo(surface, target, surface.getTop());
            if (moving) {
                ViewCompat.postInvalidateOnAnimation(this);
                return;
            }
        }
        dragHelper.abort();
        surfaceLeft = target;
        open = toOpen;
        requestLayout();
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(getChildCount() - 2);
    }

    private int getBottomWidth() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    /** DragEdge.Right with ShowMode.PullOut: the bottom view sits against the surface's right edge. */
    private void placeBottomView() {
        View bottom = getBottomView();
        View surface = getSurfaceView();
        if (bottom == null || surface == null || dragEdge != DragEdge.Right || showMode != ShowMode.PullOut) {
            return;
        }
        int left = surface.getRight();
        int top = (getHeight() - bottom.getMeasuredHeight()) / 2;
        bottom.layout(left, top, left + bottom.getMeasuredWidth(), top + bottom.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        if (surface != null) {
            surface.offsetLeftAndRight(surfaceLeft - surface.getLeft());
        }
        placeBottomView();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = dragHelper.shouldInterceptTouchEvent(ev);
        if (intercept) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        if (dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
