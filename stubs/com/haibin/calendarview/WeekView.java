/* Stand-in for CalendarView (com.haibin): not served; only the members this app calls. */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * One week (Sunday to Saturday) in a single row, the week holding the calendar's selected day.
 * Subclasses draw each day as in MonthView, without a row offset:
 * a(canvas, day, x, hasScheme) the selection, a(canvas, day, x) the scheme,
 * a(canvas, day, x, hasScheme, isSelected) the text.
 */
public abstract class WeekView extends BaseView {

    public WeekView(Context context) {
        super(context);
    }

    protected abstract boolean a(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    protected abstract void a(Canvas canvas, Calendar calendar, int x);

    protected abstract void a(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), p_2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (host == null || host.selected == null) {
            return;
        }
        Calendar selected = host.selected;
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.clear();
        date.set(selected.getYear(), selected.getMonth() - 1, selected.getDay());
        date.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - date.get(java.util.Calendar.DAY_OF_WEEK));
        List<Calendar> week = new ArrayList<>();
        for (int n = 0; n < 7; n++) {
            week.add(Calendar.of(date, selected.getYear(), selected.getMonth()));
            date.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        q = getWidth() / 7;
        a();
        for (int n = 0; n < 7; n++) {
            drawDay(canvas, week.get(n), n * q, 0);
        }
    }

    @Override
    boolean onSelected(Canvas canvas, Calendar day, int x, int y, boolean hasScheme) {
        return a(canvas, day, x, hasScheme);
    }

    @Override
    void onScheme(Canvas canvas, Calendar day, int x, int y) {
        a(canvas, day, x);
    }

    @Override
    void onText(Canvas canvas, Calendar day, int x, int y, boolean hasScheme, boolean selected) {
        a(canvas, day, x, hasScheme, selected);
    }
}
