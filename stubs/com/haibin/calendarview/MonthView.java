/* Stand-in for CalendarView (com.haibin): not served; only the members this app calls. */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * One month as six rows of seven days starting on Sunday, with the trailing days of the previous
 * month and the leading days of the next. Subclasses draw each day:
 * a(canvas, day, x, y, hasScheme) the selection (true to draw the scheme as well),
 * a(canvas, day, x, y) the scheme, a(canvas, day, x, y, hasScheme, isSelected) the text.
 * Tapping a day of the shown month selects it.
 */
public abstract class MonthView extends BaseView {

    static final int ROWS = 6;

    private final List<Calendar> days = new ArrayList<>();
    private float downX;
    private float downY;

    public MonthView(Context context) {
        super(context);
    }

    protected abstract boolean a(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void a(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void a(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    /** Fills the 42 days shown for the given month (1 to 12). */
    void setMonth(int year, int month) {
        days.clear();
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.clear();
        date.set(year, month - 1, 1);
        date.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - date.get(java.util.Calendar.DAY_OF_WEEK));
        for (int n = 0; n < ROWS * 7; n++) {
            days.add(Calendar.of(date, year, month));
            date.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), p_2 * ROWS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        q = getWidth() / 7;
        a();
        for (int n = 0; n < days.size(); n++) {
            drawDay(canvas, days.get(n), (n % 7) * q, (n / 7) * p_2);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop && q > 0) {
                    int column = Math.min(6, (int) (event.getX() / q));
                    int row = Math.min(ROWS - 1, (int) (event.getY() / p_2));
                    Calendar day = days.isEmpty() ? null : days.get(row * 7 + column);
                    // This stub ignores a tap on a day of the previous or next month. The
                    // library's month view handles such a tap by turning the pager to that month.
                    if (day != null && day.d() && host != null) {
                        performClick();
                        host.select(day, true);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    boolean onSelected(Canvas canvas, Calendar day, int x, int y, boolean hasScheme) {
        return a(canvas, day, x, y, hasScheme);
    }

    @Override
    void onScheme(Canvas canvas, Calendar day, int x, int y) {
        a(canvas, day, x, y);
    }

    @Override
    void onText(Canvas canvas, Calendar day, int x, int y, boolean hasScheme, boolean selected) {
        a(canvas, day, x, y, hasScheme, selected);
    }
}
