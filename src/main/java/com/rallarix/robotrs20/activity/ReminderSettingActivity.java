/*
 * Lets the user add a new reminder, or edit the one passed in the "reminder" intent extra, by
 * picking a date and time and entering a title and content. initViews chooses the mode: with no
 * extra it builds an empty Reminder, otherwise it loads the reminder's millisecond settime into
 * the shared calendar and fills the four labels. The date and time callbacks, the two a(...)
 * methods, write into that same calendar, while the title and content dialogs write straight into
 * their labels. On save the labels and calendar are checked, copied into the reminder with settime
 * as a millisecond string, and sent to SDKHelper's add or update call, whose callbacks onDestroy
 * unregisters.
 */
package com.rallarix.robotrs20.activity;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.a;
import cn.qqtheme.framework.picker.b;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.g;
import com.gyf.barlibrary.d;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.Reminder;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.utils.ValidateUtils;
import com.rallarix.robotrs20.view.TaskContentEditDialog;
import com.rallarix.robotrs20.view.TaskTitleDialog;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 添加或修改提醒设置界面
 */
public class ReminderSettingActivity extends BaseActivity implements View.OnClickListener,
        a.c, b.a {

    /**
     * Shows MM/dd for display only; saveReminder checks just that it is non-empty and takes the
     * real date from calendar.
     */
    private TextView dateText;
    /**
     * Shows hh:mm for display only; saveReminder checks just that it is non-empty and takes the
     * real time from calendar.
     */
    private TextView timeText;
    private TextView titleText;
    private TextView contentText;
    /**
     * The reminder being edited, or a fresh one in add mode; its fields are overwritten only when
     * a save passes every check.
     */
    private Reminder reminder;
    /**
     * True when no reminder extra was given; makes saveReminder call addReminder instead of
     * updateReminder.
     */
    private boolean isAdding;
    /**
     * Holds the chosen moment: the date callback sets year, month and day, the time callback sets
     * hour, minute and zero seconds, and saveReminder reads its millis.
     */
    private Calendar calendar;
    /**
     * Kept in fields so onDestroy can unregister them from SDKHelper; each stays null until that
     * kind of save has been started.
     */
    private RequestCallback addCallback;
    private RequestCallback updateCallback;
    /**
     * Last dialog opened, kept so onDestroy can dismiss it if it is still showing.
     */
    private TaskContentEditDialog contentDialog;
    private TaskTitleDialog titleDialog;

    /**
     * 按键点击事件
     */
    @Override
    public void onClick(View v) {
        // Back closes without saving, complete validates and saves, and each of the four rows
        // opens its picker or dialog.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_complete:
                saveReminder();
                break;
            case R.id.rl_date:
                showDatePicker();
                break;
            case R.id.rl_time:
                showTimePicker();
                break;
            case R.id.rl_content:
                showContentDialog();
                break;
            case R.id.rl_title:
                showTitleDialog();
                break;
        }

    }

    @SuppressLint("SimpleDateFormat")
    private void saveReminder() {
        String title = titleText.getText().toString().trim();
        String content = contentText.getText().toString().trim();
        String toastMsg = "";
        // Checks run in this order and only the first failure is toasted: empty title, empty date
        // label, empty time label, then a calendar time already past.
        if (TextUtils.isEmpty(title)) {
            toastMsg = getString(R.string.input_title);
        } else if (TextUtils.isEmpty(dateText.getText().toString().trim())) {
            toastMsg = getString(R.string.choose_date);
        } else if (TextUtils.isEmpty(timeText.getText().toString().trim())) {
            toastMsg = getString(R.string.choose_time);
        } else if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            toastMsg = getString(R.string.time_illegal);
        } else {
            // Formats in the default time zone and is parsed back below with the same pattern, so
            // settime ends up as epoch millis with the millisecond field dropped, e.g. a calendar
            // at x.123 s is stored as x.000 s.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String format = dateFormat.format(calendar.getTimeInMillis());
            reminder.setSettime(format);
            reminder.setTitle(title);
            reminder.setContent(content);
            //将时间转换为毫秒时间戳

            try {
                // If parsing throws, settime keeps the formatted text set above instead of a
                // millisecond value.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date d = sdf.parse(reminder.getSettime());
                // Stored as a decimal string of epoch millis, the form initViews passes to
                // Long.parseLong when this reminder is edited later.
                reminder.setSettime(d.getTime() + "");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The screen closes once the save is answered; a failure shows a toast and keeps it
            // open.
            if (isAdding) {
                addCallback = new RequestCallback() {
                    @Override
                    public void onResponse(Object response) {
                        LogUtils.b("addReminder");
                        finish();
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        g.a(R.string.add_fail);
                    }
                };
                SDKHelper.getInstance().addReminder(reminder, addCallback);
            } else {
                updateCallback = new RequestCallback() {
                    @Override
                    public void onResponse(Object response) {
                        finish();
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        g.a(R.string.update_fail);
                    }
                };
                SDKHelper.getInstance().updateReminder(reminder, updateCallback);
            }
            // Returns so the toast below is reached only when one of the checks failed.
            return;
        }
        g.a(toastMsg);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_reminder_setting;
    }

    /**
     * Receives year, month and day as numeric strings with a 1-based month, matching the month + 1
     * that showDatePicker supplies; only the date fields of calendar change, so a time already
     * picked is kept.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void a(String year, String month, String day) {
        LogUtils.a("onDatePicked:" + year + "," + month + "," + day);
        int y = Integer.parseInt(year);
        int m = Integer.parseInt(month);
        int d = Integer.parseInt(day);
        // Calendar months are 0-based, so the picked month is shifted down by one.
        calendar.set(y, m - 1, d);
        String mm;
        String dd;
        // Month and day are padded to two digits for the label, e.g. month 3 and day 7 give 03/07.
        if (m < 10) {
            mm = "0" + m;
        } else {
            mm = "" + m;
        }
        if (d < 10) {
            dd = "0" + d;
        } else {
            dd = "" + d;
        }
        dateText.setText(mm + "/" + dd);
    }

    /**
     * Keeps calendar's current year, month and day and sets the picked hour and minute with
     * seconds zeroed.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void a(String hour, String minute) {
        LogUtils.a("onTimePicked:" + hour + "," + minute);
        int h = Integer.parseInt(hour);
        int m = Integer.parseInt(minute);
        LogUtils.a("onTimePicked:" + h + "," + m);
        calendar.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE),
                h, m, 0);
        String hh;
        String mm;
        // Hour is padded to two digits: 0 gives 00, 9 gives 09, 14 stays 14.
        if (h < 10) {
            if (h == 0) {
                hh = "00";
            } else {
                hh = "0" + h;
            }
        } else {
            hh = h + "";
        }
        // calendar's minute was just set to m, so this tests m < 10.
        if (calendar.get(Calendar.MINUTE) < 10) {
            mm = "0" + m;
            timeText.setText(hh + ":" + "0" + mm);
        } else {
            mm = "" + m;
            timeText.setText(hh + ":" + mm);
        }
        // This last setText decides the label: hh:mm with the minute padded to two digits, e.g.
        // hour 9 and minute 5 give 09:05.
        timeText.setText(hh + ":" + mm);
    }


    /**
     * calendar is created after bindViews and stays at now for a new reminder, which
     * showDatePicker then offers as the starting selection.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews() {
        super.initViews();
        bindViews();
        calendar = Calendar.getInstance();
        // Read again after bindViews; null means add mode.
        reminder = getIntent().getParcelableExtra("reminder");
        if (reminder == null) {
            isAdding = true;
            reminder = new Reminder();
        } else {
            isAdding = false;
            // An edited reminder's settime must be a decimal millis string, as saveReminder stores
            // it; any other text makes parseLong throw.
            calendar.setTimeInMillis(Long.parseLong(reminder.getSettime()));
            titleText.setText(reminder.getTitle());
            // Every branch prints the month unpadded and pads a day below 10, e.g. month 3 and day
            // 5 show 3/05, while the date callback writes 03/05.
            if (calendar.get(Calendar.MONTH) < 9 && calendar.get(Calendar.DATE) < 10) {
                dateText.setText((calendar.get(Calendar.MONTH) + 1) + "/" + "0" +
                        calendar.get(Calendar.DATE));
            } else if (calendar.get(Calendar.MONTH) >= 9 && calendar.get(Calendar.DATE) < 10) {
                dateText.setText((calendar.get(Calendar.MONTH) + 1) + "/" + "0" +
                        calendar.get(Calendar.DATE));
            } else if (calendar.get(Calendar.MONTH) < 9 && calendar.get(Calendar.DATE) >= 10) {
                dateText.setText((calendar.get(Calendar.MONTH) + 1) + "/" +
                        calendar.get(Calendar.DATE));
            } else {
                dateText.setText((calendar.get(Calendar.MONTH) + 1) + "/" +
                        calendar.get(Calendar.DATE));
            }

            // Hour and minute are each padded below 10, e.g. 9:05 shows 09:05 and 14:30 stays
            // 14:30.
            if (calendar.get(Calendar.HOUR_OF_DAY) >= 10 &&
                    calendar.get(Calendar.MINUTE) >= 10) {
                timeText.setText(calendar.get(Calendar.HOUR_OF_DAY) + ":" +
                        calendar.get(Calendar.MINUTE));
            } else if (calendar.get(Calendar.HOUR_OF_DAY) >= 10 &&
                    calendar.get(Calendar.MINUTE) < 10) {
                timeText.setText(calendar.get(Calendar.HOUR_OF_DAY) + ":" + "0" +
                        calendar.get(Calendar.MINUTE));
            } else if (calendar.get(Calendar.HOUR_OF_DAY) < 10 &&
                    calendar.get(Calendar.MINUTE) >= 10) {
                timeText.setText("0" +
                        calendar.get(Calendar.HOUR_OF_DAY) + ":" +
                        calendar.get(Calendar.MINUTE));
            } else {
                timeText.setText("0" + calendar.get(Calendar.HOUR_OF_DAY) + ":" +
                        "0" +
                        calendar.get(Calendar.MINUTE));
            }
            // Concatenation with an empty string turns a null content into the text null.
            contentText.setText("" + reminder.getContent());
        }
    }

    @Override
    public void initStatusBar() {
        d.a(this)
                .a(false)
                .b(true)
                .a(R.color.status_bar_blue)
                .a();
    }

    /**
     * Seeds the dialog with the trimmed current title; any confirmed text, including an empty one,
     * replaces the label, and saveReminder rejects an empty title later.
     */
    private void showTitleDialog() {
        titleDialog = new TaskTitleDialog(ReminderSettingActivity.this, titleText.getText().toString().trim());
        titleDialog.setListener(new TaskTitleDialog.OnTitleConfirmListener() {
            @Override
            public void onConfirm(String title) {
                titleText.setText(title);
                titleDialog.dismissDialog();
            }
        });
        titleDialog.showDialog();
    }

    /**
     * Seeds the dialog with the untrimmed content label; empty or illegal-character input is
     * toasted and returns before dismissDialog, so the dialog stays open for another try.
     */
    private void showContentDialog() {
        contentDialog = new TaskContentEditDialog(ReminderSettingActivity.this, contentText.getText().toString());
        contentDialog.setListener(new TaskContentEditDialog.OnContentConfirmListener() {
            @Override
            public void onContentConfirm(String content) {
                if (TextUtils.isEmpty(content)) {
                    g.a(R.string.name_cant_null);
                    return;
                }
                if (ValidateUtils.hasIllegalChars(content)) {
                    g.a(R.string.filterStr);
                    return;
                }
                contentText.setText(content);
                contentDialog.dismissDialog();
            }
        });
        contentDialog.showDialog();
    }

    /**
     * Starting values come from a new Calendar's hour and minute, so the picker opens at the clock
     * time rather than the time held in calendar.
     */
    private void showTimePicker() {
        b picker = new b(this, 3);
        picker.d(getResources().getColor(R.color.content_fragment_item_title_bg));
        picker.c(true);
        picker.b(false);
        picker.b(Gravity.CENTER);
        picker.g(5, 5);
        picker.c(0, 0);
        picker.d(23, 59);
        picker.e(Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                Calendar.getInstance().get(Calendar.MINUTE));
        picker.e(false);
        picker.a(cn.qqtheme.framework.util.a.a(this, 15.0F));
        picker.a(this);
        picker.l();
    }

    /**
     * The local calendar shadows the field and carries today's date, so this.calendar is used for
     * the reminder's chosen date; both go to the picker with a 1-based month.
     */
    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        a picker = new a(this);
        picker.d(true);
        picker.d(getResources().getColor(R.color.content_fragment_item_title_bg));
        picker.c(true);
        picker.b(Gravity.CENTER);
        picker.e(cn.qqtheme.framework.util.a.a(this, 10.0F));
        picker.d(2111, 1, 11);
        picker.c(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        picker.e(this.calendar.get(Calendar.YEAR),
                this.calendar.get(Calendar.MONTH) + 1, this.calendar.get(Calendar.DAY_OF_MONTH));
        picker.a(false);
        picker.a(this);
        picker.l();
    }

    /**
     * Wires back, complete and the four rows to onClick and keeps the four value labels; it also
     * reads the reminder extra, which initViews reads again.
     */
    private void bindViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_complete).setOnClickListener(this);

        RelativeLayout rl_date = findViewById(R.id.rl_date);
        rl_date.setOnClickListener(this);
        dateText = findViewById(R.id.tv_date);
        RelativeLayout rl_time = findViewById(R.id.rl_time);
        rl_time.setOnClickListener(this);
        timeText = findViewById(R.id.tv_time);
        RelativeLayout rl_title = findViewById(R.id.rl_title);
        rl_title.setOnClickListener(this);
        titleText = findViewById(R.id.tv_title);
        RelativeLayout rl_content = findViewById(R.id.rl_content);
        rl_content.setOnClickListener(this);
        contentText = findViewById(R.id.tv_content);
        reminder = getIntent().getParcelableExtra("reminder");
    }

    /**
     * Dismisses any tracked dialog and unregisters both save callbacks; either callback may still
     * be null if that save never started.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (contentDialog != null) {
            contentDialog.dismissDialog();
            contentDialog = null;
        }

        if (titleDialog != null) {
            titleDialog.dismissDialog();
            titleDialog = null;
        }

        SDKHelper.getInstance().unregisterCallback(addCallback);
        SDKHelper.getInstance().unregisterCallback(updateCallback);
    }

}
