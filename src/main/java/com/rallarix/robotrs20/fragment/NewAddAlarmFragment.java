/*
 * Lets the user create or edit a repeating alarm made of a time, a title and a set of weekdays,
 * then sends it through SDKHelper. The host activity drives it through TaskInputListener:
 * onTimeSet and onTitleSet fill the views, and onSubmit validates the input and sends it. The
 * weekday set lives in the week string. onCreateView fills it from the stored alarm or a Monday
 * default, ChooseWeekActivity's result replaces it, and onSubmit copies it into the alarm. In
 * update mode the alarm comes from the launching intent, otherwise a new one is built, and
 * onDestroyView unregisters the request callbacks.
 */
package com.rallarix.robotrs20.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.Alarm;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.activity.AddTaskActivity;
import com.rallarix.robotrs20.activity.ChooseWeekActivity;
import com.rallarix.robotrs20.utils.AppConfig;
import com.rallarix.robotrs20.view.SwitchButton;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 添加闹钟
 */
@Deprecated
public class NewAddAlarmFragment extends Fragment implements View.OnClickListener, AddTaskActivity.TaskInputListener {
    /**
     * Comma-separated weekday numbers, 1 for Monday through 7 for Sunday, such as "1,3,5"; the
     * same text is shown, handed to the picker and stored in the alarm.
     */
    private String week;
    private TextView timeView, weekView, titleView;
    private SwitchButton alwaysSwitch;
    /**
     * Mode read from the launching intent; when it equals AppConfig.updateTaskTag the fragment
     * edits the passed alarm, otherwise it creates a new one.
     */
    private String state;
    private int index;
    private Alarm alarm;
    private RequestCallback addCallback;
    private RequestCallback updateCallback;

    /**
     * Maps one weekday number to its localized name; any text other than "1" to "7" gives an empty
     * string rather than an error.
     */
    private String getWeekdayName(String number) {
        int resId;
        if (number.equals("1")) {
            resId = R.string.monday;
        } else if (number.equals("2")) {
            resId = R.string.tuesday;
        } else if (number.equals("3")) {
            resId = R.string.wednesday;
        } else if (number.equals("4")) {
            resId = R.string.thursday;
        } else if (number.equals("5")) {
            resId = R.string.friday;
        } else if (number.equals("6")) {
            resId = R.string.saturday;
        } else if (number.equals("7")) {
            resId = R.string.sunday;
        } else {
            return "";
        }
        return getString(resId);

    }

    /**
     * Names each entry of week and adds a space after it, so "1,3" shows the Monday and Wednesday
     * names followed by a trailing space.
     */
    private void showWeekText() {
        String weekShow = "";
        String[] weekArray = week.split(",");
        for (String day : weekArray) {
            weekShow += getWeekdayName(day) + " ";
        }
        weekView.setText(weekShow);
    }

    /**
     * Turns week into seven flags indexed from Monday, e.g. "1,3,7" sets indexes 0, 2 and 6. Every
     * entry must parse as an integer from 1 to 7, or parsing or indexing throws.
     */
    private boolean[] parseWeekDays() {
        boolean[] weekDays = new boolean[7];
        String[] weekArray = week.split(",");
        for (int index = 0; index < weekArray.length; index++) {
            weekDays[Integer.parseInt(weekArray[index]) - 1] = true;
        }
        return weekDays;
    }

    @Override
    public void onSubmit() {
        String title = titleView.getText().toString().trim();
        // Checks run in the order time, title, weekdays; the first that fails shows its toast and
        // ends the submit without sending anything.
        if (TextUtils.isEmpty(timeView.getText().toString())) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.choose_time), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(titleView.getText().toString())) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.input_title), Toast.LENGTH_SHORT).show();
            return;
        }

        boolean[] weekDays = parseWeekDays();

        Calendar now = Calendar.getInstance();
        // Calendar counts Sunday as 1 and Saturday as 7; subtracting one and mapping 0 to 7 gives
        // Monday 1 through Sunday 7, the numbering that week uses.
        int today = now.get(Calendar.DAY_OF_WEEK) - 1;
        if (today == 0) {
            today = 7;
        }

        //是否勾选了一周中的至少一天
        boolean anyDayChosen = false;
        // anyDayChosen becomes true at the first checked day and stays true for the rest of the loop.
        for (int j = 0; j < weekDays.length; j++) {
            if (!anyDayChosen && !weekDays[j]) {
                anyDayChosen = false;
            } else {
                anyDayChosen = true;
            }
            if (weekDays[j]) {
                int i = j + 1;
                if (i >= today) {
                    if (i == today) {
                        if (alarmCalendar.get(Calendar.HOUR_OF_DAY) >= now.get(Calendar.HOUR_OF_DAY))
                            if (alarmCalendar.get(Calendar.HOUR_OF_DAY) == now.get(Calendar.HOUR_OF_DAY)) {
                                alarmCalendar.get(Calendar.MINUTE);
                                now.get(Calendar.MINUTE);
                            }
                    }
                }
            }
        }
        //没有勾选一周中的任何一天
        if (!anyDayChosen) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.choose_week), Toast.LENGTH_SHORT).show();
            return;
        }


        // The time sent is the HH:mm text from timeView, even when the alarm was loaded from an
        // HH:mm:ss value.
        alarm.setWeek(week);
        alarm.setTitle(title);
        alarm.setSettime(timeView.getText().toString());
        // Only updateTaskTag updates. Any other state adds a new alarm. The activity closes once the
        // request is answered; a failure shows a toast and keeps it open.
        if (state.equals(AppConfig.updateTaskTag)) {
            // Callbacks are kept in fields so onDestroyView can unregister them.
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
            SDKHelper.getInstance().updateAlarm(alarm, updateCallback);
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
            SDKHelper.getInstance().addAlarm(alarm, addCallback);
        }
    }

    /**
     * A null or empty week falls back to Monday, so week holds at least one day after each
     * refresh.
     */
    private void refreshWeekView() {
        if (TextUtils.isEmpty(week)) {
            setDefaultWeek();
        } else {
            showWeekText();
        }
    }

    private void setDefaultWeek() {
        week = "1";
        weekView.setText(getString(R.string.monday));
    }

    /**
     * Holds the chosen time, and the picker sets only its hour and minute. It is created in
     * onCreateView, so onTimeSet must not run before the view is built.
     */
    private Calendar alarmCalendar;

    @Override
    public void onTimeSet(int hourOfDay, int minute) {
        alarmCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        alarmCalendar.set(Calendar.MINUTE, minute);
        // Pads each part to two digits, e.g. 7 and 5 become "07:05".
        String hour = hourOfDay < 10 ? "0" + hourOfDay : hourOfDay + "";
        String min = minute < 10 ? "0" + minute : minute + "";
        timeView.setText(hour + ":" + min);
    }

    @Override
    public void onDateSet(int year, int month, int day) {
    }

    @Override
    public void onTitleSet(String title) {
        titleView.setText(title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 0 is read, and its data must carry the week extra, since a null
        // Intent would throw here. The request code is not checked.
        if (resultCode == 0) {
            week = data.getStringExtra("choosed_week_result");
            refreshWeekView();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_week) {
            // Passes the current selection so the picker can start from it; the reply comes back
            // through onActivityResult.
            Intent intent = new Intent(getActivity(), ChooseWeekActivity.class);
            intent.putExtra("choosed_week", week);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_add_alarm, null);
        // The launching intent must carry extras with a state string, otherwise this line and the
        // equals checks below throw.
        state = getActivity().getIntent().getExtras().getString("state");
        Log.i("state", state);
        timeView = view.findViewById(R.id.tv_alarm_time);
        weekView = view.findViewById(R.id.tv_week);
        titleView = view.findViewById(R.id.tv_alarm_title);
        alwaysSwitch = view.findViewById(R.id.isaways_setting);
        view.findViewById(R.id.rl_week).setOnClickListener(this);
        if (state.equals(AppConfig.updateTaskTag)) {
            // Edit mode: the alarm arrives as the parcelable task extra and its settime is parsed
            // as HH:mm:ss. If parsing fails, the calendar keeps the current time.
            alarm = getActivity().getIntent().getParcelableExtra("task");
            titleView.setText(alarm.getTitle());
            alarmCalendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            try {
                Date date = sdf.parse(alarm.getSettime());
                alarmCalendar.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The four branches pad hour and minute to two digits, e.g. 9:05 shows as "09:05" and
            // 14:30 as "14:30".
            if (alarmCalendar.get(Calendar.HOUR_OF_DAY) >= 10 && alarmCalendar.get(Calendar.MINUTE) >= 10) {
                timeView.setText(alarmCalendar.get(Calendar.HOUR_OF_DAY) + ":" + alarmCalendar.get(Calendar.MINUTE));
            } else if (alarmCalendar.get(Calendar.HOUR_OF_DAY) >= 10 && alarmCalendar.get(Calendar.MINUTE) < 10) {
                timeView.setText(alarmCalendar.get(Calendar.HOUR_OF_DAY) + ":0" + alarmCalendar.get(Calendar.MINUTE));
            } else if (alarmCalendar.get(Calendar.HOUR_OF_DAY) < 10 && alarmCalendar.get(Calendar.MINUTE) >= 10) {
                timeView.setText("0" + alarmCalendar.get(Calendar.HOUR_OF_DAY) + ":" + alarmCalendar.get(Calendar.MINUTE));
            } else {
                timeView.setText("0" + alarmCalendar.get(Calendar.HOUR_OF_DAY) + ":0" + alarmCalendar.get(Calendar.MINUTE));
            }
            week = alarm.getWeek();
            index = getActivity().getIntent().getExtras().getInt("index");
        } else {
            // Add mode starts from an empty alarm and the current time.
            alarm = new Alarm();
            alarmCalendar = Calendar.getInstance();
        }
        refreshWeekView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SDKHelper.getInstance().unregisterCallback(addCallback);
        SDKHelper.getInstance().unregisterCallback(updateCallback);
    }

}
