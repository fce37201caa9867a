/* Stand-in for CalendarView (com.haibin): not served; only the members this app calls. */
package com.haibin.calendarview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;

/**
 * The row of weekday names above the month, Sunday first. Subclasses fill it with their own
 * views; this class itself shows the locale's short weekday names.
 */
public class WeekBar extends LinearLayout {

    public WeekBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        if (getClass() == WeekBar.class) {
            String[] names = new DateFormatSymbols().getShortWeekdays();
            for (int day = java.util.Calendar.SUNDAY; day <= java.util.Calendar.SATURDAY; day++) {
                TextView label = new TextView(context);
                label.setGravity(Gravity.CENTER);
                label.setText(names[day]);
                addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
        }
    }
}
