/* Stand-in for CalendarView (com.haibin): not served; only the members this app calls. */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

/**
 * Shared state of the day views: the paints the subclasses draw with and the cell geometry.
 * b current-month text, c_3 other-month text, h scheme fill (set to the day's scheme colour
 * before each scheme draw), i selection, j text on a scheme, k selected text on a scheme;
 * q cell width, p_2 cell height, r text baseline within a cell.
 */
public abstract class BaseView extends View {

    /**
     * This stub fixes these colours, the 14sp text size and the cell height, while in CalendarView
     * they come from the view's attributes through its delegate.
     */
    protected Paint b = textPaint(0xFF333333);
    protected Paint c_3 = textPaint(0xFFCCCCCC);
    protected Paint h = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint i = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint j = textPaint(Color.WHITE);
    protected Paint k = textPaint(Color.WHITE);
    protected int q;
    protected int p_2;
    protected float r;

    CalendarView host;

    public BaseView(Context context) {
        super(context);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        for (Paint paint : new Paint[]{b, c_3, j, k}) {
            paint.setTextSize(textSize);
        }
        h.setStyle(Paint.Style.FILL);
        i.setStyle(Paint.Style.FILL);
        i.setColor(0xFF2F8CF0);
        p_2 = CalendarView.itemHeight(context);
        Paint.FontMetrics metrics = b.getFontMetrics();
        r = p_2 / 2f - (metrics.ascent + metrics.descent) / 2f;
    }

    private static Paint textPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
        return paint;
    }

    /** Called before each drawing pass, once the cell size is known. */
    protected abstract void a();

    /**
     * Draws one day: the selection first, then the scheme (unless the selection drawing says
     * not to), then the text.
     */
    void drawDay(android.graphics.Canvas canvas, Calendar day, int x, int y) {
        Calendar scheme = host == null ? null : host.schemeOf(day);
        boolean hasScheme = scheme != null;
        boolean selected = host != null && day.equals(host.selected);
        boolean drawScheme = hasScheme;
        if (selected) {
            drawScheme = onSelected(canvas, day, x, y, hasScheme) && hasScheme;
        }
        if (drawScheme) {
            // The library falls back to the calendar's scheme theme colour when a day's scheme
            // colour is 0, while this stub uses 0 as it is and so fills with a transparent colour.
            h.setColor(scheme.getSchemeColor());
            onScheme(canvas, day, x, y);
        }
        onText(canvas, day, x, y, hasScheme, selected);
    }

    abstract boolean onSelected(android.graphics.Canvas canvas, Calendar day, int x, int y, boolean hasScheme);

    abstract void onScheme(android.graphics.Canvas canvas, Calendar day, int x, int y);

    abstract void onText(android.graphics.Canvas canvas, Calendar day, int x, int y, boolean hasScheme, boolean selected);
}
