/* Stand-in for PageIndicatorView (com.rd): not served; only the members this app calls. */
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.rd.animation.type.AnimationType;

/**
 * A row of dots, one per page, the dot of the pager's current page highlighted. The count
 * starts as the pager's page count and can be set with setCount. Only AnimationType.NONE
 * exists here, so the highlight moves without animation.
 */
public class PageIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int count;
    private int selection;
    private AnimationType animationType = AnimationType.NONE;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selection = position;
            invalidate();
        }
    };

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radius 3 dp and spacing 8 dp are fixed here and no XML attributes are read, while the
        // library takes its radius, padding, count and colours from piv_ attributes.
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        selection = pager.getCurrentItem();
        setCount(pager.getAdapter() == null ? 0 : pager.getAdapter().getCount());
    }

    public void setAnimationType(AnimationType type) {
        animationType = type == null ? AnimationType.NONE : type;
        invalidate();
    }

    public void setCount(int count) {
        this.count = Math.max(0, count);
        if (selection >= this.count) {
            selection = Math.max(0, this.count - 1);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + radius;
        for (int n = 0; n < count; n++) {
            // AnimationType.NONE: the highlighted dot is simply the selected one.
            paint.setColor(n == selection && animationType == AnimationType.NONE ? 0xFF888888 : 0xFFDDDDDD);
            // The two dot colours are fixed greys here, while the library lets the selected and
            // unselected colours be set.
            canvas.drawCircle(getPaddingLeft() + radius + n * (2 * radius + spacing), cy, radius, paint);
        }
    }
}
