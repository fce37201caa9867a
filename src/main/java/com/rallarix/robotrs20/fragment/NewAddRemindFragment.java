/*
 * Lets the user create or edit a one-off reminder with a date, a time, a title and optional
 * content, then sends it through SDKHelper. The host activity calls onDateSet, onTimeSet and
 * onTitleSet, which write into the shared calendar and the views, and finally onSubmit. onSubmit
 * validates the input, rejects a moment already past, and stores the calendar's time as an
 * epoch-millisecond string before adding or updating. In update mode onCreateView reads the
 * reminder from the launching intent and parses that same millisecond string back into the
 * calendar, so both directions must keep that format.
 */
package com.rallarix.robotrs20.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.Reminder;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.activity.AddTaskActivity;
import com.rallarix.robotrs20.utils.AppConfig;
import com.rallarix.robotrs20.view.ModifyRobotNameDialog;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 添加日程
 */
@Deprecated
public class NewAddRemindFragment extends Fragment implements View.OnClickListener, AddTaskActivity.TaskInputListener {
    /**
     * Target moment of the reminder; it starts as the current time or the stored time, and each
     * picker overwrites only its own part, date or time of day.
     */
    private Calendar calendar;
    private TextView dateView, timeView, contentView, titleView;
    private ModifyRobotNameDialog contentDialog;
    private String state;
    private Reminder reminder;
    private RequestCallback addCallback;
    private RequestCallback updateCallback;

    /**
     * 根据输入合成日程时间
     */
    @Override
    public void onSubmit() {
        //输入判断********************************************************
        String content = contentView.getText().toString().trim();
        // Only the title is required; the content may stay empty.
        String title = titleView.getText().toString().trim();

        if (TextUtils.isEmpty(title)) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.input_title), Toast
                    .LENGTH_SHORT).show();
            return;
        }

        //弹出时间选择的提示********************************************
        if (state.equals(AppConfig.addTaskTag)) { //添加日程
            // In add mode the submit is refused only when neither picker ran; if only the time was
            // picked, the date stays today's from Calendar.getInstance.
            if (!dateSelected && !timeSelected) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.choose_time), Toast
                        .LENGTH_SHORT).show();
                return;
            }
        }
        //如果是更新的话，元素内容在初始化时已经进行判断
        //时间过期的提示*****************************************************
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.time_illegal), Toast
                    .LENGTH_SHORT).show();
            return;
        }

        // Formatting to text and parsing it back drops the calendar's milliseconds, so the value
        // sent is a whole second expressed in milliseconds.
        String dateHour = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar
                .getTimeInMillis());
        reminder.setSettime(dateHour);
        reminder.setTitle(title);
        reminder.setContent(content);

        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf1.parse(reminder.getSettime());
            // settime becomes the epoch millis in decimal, the form onCreateView reads with
            // Long.parseLong; if parsing failed it keeps the formatted text instead.
            reminder.setSettime("" + date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only updateTaskTag updates. Any other state adds a new reminder. The activity closes once
        // the request is answered; a failure shows a toast and keeps it open.
        if (state.equals(AppConfig.updateTaskTag)) {
            // Callbacks are kept in fields so onDestroy can unregister them.
            updateCallback = new RequestCallback() {
                @Override
                public void onResponse(Object object) {
                    getActivity().finish();
                }

                @Override
                public void onFail(int errorCode, String msg) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
                }
            };
            SDKHelper.getInstance().updateReminder(reminder, updateCallback);
        } else {
            addCallback = new RequestCallback() {
                @Override
                public void onResponse(Object object) {
                    getActivity().finish();
                }

                @Override
                public void onFail(int errorCode, String msg) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.add_fail), Toast.LENGTH_SHORT).show();
                }
            };
            SDKHelper.getInstance().addReminder(reminder, addCallback);
        }

    }

    @Override
    public void onTimeSet(int hourOfDay, int minute) {
        // Keeps the calendar's year, month and day and sets the seconds to 0; the milliseconds are
        // left as they were.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE), hourOfDay, minute, 0);
        String hour, min;
        // Hour and minute are padded to two digits. The text written at the end replaces what the
        // minute branch set, e.g. 9 and 5 show as "09:05".
        if (hourOfDay < 10) {
            if (hourOfDay == 0)
                hour = "00";
            else
                hour = "0" + hourOfDay;
        } else {
            hour = hourOfDay + "";
        }
        if (calendar.get(Calendar.MINUTE) < 10) {
            min = "0" + minute;
            timeView.setText(hourOfDay + ":0" + minute);
        } else {
            min = minute + "";
            timeView.setText(hourOfDay + ":" + min);
        }
        timeView.setText(hour + ":" + min);
        timeSelected = true;
    }

    /**
     * Set by the pickers and preset in update mode; the add-mode check in onSubmit reads them.
     */
    boolean dateSelected = false;
    boolean timeSelected = false;

    @Override
    public void onDateSet(int year, int month, int day) {
        // month is zero-based, as Calendar expects; the time of day already in the calendar is
        // kept.
        calendar.set(year, month, day);
        dateSelected = true;
        // month < 9 pads the displayed months 1 to 9, e.g. month 8 shows as "09"; days below 10
        // also get a leading zero.
        String monthText = month < 9 ? "0" + (month + 1) : (month + 1) + "";
        String dayText = day < 10 ? "0" + day : day + "";
        dateView.setText(year + getActivity().getString(R.string.year) +
                monthText
                + getActivity().getString(R.string.month) + dayText + getActivity()
                .getString(R.string.day));
    }

    @Override
    public void onTitleSet(String title) {
        titleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_content) {
            // The dialog opens with the current content and writes the entered text back, and an
            // empty entry clears it. The callback reads contentDialog, which is assigned before
            // the dialog is shown.
            contentDialog = new ModifyRobotNameDialog(getActivity(),
                    new ModifyRobotNameDialog.OnRobotNameInputListener() {
                        @Override
                        public void onRobotNameInput(String name) {
                            if (TextUtils.isEmpty(name)) {
                                contentView.setText("");
                            } else {
                                contentView.setText(name);
                            }
                            contentDialog.dismiss();
                        }
                    }, contentView.getText().toString());
            contentDialog.setTitleText(getString(R.string.remind_content));
            contentDialog.show();
        }
    }

    @SuppressLint({"SimpleDateFormat", "SetTextI18n"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_add_reminder,
                null);
        // The launching intent must carry extras with a state string, otherwise this line and the
        // later equals checks throw.
        state = getActivity().getIntent().getExtras().getString("state");
        dateView = view.findViewById(R.id.tv_remind_date);
        timeView = view.findViewById(R.id.tv_remind_time);
        contentView = view.findViewById(R.id.tv_remind_content);
        titleView = view.findViewById(R.id.tv_remind_title);
        ((RelativeLayout) view.findViewById(R.id.rl_content)).setOnClickListener(this);
        if (state.equals(AppConfig.updateTaskTag)) {
            reminder = getActivity().getIntent().getParcelableExtra("task");
            calendar = Calendar.getInstance();
            // The stored settime is epoch milliseconds as text, the form onSubmit writes;
            // non-numeric text throws NumberFormatException.
            calendar.setTimeInMillis(Long.parseLong(reminder.getSettime()));
            titleView.setText(reminder.getTitle());
            // Calendar months are zero-based, so MONTH >= 9 means October to December, which need
            // no padding. The four branches pad month and day to two digits.
            if (calendar.get(Calendar.MONTH) >= 9 && calendar.get(Calendar.DAY_OF_MONTH) >= 10) {
                dateView.setText(calendar.get(Calendar.YEAR) + getActivity().getString(R.string.year) +
                        (calendar.get(Calendar.MONTH) + 1) + getActivity().getString(R.string.month) +
                        calendar.get(Calendar.DAY_OF_MONTH) + getActivity().getString(R.string.day));
            } else if (calendar.get(Calendar.MONTH) >= 9 && calendar.get(Calendar.DAY_OF_MONTH) < 10) {
                dateView.setText(calendar.get(Calendar.YEAR) + getActivity().getString(R.string.year) +
                        (calendar.get(Calendar.MONTH) + 1) + getActivity().getString(R.string.month) +
                        "0" + calendar.get(Calendar.DAY_OF_MONTH) + getActivity().getString(R.string.day));
            } else if (calendar.get(Calendar.MONTH) < 9 && calendar.get(Calendar.DAY_OF_MONTH) >= 10) {
                dateView.setText(calendar.get(Calendar.YEAR) + getActivity().getString(R.string.year) +
                        "0" + (calendar.get(Calendar.MONTH) + 1) + getActivity().getString(R.string.month) +
                        calendar.get(Calendar.DAY_OF_MONTH) + getActivity().getString(R.string.day));
            } else {
                dateView.setText(calendar.get(Calendar.YEAR) + getActivity().getString(R.string.year) +
                        "0" + (calendar.get(Calendar.MONTH) + 1) + getActivity().getString(R.string.month) +
                        "0" + calendar.get(Calendar.DAY_OF_MONTH) + getActivity().getString(R.string.day));
            }

            // Same padding for the time, e.g. 8:07 shows as "08:07".
            if (calendar.get(Calendar.HOUR_OF_DAY) >= 10 && calendar.get(Calendar.MINUTE) >= 10) {
                timeView.setText(calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
            } else if (calendar.get(Calendar.HOUR_OF_DAY) >= 10 && calendar.get(Calendar.MINUTE) < 10) {
                timeView.setText(calendar.get(Calendar.HOUR_OF_DAY) + ":0" + calendar.get(Calendar.MINUTE));
            } else if (calendar.get(Calendar.HOUR_OF_DAY) < 10 && calendar.get(Calendar.MINUTE) >= 10) {
                timeView.setText("0" + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
            } else {
                timeView.setText("0" + calendar.get(Calendar.HOUR_OF_DAY) +
                        ":0" + calendar.get(Calendar.MINUTE));
            }

            contentView.setText("" + reminder.getContent());

            getActivity().getIntent().getExtras().getInt("index");
            // Both flags are set because the calendar already holds the stored date and time.
            timeSelected = true;
            dateSelected = true;
        } else {
            // Add mode starts from an empty reminder and the current time, with neither picker
            // marked as used.
            reminder = new Reminder();
            calendar = Calendar.getInstance();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SDKHelper.getInstance().unregisterCallback(addCallback);
        SDKHelper.getInstance().unregisterCallback(updateCallback);
    }
}
