/*
 * Draws each day cell of the calendar library's month grid: a filled circle, the day number in one
 * of several paints, and a stroked rounded rectangle. The radius computed in a() is reused by the
 * circle drawing, and weekendPaint and padding are set up once in the constructor.
 */
package com.rallarix.robotrs20.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.rallarix.robotrs20.utils.ValidateUtils;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class HomeworkMonthView extends MonthView {

    /**
     * Anti-aliased, centered, bold 14dp text in the homework_weekbar_weekend color.
     */
    private Paint  weekendPaint = new Paint();
    private int circleRadius;
    private int padding;

    public HomeworkMonthView(Context context) {
        super(context);

        weekendPaint.setAntiAlias(true);
        weekendPaint.setTextAlign(Paint.Align.CENTER);
        weekendPaint.setColor(getResources().getColor(R.color.homework_weekbar_weekend));
        weekendPaint.setFakeBoldText(true);
        weekendPaint.setTextSize(ValidateUtils.dp2px(getContext(),14));
        padding = ValidateUtils.dp2px(getContext(),4);
    }

    @Override
    protected void a() {
        // Integer division runs first: with q = 100 and p_2 = 83 the minimum is 83, 83 / 5 = 16,
        // and times 2 gives 32.
        circleRadius = Math.min(q, p_2) / 5 * 2;
    }

    @Override
    protected void a(Canvas canvas, Calendar calendar, int x, int y) {
            // Circle centered in the cell whose top-left corner is (x, y).
            canvas.drawCircle(x + q / 2, y + p_2 / 2, circleRadius, h);
    }

    @Override
    protected void a(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + q / 2;

        float py = y + r;
        // When selected, the paint is k with a scheme, else weekendPaint if calendar.j() is true,
        // else b; unselected cells also depend on calendar.d() and use c_3 whenever it is false.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.c()), cx, py,
                    hasScheme ? k : (calendar.j() ? weekendPaint : b));
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.c()), cx, py, calendar.d() ? j : c_3);
        } else {
            canvas.drawText(String.valueOf(calendar.c()), cx, py,
                    calendar.d() ? (calendar.j() ? weekendPaint : b) : c_3);
        }
    }

    @Override
    protected boolean a(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        i.setStyle(Paint.Style.STROKE);
        i.setStrokeWidth(4);
        // Rectangle inset by 4dp on every side, with 15 px corner radii.
        canvas.drawRoundRect(new RectF(x + padding, y + padding, x+q-padding, y+p_2-padding),15f,15f,i);
        return true;
    }
}
