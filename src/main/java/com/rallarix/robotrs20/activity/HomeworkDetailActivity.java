/*
 * Lets a user create a new homework item, or view and then edit an existing one, for the robot
 * held by RobotControlManager, with a title, content and a begin and finish time. The "operation"
 * extra picks the mode: "detail" shows a parcelled HomeworkEntity read-only behind an edit button,
 * and any other value starts an empty form behind a publish button. Each time is picked in two
 * steps, a date and then a time, written into beginCalendar or finishCalendar as pickingFinish
 * selects. Pressing the app bar control button runs onMoreClick, which checks the form with
 * validateInput and sends addHomework or updateHomework through homeworkCallback.
 */
package com.rallarix.robotrs20.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.qqtheme.framework.picker.a;
import cn.qqtheme.framework.picker.b;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.g;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.BaseResp;
import com.rallarix.robot.entity.HomeworkEntity;
import com.rallarix.robot.entity.Robot;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.device.RobotControlManager;
import com.rallarix.robotrs20.view.ConfirmDialog;
import com.rallarix.robotrs20.view.CustomAppBar;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.Calendar;
import java.util.List;

public class HomeworkDetailActivity extends BaseBarActivity implements a.c, b.a {
    @BindView(R.id.app_bar)
    CustomAppBar mAppBar;
    @BindView(R.id.et_title)
    EditText mTitleEt;
    @BindView(R.id.et_content)
    EditText mContentEt;
    @BindView(R.id.tv_content_begin)
    TextView mContentBeginTv;
    @BindView(R.id.tv_content_finish)
    TextView mContentFinishTv;

    /**
     * Robot id as text, set in onCreate from robot.getRid() and turned back into a long with
     * Long.parseLong for each request.
     */
    private String rid;
    /**
     * Both stay null until the first pick or showHomework fills them; validateInput treats null as
     * "time not chosen".
     */
    private Calendar beginCalendar, finishCalendar;
    /**
     * Tells the shared picker callbacks which calendar and label to write; chooseBegin and
     * chooseFinish set it before opening the date picker.
     */
    private boolean pickingFinish;
    /**
     * Set only in detail mode; validateInput compares against it to reject a save that changes
     * nothing.
     */
    private HomeworkEntity homework;
    /**
     * Only "detail" selects edit mode; onBackPressed separately tests for "add" to allow leaving
     * an empty form without a prompt.
     */
    private String operation;

    /**
     * The most recently opened pickers and the exit dialog, kept so onDestroy can release them;
     * each new open replaces the field.
     */
    private a datePicker;
    private b timePicker;
    private ConfirmDialog exitDialog;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_homework_detail;
    }

    /**
     * Second half of a pick. The date is already in the calendar, so only hour and minute are set
     * here, with seconds and milliseconds 0. The label changes only now, so a date pick without a
     * time pick leaves it as it was.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void a(String hour, String minute) {
        int year, hourInt, minuteInt;
        hourInt = Integer.parseInt(hour);
        minuteInt = Integer.parseInt(minute);
        LogUtils.a("onTimePicked:" + hourInt + "," + minuteInt);
        if (pickingFinish) {
            year = finishCalendar.get(Calendar.YEAR);
            // Calendar.set with six arguments keeps the year, month and day from the date step and
            // sets seconds to 0, so stored times are whole minutes.
            finishCalendar.set(year, finishCalendar.get(Calendar.MONTH), finishCalendar.get(Calendar.DAY_OF_MONTH), hourInt, minuteInt, 0);
            finishCalendar.set(Calendar.MILLISECOND, 0);
            // Calendar months are 0-based, so 1 is added for display; a pick of 9 and 05 on March
            // 3 formats homework_time with (year, 3, 3, 9, 5).
            mContentFinishTv.setText(String.format(getString(R.string.homework_time), year,
                    finishCalendar.get(Calendar.MONTH) + 1, finishCalendar.get(Calendar.DAY_OF_MONTH), hourInt, minuteInt));
        } else {
            year = beginCalendar.get(Calendar.YEAR);
            beginCalendar.set(year, beginCalendar.get(Calendar.MONTH), beginCalendar.get(Calendar.DAY_OF_MONTH), hourInt, minuteInt, 0);
            beginCalendar.set(Calendar.MILLISECOND, 0);
            mContentBeginTv.setText(String.format(getString(R.string.homework_time), year, beginCalendar.get(Calendar.MONTH) + 1,
                    beginCalendar.get(Calendar.DAY_OF_MONTH), hourInt, minuteInt));
        }

        String beginText = mContentBeginTv.getText().toString();
        String finishText = mContentFinishTv.getText().toString();
        // The button is made ready only once both labels have text; nothing here turns it back
        // off.
        if (!TextUtils.isEmpty(beginText) && !TextUtils.isEmpty(finishText)) {

            mAppBar.setControlBtnStateReady(true);
        }
    }

    /**
     * First half of a pick: parses the strings, writes the date into the selected calendar and
     * opens the time picker seeded from that same calendar.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void a(String year, String month, String day) {
        int dayInt, monthInt, yearInt;
        LogUtils.a("onDatePicked:" + year + "," + month + "," + day);
        yearInt = Integer.parseInt(year);
        monthInt = Integer.parseInt(month);
        dayInt = Integer.parseInt(day);
        Calendar calendar;
        if (pickingFinish) {
            // The picker month is 1-based and Calendar's is 0-based, so "7" becomes 6 (July); the
            // three-argument set leaves the hour and minute as they were.
            finishCalendar.set(yearInt, monthInt - 1, dayInt);
            calendar = finishCalendar;
        } else {
            beginCalendar.set(yearInt, monthInt - 1, dayInt);
            calendar = beginCalendar;
        }
        showTimePicker(calendar);
    }

    @OnClick(R.id.tv_content_begin)
    public void chooseBegin() {
        pickingFinish = false;
        // Created on first use at the current moment, so the date picker opens on today.
        if (null == beginCalendar)
            beginCalendar = Calendar.getInstance();
        showDatePicker(beginCalendar);
    }

    @OnClick(R.id.tv_content_finish)
    public void chooseFinish() {
        pickingFinish = true;
        // Without a begin time, finish defaults to now; with one, to begin plus 30 minutes (1 800
        // 000 ms), the shortest span validateInput accepts. An existing finishCalendar is kept.
        if (null == beginCalendar) {
            if (null == finishCalendar)
                finishCalendar = Calendar.getInstance();
        } else if (null == finishCalendar) {
            finishCalendar = Calendar.getInstance();
            finishCalendar.setTimeInMillis(beginCalendar.getTimeInMillis() + 30 * 60 * 1000);
        }
        showDatePicker(finishCalendar);
    }

    @Override
    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // A prompt is shown only while the button reads the publish text, that is in add mode or
        // after enableEditing; in the read-only detail view back exits directly.
        String buttonText = mAppBar.getControlBtnText();
        LogUtils.a(buttonText + "," + operation);
        if (getString(R.string.homework_publish).equals(buttonText)) {
            if ("add".equals(operation)) {
                String title = mTitleEt.getText().toString();
                String content = mContentEt.getText().toString();
                String beginTime = mContentBeginTv.getText().toString();
                String finishTime = mContentFinishTv.getText().toString();
                // In add mode a form with all four fields empty has nothing to lose, so it exits
                // without asking.
                if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && TextUtils.isEmpty(beginTime) && TextUtils.isEmpty(finishTime)) {
                    super.onBackPressed();
                    return;
                }
            }

            // Confirming closes the screen without saving; cancelling only dismisses the dialog.
            exitDialog = new ConfirmDialog(this, null, getString(R.string.homework_exit_edit), getString(R.string.confirm),
                    getString(R.string.cancel), 0, new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onResult(int which, boolean isConfirm) {
                    if (isConfirm)
                        finish();
                    else if (exitDialog != null)
                        exitDialog.dismiss();
                }
            });
            exitDialog.show();
        } else
            super.onBackPressed();
    }

    /**
     * Shared by add and update; which message is passed to g.a depends on operation.
     */
    private RequestCallback<BaseResp> homeworkCallback = new RequestCallback<BaseResp>() {
        @Override
        public void onResponse(BaseResp data) {
            g.a("detail".equals(operation) ? R.string.homework_update_success : R.string.homework_add_success);
            // Result code 66 is set before finish so the activity that started this one receives
            // it.
            setResult(66);
            finish();
        }

        @Override
        public void onFail(int code, String errorMsg) {
            // Re-enables the button that onMoreClick disabled, so the user can retry; code -2
            // selects homework_fail_lt over the generic failure message.
            mAppBar.setControlBtnClickable(true);
            g.a(code == -2 ? R.string.homework_fail_lt : ("detail".equals(operation) ? R.string.homework_update_fail : R.string.homework_add_fail));
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binding must come first, because every later step in onCreate touches the bound views.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        operation = intent.getStringExtra("operation");
        Robot robot = RobotControlManager.getInstance().getRobot();
        // With no robot the screen cannot work, so it closes; WelcomeActivity is started only when
        // taskHasOtherActivities returns false.
        if (null == robot) {
            if (!taskHasOtherActivities())
                startActivity(new Intent(this, WelcomeActivity.class));
            finish();
            return;
        }
        rid = String.valueOf(robot.getRid());
        if ("detail".equals(operation)) {
            mAppBar.setTitleText(getString(R.string.homework_detail));
            // If the extra is missing, the form stays empty but still in detail mode.
            homework = intent.getParcelableExtra("data");
            if (null != homework)
                showHomework(homework);
        } else {
            mAppBar.setControlBtnText(getString(R.string.homework_publish));
            mAppBar.setTitleText(getString(R.string.homework_add));
            // The publish button starts not ready; the time callback readies it once both times
            // are set.
            mAppBar.setControlBtnStateReady(false);
        }

        mContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the content at 6 lines by removing one character per pass; setText runs
                // this watcher again, so removal repeats until 6 lines or fewer remain.
                if (mContentEt.getLineCount() > 6) {
                    String str = s.toString();
                    int cursorStart = mContentEt.getSelectionStart();
                    int cursorEnd = mContentEt.getSelectionEnd();
                    LogUtils.a("cursorStart:" + cursorStart + ",cursorEnd" + cursorEnd + ",str:" + str.length());
                    // With a single cursor inside the text, the character just before the cursor
                    // goes; with the cursor at 10 in a 20-character text, index 9 is removed. A
                    // selection, a cursor at 0 or one at the end removes the last character
                    // instead.
                    if (cursorStart == cursorEnd && cursorStart < str.length() && cursorStart >= 1) {
                        String shortened = str.substring(0, cursorStart - 1) + str.substring(cursorStart);
                        mContentEt.setText(shortened);
                    } else {
                        String shortened = str.substring(0, s.length() - 1);
                        mContentEt.setText(shortened);
                    }
                    // setText resets the cursor, so it is moved to the end of the shortened text.
                    mContentEt.setSelection(mContentEt.getText().length());

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases everything the screen may still hold open: the request callback, the exit
        // dialog and both pickers, clearing each field afterwards.
        super.onDestroy();
        SDKHelper.getInstance().unregisterCallback(homeworkCallback);
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        if (datePicker != null) {
            datePicker.n();
            datePicker = null;
        }
        if (timePicker != null) {
            timePicker.n();
            timePicker = null;
        }
    }

    @Override
    public void onMoreClick(View v) {
        super.onMoreClick(v);
        // Disabled first so a double press cannot send twice; every path that sends no request
        // re-enables it, while a sent request leaves it off until onFail or finish.
        mAppBar.setControlBtnClickable(false);
        String title = mTitleEt.getText().toString();
        if ("detail".equals(operation)) {
            String mode = mAppBar.getControlBtnText();
            // In detail mode the first press only unlocks the fields; enableEditing switches the
            // text to publish, so the next press saves.
            if (getString(R.string.homework_edit).equals(mode)) {
                enableEditing();
                mAppBar.setControlBtnClickable(true);
                return;
            } else if (!validateInput(true)) {
                // validateInput returns true when it has shown an error, so the request goes out
                // only on false.
                // Without a title, the first 15 characters of the content are used
                if (TextUtils.isEmpty(title)) {
                    // Content of 20 characters gives its first 15 as the title; empty content
                    // leaves the title empty.
                    String content = mContentEt.getText().toString();
                    if (content.length() > 0)
                        if (content.length() > 15)
                            title = content.substring(0, 15);
                        else
                            title = content;
                }
                // Sends the existing homework id together with both times in milliseconds.
                SDKHelper.getInstance().updateHomework(
                        Long.parseLong(rid),
                        title,
                        mContentEt.getText().toString(),
                        homework.getId(),
                        beginCalendar.getTimeInMillis(),
                        finishCalendar.getTimeInMillis(),
                        homeworkCallback);
                return;
            }
        } else if (!validateInput(false)) {
            // Same title fallback as the update path, for a new item.
            if (TextUtils.isEmpty(title)) {
                String content = mContentEt.getText().toString();
                if (content.length() > 0)
                    if (content.length() > 15)
                        title = content.substring(0, 15);
                    else
                        title = content;
            }
            SDKHelper.getInstance().addHomework(
                    Long.parseLong(rid),
                    title,
                    mContentEt.getText().toString(),
                    beginCalendar.getTimeInMillis(),
                    finishCalendar.getTimeInMillis(),
                    homeworkCallback);
            return;
        }
        // Reached only when validateInput reported an error, in either mode.
        mAppBar.setControlBtnClickable(true);
    }

    private void showHomework(HomeworkEntity homework) {
        mAppBar.setControlBtnText(getString(R.string.homework_edit));
        // The edit button is hidden once the end time has passed or progress is 2, so such items
        // stay read-only.
        long currentMillis = Calendar.getInstance().getTimeInMillis();
        if (homework.getEndtime() < currentMillis || homework.getProgress() == 2)
            mAppBar.setControlBtnVisible(View.GONE);
        else
            mAppBar.setControlBtnVisible(View.VISIBLE);
        mTitleEt.setText(homework.getTitle());
        mTitleEt.setEnabled(false);
        mContentEt.setText(homework.getContent());
        mContentEt.setHint(TextUtils.isEmpty(homework.getContent()) ? "" : getString(R.string.homework_et_content_hint));
        mContentEt.setEnabled(false);
        // Calendars are rebuilt from the stored milliseconds, so the unchanged check in
        // validateInput compares exact values.
        beginCalendar = Calendar.getInstance();
        beginCalendar.setTimeInMillis(homework.getStarttime());

        mContentBeginTv.setText(String.format(getString(R.string.homework_time), beginCalendar.get(Calendar.YEAR),
                beginCalendar.get(Calendar.MONTH) + 1, beginCalendar.get(Calendar.DAY_OF_MONTH),
                beginCalendar.get(Calendar.HOUR_OF_DAY), beginCalendar.get(Calendar.MINUTE)));
        mContentBeginTv.setEnabled(false);
        finishCalendar = Calendar.getInstance();
        finishCalendar.setTimeInMillis(homework.getEndtime());

        mContentFinishTv.setText(String.format(getString(R.string.homework_time), finishCalendar.get(Calendar.YEAR),
                finishCalendar.get(Calendar.MONTH) + 1, finishCalendar.get(Calendar.DAY_OF_MONTH),
                finishCalendar.get(Calendar.HOUR_OF_DAY), finishCalendar.get(Calendar.MINUTE)));
        mContentFinishTv.setEnabled(false);
    }

    private void showDatePicker(Calendar calendar) {
        // The range starts at today, or earlier if the selected date lies in the past
        Calendar startCalendar = Calendar.getInstance();
        if (startCalendar.getTimeInMillis() > calendar.getTimeInMillis())
            startCalendar = calendar;

        datePicker = new a(this);
        datePicker.d(true);
        datePicker.d(getResources().getColor(R.color.content_fragment_item_title_bg));
        datePicker.c(true);
        datePicker.b(Gravity.CENTER);
        datePicker.e(cn.qqtheme.framework.util.a.a(this, 10.0F));
        datePicker.d(2100, 1, 1);
        // Months are passed 1-based here, matching the month string the date callback receives and
        // converts with monthInt - 1.
        datePicker.c(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH) + 1, startCalendar.get(Calendar.DAY_OF_MONTH));
        datePicker.e(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.a(false);
        datePicker.a(this);
        datePicker.l();
    }

    private void showTimePicker(Calendar calendar) {
        timePicker = new b(this, 3);
        timePicker.d(getResources().getColor(R.color.content_fragment_item_title_bg));
        timePicker.c(false);
        timePicker.b(false);
        timePicker.b(Gravity.CENTER);
        timePicker.c(0, 0);
        timePicker.d(23, 59);
        // The calendar's current 24-hour hour and minute are handed over, so changing only the
        // date keeps the earlier time; the answer comes back through a(hour, minute) into the same
        // calendar.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        timePicker.e(hour, minute);
        timePicker.e(false);
        timePicker.a(cn.qqtheme.framework.util.a.a(this, 15.0F));
        timePicker.a(this);
        timePicker.l();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.a("onNewIntent");
    }

    /**
     * Whether the top task belongs to this app and holds more than one activity.
     */
    private boolean taskHasOtherActivities() {

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (null == manager)
            return false;
        try {
            // Only the top task is read; getRunningTasks may throw SecurityException, which is
            // caught and answered with false.
            List<ActivityManager.RunningTaskInfo> taskInfos = manager.getRunningTasks(1);
            boolean isOwnTask = false;
            if (null != taskInfos && taskInfos.size() >= 1) {
                isOwnTask = getPackageName().equalsIgnoreCase(taskInfos.get(0).baseActivity.getPackageName());
                // A task with one activity returns false even when it is this app's own.
                if (taskInfos.get(0).numActivities == 1)
                    return false;
            }
            // An empty or null task list also ends here with false.
            return isOwnTask;
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 开启编辑
     */
    private void enableEditing() {
        mTitleEt.setEnabled(true);
        mContentEt.setEnabled(true);
        mContentBeginTv.setEnabled(true);
        mContentFinishTv.setEnabled(true);
        // Switching the text to publish changes what onMoreClick and onBackPressed do on the next
        // press.
        mAppBar.setControlBtnText(getString(R.string.homework_publish));
        mContentEt.setHint(getString(R.string.homework_et_content_hint));
    }

    /**
     * Returns true after passing one error message id to g.a, and false when the form may be sent.
     * Checks run in order and the first failure wins; update selects the detail-mode rules.
     */
    private boolean validateInput(boolean update) {
        int msgId;
        if (TextUtils.isEmpty(rid)) {
            msgId = R.string.homework_err_rid_null;
        } else if (beginCalendar == null || TextUtils.isEmpty(mContentBeginTv.getText().toString()))
            msgId = R.string.homework_err_begin_time_null;
        else if (update && finishCalendar.getTimeInMillis() < Calendar.getInstance().getTimeInMillis())
            msgId = R.string.homework_err_finish_time_lt;
        else if (!update && beginCalendar.getTimeInMillis() / (1000 * 60) < Calendar.getInstance().getTimeInMillis() / (1000 * 60))
            msgId = R.string.homework_err_begin_time_lt;
        else if (finishCalendar == null || TextUtils.isEmpty(mContentFinishTv.getText().toString()))
            msgId = R.string.homework_err_finish_time_null;
        else {
            String title = mTitleEt.getText().toString();
            String content = mContentEt.getText().toString();
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
                msgId = R.string.homework_err_title_null;
            } else if (finishCalendar.getTimeInMillis() - beginCalendar.getTimeInMillis() < 30 * 60 * 1000)
                msgId = R.string.homework_time_lt_30;
            else if ((finishCalendar.get(Calendar.YEAR) != beginCalendar.get(Calendar.YEAR))
                    || (finishCalendar.get(Calendar.MONTH) != beginCalendar.get(Calendar.MONTH))
                    || (finishCalendar.get(Calendar.DAY_OF_MONTH) != beginCalendar.get(Calendar.DAY_OF_MONTH))) {
                LogUtils.a(finishCalendar.get(Calendar.YEAR) + "," + finishCalendar.get(Calendar.MONTH) + "," + finishCalendar.get(Calendar.DAY_OF_MONTH));
                LogUtils.a(beginCalendar.get(Calendar.YEAR) + "," + beginCalendar.get(Calendar.MONTH) + "," + beginCalendar.get(Calendar.DAY_OF_MONTH));
                msgId = R.string.homework_current_day;
            } else if (homework == null || finishCalendar.getTimeInMillis() != homework.getEndtime()
                    || beginCalendar.getTimeInMillis() != homework.getStarttime()
                    || !title.equals(homework.getTitle())
                    || !content.equals(homework.getContent()))
                return false;
            else
                msgId = R.string.homework_content_same;
        }
        g.a(msgId);
        return true;
    }
}
