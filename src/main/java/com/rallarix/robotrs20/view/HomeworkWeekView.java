/*
 * Draws each day cell of the calendar library's single-row week view with the same circle, text
 * and rounded rectangle as HomeworkMonthView, but cells are placed only by x and start at the
 * row's top. The radius from a() is reused by the circle drawing, and weekendPaint and padding are
 * prepared in the constructor.
 */
package com.rallarix.robotrs20.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;
import com.rallarix.robotrs20.utils.ValidateUtils;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class HomeworkWeekView extends WeekView {

    private int     circleRadius;
    private int     padding;
    private Paint   weekendPaint   = new Paint();
    public HomeworkWeekView(Context context) {
        super(context);
        weekendPaint.setAntiAlias(true);
        weekendPaint.setTextAlign(Paint.Align.CENTER);
        weekendPaint.setColor(getResources().getColor(R.color.homework_weekbar_weekend));
        weekendPaint.setFakeBoldText(true);
        weekendPaint.setTextSize(ValidateUtils.dp2px(context,14));
        padding = ValidateUtils.dp2px(getContext(),4);
    }

    @Override
    protected void a() {
        // Same integer math as the month view: a minimum of 60 gives 60 / 5 * 2 = 24.
        circleRadius = Math.min(q, p_2) / 5 * 2;
    }

    @Override
    protected void a(Canvas canvas, Calendar calendar, int x) {
        canvas.drawCircle(x + q / 2, p_2 / 2, circleRadius, h);
    }

    @Override
    protected void a(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        int cx = x + q / 2;
        float top = r;
        // Unlike the month view, an unselected day with a scheme always uses j, and one without a
        // scheme uses weekendPaint only when calendar.d() and calendar.j() are both true, else b.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.c()), cx, top,
                     hasScheme ? k : (calendar.j() ? weekendPaint : b));


        } else if (hasScheme){
            canvas.drawText(String.valueOf(calendar.c()), cx, top, j);
        } else {
            canvas.drawText(String.valueOf(calendar.c()), cx, top,
                    calendar.d() && calendar.j() ? weekendPaint : b);
        }
    }

    @Override
    protected boolean a(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        i.setStyle(Paint.Style.STROKE);
        i.setStrokeWidth(4);
        // Inset by 4dp from the cell edges and from the row's top and bottom, with 15 px corner
        // radii.
        canvas.drawRoundRect(new RectF(x + padding, padding, x+q-padding, p_2-padding),15f,15f,i);
        return true;
    }
}
