/*
 * SwipeRefreshLayout that declines to intercept mostly horizontal drags, so child views still
 * receive them while vertical pulls keep the refresh gesture. It stores the touch-down point and
 * compares each move against it.
 */
package com.rallarix.robotrs20.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    private int lastTouchX;
    private int lastTouchY;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = x - lastTouchX;
                int deltaY = y - lastTouchY;
                // Example: a move of 30 px sideways and 10 px down returns false; a tie or a more
                // vertical move falls through to normal interception.
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
