/*
 * Builds a horizontal row of small weekday labels, one TextView per day, each 12sp with a 4dp
 * right margin, whose selected state marks the day. Label texts come from WeekDialog's name table,
 * so index 0 of that table is the first day shown. setEveryDay and setDays both end in addDay,
 * which creates and appends one label.
 */
package com.rallarix.robotrs20.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallarix.robotrs20.utils.ValidateUtils;

/**
 * A row of short weekday names for an alarm's repeat days. Days use the week-string numbering,
 * 1 being Monday and 7 Sunday. The set methods only add labels: callers that rebind a reused row
 * call removeAllViews first.
 */
public class WeekChooseLinearlayout extends LinearLayout {
    /**
     * Shared with WeekDialog so both show the same names; its length bounds the indexes setDays
     * accepts.
     */
    private static final int[] WEEK_NAME_RES_IDS = WeekDialog.WEEK_NAME_RES_IDS;

    public WeekChooseLinearlayout(Context context) {
        this(context, null);
    }

    public WeekChooseLinearlayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Shows all seven days, Monday first, as selected.
     */
    public void setEveryDay() {
        for (int i = 0; i < WEEK_NAME_RES_IDS.length; i++) {
            addDay(i, true);
        }
    }

    /**
     * Adds one label per day in the given order. Entries that are not a day number from 1 to 7
     * (for example an empty string) are skipped. selected sets the labels' selected state.
     */
    public void setDays(String[] days, boolean selected) {
        if (days == null) {
            return;
        }
        for (String day : days) {
            int index;
            try {
                // Day strings are one-based and may carry spaces: " 3 " gives index 2, the third
                // name in the table, while "0" gives -1 and the range check below drops it.
                index = Integer.parseInt(day.trim()) - 1;
            } catch (NumberFormatException e) {
                continue;
            }
            // Numbers above the table's length are dropped here too, so "8" adds nothing.
            if (index >= 0 && index < WEEK_NAME_RES_IDS.length) {
                addDay(index, selected);
            }
        }
    }

    private void addDay(int index, boolean selected) {
        TextView dayView = new TextView(getContext());
        // setText with an int takes a string resource id.
        dayView.setText(WEEK_NAME_RES_IDS[index]);
        dayView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        dayView.setSelected(selected);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // dp2px turns the 4dp gap into pixels for the screen's density.
        params.rightMargin = ValidateUtils.dp2px(getContext(), 4);
        addView(dayView, params);
    }
}
