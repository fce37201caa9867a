/*
 * Draws solid-colour dividers between RecyclerView items laid out in a line. getItemOffsets
 * reserves dividerSize pixels after each item: below it in vertical lists, to its right in
 * horizontal ones. onDraw then paints the ColorDrawable into that gap, beneath the children. Any
 * orientation value other than LinearLayoutManager.HORIZONTAL is treated as vertical.
 */
package com.rallarix.robotrs20.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider of LinearLayout
 */
public class LinearLayoutColorDivider extends RecyclerView.ItemDecoration {
    private Drawable divider;
    //列表的方向：LinearLayoutManager.VERTICAL或LinearLayoutManager.HORIZONTAL
    private int orientation;
    private int dividerSize;

    public LinearLayoutColorDivider(int color, int dividerSize, int orientation) {
        this.divider = new ColorDrawable(color);
        this.dividerSize = dividerSize;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the offset, the last one included, so the list ends with a blank gap of
        // dividerSize that onDraw leaves unpainted.
        if (orientation != LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int start, end;
        int childCount;
        int dividerStart;
        if (orientation != LinearLayoutManager.HORIZONTAL) {
            start = parent.getPaddingLeft();
            end = parent.getWidth() - parent.getPaddingRight();
            childCount = parent.getChildCount();
            // The loop stops at childCount - 1, so no divider follows the last visible child, and
            // one or zero children draw nothing. Each divider spans the parent's width minus its
            // horizontal padding.
            for (int i = 0; i < childCount - 1; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The divider starts past the child's bottom margin. For example, bottom 200,
                // margin 8 and dividerSize 2 give bounds from 208 to 210.
                dividerStart = child.getBottom() + layoutParams.bottomMargin;
                int dividerEnd = dividerStart + dividerSize;
                divider.setBounds(start, dividerStart, end, dividerEnd);
                divider.draw(c);
            }
        } else {
            start = parent.getPaddingTop();
            end = parent.getHeight() - parent.getPaddingBottom();
            childCount = parent.getChildCount();
            for (int i = 0; i < childCount - 1; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Mirrors the vertical case: the divider starts past the right margin and spans
                // the parent's height minus its vertical padding.
                dividerStart = child.getRight() + layoutParams.rightMargin;
                int dividerEnd = dividerStart + dividerSize;
                divider.setBounds(dividerStart, start, dividerEnd, end);
                divider.draw(c);
            }
        }
    }
}
