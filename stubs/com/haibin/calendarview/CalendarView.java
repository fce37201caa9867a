/* Stand-in for CalendarView (com.haibin): not served; only the members this app calls. */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A week bar over a pager of months, one page per month from 1971 to 2100, opening on today.
 * The day views are the classes named by the layout attributes month_view and week_bar_view
 * (each with a constructor taking a Context); without them plain ones are used.
 * The selected day is reported to the OnDateSelectedListener: with isClick true after a tap,
 * false when the calendar picks it itself (when the listener is set, and on turning to another
 * month, which selects today in the current month and the 1st in any other).
 */
public class CalendarView extends LinearLayout {

    /**
     * The year range is fixed here. The library takes its range from the min_year and max_year
     * layout attributes, which this stub never reads.
     */
    private static final int MIN_YEAR = 1971;
    private static final int MAX_YEAR = 2100;

    private final ViewPager pager;
    private Class<?> monthViewClass;
    private final Map<Calendar, Calendar> schemes = new HashMap<>();
    Calendar selected;
    private OnDateSelectedListener dateSelectedListener;
    private OnYearChangeListener yearChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Only month_view and week_bar_view are read, matched by attribute name alone. The
        // library's other layout attributes, such as its colours, calendar_height and week_view,
        // have no effect in this stub.
        String monthView = attribute(attrs, "month_view");
        String weekBar = attribute(attrs, "week_bar_view");
        monthViewClass = monthView == null ? PlainMonthView.class : loadClass(monthView);
        WeekBar bar = weekBar == null ? new WeekBar(context) : (WeekBar) create(loadClass(weekBar), context);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        java.util.Calendar today = java.util.Calendar.getInstance();
        selected = Calendar.of(today, today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH) + 1);
        pager = new ViewPager(context);
        pager.setAdapter(new MonthAdapter());
        pager.setCurrentItem(position(selected.getYear(), selected.getMonth()), false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int year = MIN_YEAR + position / 12;
                int month = position % 12 + 1;
                int oldYear = selected.getYear();
                java.util.Calendar now = java.util.Calendar.getInstance();
                java.util.Calendar day = java.util.Calendar.getInstance();
                day.clear();
                if (now.get(java.util.Calendar.YEAR) == year && now.get(java.util.Calendar.MONTH) + 1 == month) {
                    day.setTimeInMillis(now.getTimeInMillis());
                } else {
                    day.set(year, month - 1, 1);
                }
                select(Calendar.of(day, year, month), false);
                if (year != oldYear && yearChangeListener != null) {
                    yearChangeListener.onYearChange(year);
                }
            }
        });
        // The pager height is always MonthView.ROWS rows of a fixed 56 dp, whatever
        // calendar_height the layout sets.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight(context) * MonthView.ROWS));
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateSelectedListener = listener;
        if (listener != null) {
            listener.onDateSelected(selected, false);
        }
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearChangeListener = listener;
    }

    /** Replaces the marked days with the given ones; each carries its scheme colour. */
    public void setSchemeDate(List<Calendar> dates) {
        schemes.clear();
        if (dates != null) {
            for (Calendar date : dates) {
                schemes.put(date, date);
            }
        }
        redraw();
    }

    Calendar schemeOf(Calendar day) {
        return schemes.get(day);
    }

    void select(Calendar day, boolean isClick) {
        selected = day;
        redraw();
        if (dateSelectedListener != null) {
            dateSelectedListener.onDateSelected(day, isClick);
        }
    }

    private void redraw() {
        for (int n = 0; n < pager.getChildCount(); n++) {
            pager.getChildAt(n).invalidate();
        }
    }

    static int itemHeight(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, context.getResources().getDisplayMetrics());
    }

    private static int position(int year, int month) {
        return (year - MIN_YEAR) * 12 + month - 1;
    }

    private static String attribute(AttributeSet attrs, String name) {
        if (attrs == null) {
            return null;
        }
        for (int n = 0; n < attrs.getAttributeCount(); n++) {
            if (name.equals(attrs.getAttributeName(n))) {
                return attrs.getAttributeValue(n);
            }
        }
        return null;
    }

    private static Class<?> loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("CalendarView: no class " + name, e);
        }
    }

    private static Object create(Class<?> type, Context context) {
        try {
            Constructor<?> constructor = type.getConstructor(Context.class);
            return constructor.newInstance(context);
        } catch (Exception e) {
            throw new IllegalArgumentException("CalendarView: cannot create " + type.getName(), e);
        }
    }

    private class MonthAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return position(MAX_YEAR, 12) + 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MonthView view = (MonthView) create(monthViewClass, getContext());
            view.host = CalendarView.this;
            view.setMonth(MIN_YEAR + position / 12, position % 12 + 1);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /** Day view used when the layout names none: a filled circle for schemes and selection. */
    static class PlainMonthView extends MonthView {

        public PlainMonthView(Context context) {
            super(context);
        }

        @Override
        protected void a() {
        }

        @Override
        protected boolean a(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
            canvas.drawCircle(x + q / 2f, y + p_2 / 2f, Math.min(q, p_2) / 3f, i);
            return false;
        }

        @Override
        protected void a(Canvas canvas, Calendar calendar, int x, int y) {
            canvas.drawCircle(x + q / 2f, y + p_2 / 2f, Math.min(q, p_2) / 3f, h);
        }

        @Override
        protected void a(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
            canvas.drawText(String.valueOf(calendar.c()), x + q / 2f, y + r,
                    isSelected || hasScheme ? k : calendar.d() ? b : c_3);
        }
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }
}
