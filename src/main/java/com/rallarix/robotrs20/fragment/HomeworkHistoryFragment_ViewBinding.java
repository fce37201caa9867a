/*
 * Fills the four view fields of HomeworkHistoryFragment from its inflated layout, and sets them
 * back to null on unbind.
 */
package com.rallarix.robotrs20.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.haibin.calendarview.CalendarView;
import com.rallarix.robotrs20.view.CircleIndicator;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class HomeworkHistoryFragment_ViewBinding implements Unbinder {
    private HomeworkHistoryFragment target;

    /**
     * Each view is looked up by id and type; ButterKnife's findRequiredViewAsType throws if a view
     * is missing or has another type, naming the field in the message.
     */
    @UiThread
    public HomeworkHistoryFragment_ViewBinding(HomeworkHistoryFragment target,
                                               View source) {
        this.target = target;
        target.mCalendarView = Utils.findRequiredViewAsType(source, R.id.calendarView,
                "field 'mCalendarView'", CalendarView.class);
        target.mTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_time,
                "field 'mTimeTv'", TextView.class);
        target.mContainer = Utils.findRequiredViewAsType(source, R.id.detail_container,
                "field 'mContainer'", LinearLayout.class);
        target.mCircleIndicator = Utils.findRequiredViewAsType(source, R.id.circle_indicator,
                "field 'mCircleIndicator'", CircleIndicator.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is cleared first, so a second call throws IllegalStateException; the day
        // callbacks check mContainer for null before drawing.
        HomeworkHistoryFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCalendarView = null;
        target.mTimeTv = null;
        target.mContainer = null;
        target.mCircleIndicator = null;
    }
}
