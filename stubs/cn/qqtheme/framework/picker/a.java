/* Stand-in for AndroidPicker (cn.qqtheme, date picker): not served; only the members this app calls. */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker shown through Android's DatePickerDialog. Months are 1 to 12 both in and out;
 * the picked date goes to the listener as zero-padded strings ("2024", "03", "07").
 * Setters: c(y, m, d) first and d(y, m, d) last day that can be picked, e(y, m, d) the day
 * shown first, d(int) accent colour of the buttons, b(int) window gravity, e(int) padding in
 * pixels around the picker, c(boolean) cancel on a touch outside, a(boolean) cancel with the
 * back key, d(boolean) show the title line. l() shows it, n() dismisses it.
 */
public class a {

    private final Activity activity;
    private DatePickerDialog dialog;
    private c listener;
    private Calendar start;
    private Calendar end;
    private int year = -1;
    private int month;
    private int day;
    private int accentColor;
    private int gravity = -1;
    private int padding = -1;
    private boolean cancelOnTouchOutside = true;
    private boolean cancelable = true;
    private boolean titleShown = true;

    public a(Activity activity) {
        this.activity = activity;
    }

    public interface c {
        void a(String year, String month, String day);
    }

    public void a(c listener) {
        this.listener = listener;
    }

    public void c(int year, int month, int day) {
        start = day(year, month, day);
    }

    public void d(int year, int month, int day) {
        end = day(year, month, day);
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
    }

    public void e(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void d(int color) {
        accentColor = color;
    }

    public void b(int gravity) {
        this.gravity = gravity;
    }

    public void e(int padding) {
        this.padding = padding;
    }

    public void c(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    public void a(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void d(boolean titleShown) {
        this.titleShown = titleShown;
    }

    public void l() {
        Calendar shown = Calendar.getInstance();
        if (year > 0) {
            shown = day(year, month, day);
        }
        dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                if (listener != null) {
                    listener.a(String.valueOf(y), String.format(Locale.US, "%02d", m + 1), String.format(Locale.US, "%02d", d));
                }
            }
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        DatePicker picker = dialog.getDatePicker();
        if (start != null) {
            picker.setMinDate(start.getTimeInMillis());
        }
        if (end != null) {
            picker.setMaxDate(end.getTimeInMillis());
        }
        if (padding >= 0) {
            picker.setPadding(padding, padding, padding, padding);
        }
        if (!titleShown) {
            dialog.setTitle(null);
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        if (gravity != -1 && dialog.getWindow() != null) {
            dialog.getWindow().setGravity(gravity);
        }
        dialog.show();
        if (accentColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(accentColor);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(accentColor);
        }
    }

    public void n() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static Calendar day(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar;
    }
}
