/* Stand-in for AndroidPicker (cn.qqtheme, time picker): not served; only the members this app calls. */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * Time picker shown through Android's TimePickerDialog; mode 3 is the 24-hour clock. The
 * picked time, kept within the range c(h, m) to d(h, m), goes to the listener as zero-padded
 * strings ("09", "05"). Setters: e(h, m) the time shown first, d(int) accent colour of the
 * buttons, b(int) window gravity, g(x, y) window offset in pixels, a(int) padding in pixels
 * around the dialog's content, c(boolean) cancel on a touch outside, e(boolean) cancel with
 * the back key, b(boolean) show the title line. l() shows it, n() dismisses it.
 */
public class b {

    private final Activity activity;
    private final int mode;
    private TimePickerDialog dialog;
    private a listener;
    private int startMinutes = 0;
    private int endMinutes = 23 * 60 + 59;
    private int hour = -1;
    private int minute;
    private int accentColor;
    private int gravity = -1;
    private int offsetX;
    private int offsetY;
    private int padding = -1;
    private boolean cancelOnTouchOutside = true;
    private boolean cancelable = true;
    private boolean titleShown = true;

    public b(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    public interface a {
        void a(String hour, String minute);
    }

    public void a(a listener) {
        this.listener = listener;
    }

    public void c(int hour, int minute) {
        startMinutes = hour * 60 + minute;
    }

    public void d(int hour, int minute) {
        endMinutes = hour * 60 + minute;
    }

    public void e(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public void d(int color) {
        accentColor = color;
    }

    public void b(int gravity) {
        this.gravity = gravity;
    }

    public void g(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    public void a(int padding) {
        this.padding = padding;
    }

    public void c(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    public void e(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void b(boolean titleShown) {
        this.titleShown = titleShown;
    }

    public void l() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        int shownHour = hour >= 0 ? hour : now.get(java.util.Calendar.HOUR_OF_DAY);
        int shownMinute = hour >= 0 ? minute : now.get(java.util.Calendar.MINUTE);
        dialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int h, int m) {
                int picked = Math.max(startMinutes, Math.min(endMinutes, h * 60 + m));
                if (listener != null) {
                    listener.a(String.format(Locale.US, "%02d", picked / 60), String.format(Locale.US, "%02d", picked % 60));
                }
            }
        }, shownHour, shownMinute, mode == 3);
        if (!titleShown) {
            dialog.setTitle(null);
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            if (gravity != -1) {
                params.gravity = gravity;
            }
            params.x = offsetX;
            params.y = offsetY;
            dialog.getWindow().setAttributes(params);
        }
        dialog.show();
        if (padding >= 0 && dialog.getWindow() != null) {
            dialog.getWindow().getDecorView().setPadding(padding, padding, padding, padding);
        }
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
}
