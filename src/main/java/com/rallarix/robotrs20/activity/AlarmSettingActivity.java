/*
 * Collects a title, time and repeat days, each through its own dialog, and holds them in the title
 * label, hour and minute, and week. saveAlarm then copies them into the Alarm and sends an add or
 * update through SDKHelper. When editing, initViews seeds these values from the alarm. A new alarm
 * starts with no title, hour -1 and no days, so the checks in saveAlarm force all three to be set.
 * The request callbacks are kept so that onDestroy can unregister them.
 */
package com.rallarix.robotrs20.activity;

import android.app.TimePickerDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.Alarm;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.view.TaskTitleDialog;
import com.rallarix.robotrs20.view.WeekChooseLinearlayout;
import com.rallarix.robotrs20.view.WeekDialog;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.Locale;

/**
 * 添加或修改闹钟设置界面
 * An "alarm" extra means editing that alarm; without it a new one is added. Saving sends the
 * request and closes at once: NewTaskActivity re-queries its list when it resumes.
 */
public class AlarmSettingActivity extends BaseBarActivity implements View.OnClickListener {

    private TextView titleText;
    private TextView timeText;
    private WeekChooseLinearlayout weekLayout;
    /**
     * When editing, this is the intent's alarm, so whatever else it carries goes back unchanged
     * with the update; when adding, it is a blank Alarm.
     */
    private Alarm alarm;
    /**
     * Fixed in initViews by whether the extra was present; it decides whether saving calls
     * addAlarm or updateAlarm.
     */
    private boolean isAdding;
    /**
     * Repeat days as a comma-separated string, "1" (Monday) to "7" (Sunday); empty or null when
     * none is chosen, which saving refuses.
     */
    private String week;
    /**
     * The chosen time; -1 until a time is picked for a new alarm.
     */
    private int hour = -1;
    /**
     * Meaningful only once hour is 0 or more. It starts at 0, so the picker for a new alarm opens
     * at 08:00.
     */
    private int minute;
    /**
     * Only one of the two callbacks is ever set, because isAdding does not change after initViews.
     */
    private RequestCallback addCallback;
    private RequestCallback updateCallback;
    private TaskTitleDialog titleDialog;
    private WeekDialog weekDialog;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_alarm_setting;
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleText = findView(R.id.tv_alarm_title);
        timeText = findView(R.id.tv_alarm_time);
        weekLayout = findView(R.id.week_layout);
        findView(R.id.rl_title).setOnClickListener(this);
        findView(R.id.rl_time).setOnClickListener(this);
        findView(R.id.rl_week).setOnClickListener(this);

        alarm = getIntent().getParcelableExtra("alarm");
        if (alarm == null) {
            isAdding = true;
            alarm = new Alarm();
        } else {
            isAdding = false;
            titleText.setText(alarm.getTitle());
            // settime is "HH:mm:ss"; a malformed one leaves the time unset.
            String settime = alarm.getSettime();
            // Accepts one or two digits per part, with optional seconds: "7:5" shows 07:05 and
            // "07:30:00" shows 07:30. The seconds part is ignored.
            if (settime != null && settime.matches("\\d{1,2}:\\d{1,2}(:\\d{1,2})?")) {
                String[] parts = settime.split(":");
                setTime(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
            }
            // The stored week string is taken as it is, without checking its format.
            week = alarm.getWeek();
        }
        // Runs for both new and edited alarms, so the day row always reflects week.
        showWeek();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title:
                showTitleDialog();
                break;
            case R.id.rl_time:
                showTimePicker();
                break;
            case R.id.rl_week:
                showWeekDialog();
                break;
        }
    }

    /**
     * The bar's right button saves.
     */
    @Override
    public void onMoreClick(View v) {
        saveAlarm();
    }

    private void saveAlarm() {
        // The title is read back from the label, so whatever the title dialog last confirmed is
        // what gets saved.
        String title = titleText.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(this, R.string.input_title, Toast.LENGTH_SHORT).show();
            return;
        }
        // The checks run in the order title, time, days. The first missing value shows its toast
        // and nothing is sent.
        if (hour < 0) {
            Toast.makeText(this, R.string.choose_time, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(week)) {
            Toast.makeText(this, R.string.choose_week, Toast.LENGTH_SHORT).show();
            return;
        }
        alarm.setTitle(title);
        // Seconds are always written as 00, and Locale.US keeps ASCII digits in any device
        // language. For example, hour 7 and minute 5 give "07:05:00".
        alarm.setSettime(String.format(Locale.US, "%02d:%02d:00", hour, minute));
        alarm.setWeek(week);
        // Failures show a toast through the callback, which can arrive after this screen has
        // finished.
        if (isAdding) {
            addCallback = new RequestCallback() {
                @Override
                public void onResponse(Object response) {
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                    // Uses the application context, because the activity may already be destroyed
                    // when the failure arrives.
                    Toast.makeText(getApplicationContext(), R.string.add_fail, Toast.LENGTH_SHORT).show();
                }
            };
            SDKHelper.getInstance().addAlarm(alarm, addCallback);
        } else {
            updateCallback = new RequestCallback() {
                @Override
                public void onResponse(Object response) {
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                    Toast.makeText(getApplicationContext(), R.string.update_fail, Toast.LENGTH_SHORT).show();
                }
            };
            SDKHelper.getInstance().updateAlarm(alarm, updateCallback);
        }
        // The screen closes right after the request is sent, without waiting for the reply.
        finish();
    }

    private void setTime(int hourOfDay, int minuteOfHour) {
        hour = hourOfDay;
        minute = minuteOfHour;
        // The label shows only hours and minutes, so 9 and 0 display as "09:00".
        timeText.setText(String.format(Locale.US, "%02d:%02d", hour, minute));
    }

    private void showWeek() {
        // Old child views are removed first, so every call starts from an empty layout.
        weekLayout.removeAllViews();
        // For example, "1,3,5" splits into {"1", "3", "5"}, while an empty or null week passes
        // null.
        weekLayout.setDays(TextUtils.isEmpty(week) ? null : week.split(","), true);
    }

    private void showTitleDialog() {
        // Opens with the current title; the label changes only on confirm.
        titleDialog = new TaskTitleDialog(this, titleText.getText().toString().trim());
        titleDialog.setListener(new TaskTitleDialog.OnTitleConfirmListener() {
            @Override
            public void onConfirm(String title) {
                titleText.setText(title);
                titleDialog.dismissDialog();
            }
        });
        titleDialog.showDialog();
    }

    private void showTimePicker() {
        // Starts at the chosen time, or at 08:00 when none is chosen yet.
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                setTime(hourOfDay, minuteOfHour);
            }
        }, hour < 0 ? 8 : hour, minute, true).show();
    }

    private void showWeekDialog() {
        // The dialog starts from the current week string, and its result replaces that string
        // whole.
        weekDialog = new WeekDialog(this, week, new WeekDialog.OnWeekSelectListener() {
            @Override
            public void onWeekSelected(String days) {
                week = days;
                showWeek();
                weekDialog.dismissDialog();
            }
        });
        weekDialog.showDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs still open when the activity is destroyed are closed here, so their windows do
        // not outlive the screen.
        if (titleDialog != null) {
            titleDialog.dismissDialog();
            titleDialog = null;
        }
        if (weekDialog != null) {
            weekDialog.dismissDialog();
            weekDialog = null;
        }
        // At least one of these two is always null, and both are null when save never got past its
        // checks.
        SDKHelper.getInstance().unregisterCallback(addCallback);
        SDKHelper.getInstance().unregisterCallback(updateCallback);
    }
}
