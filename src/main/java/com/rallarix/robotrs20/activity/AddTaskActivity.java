/*
 * Picks one of two editor fragments at start, treats it as a TaskInputListener, and forwards every
 * input to it. The date and time come from platform pickers preset to now, the title from
 * TaskTitleDialog, and submit from the bar's right button. The activity keeps no task values
 * itself; the fragment holds them and decides what a submit does.
 */
package com.rallarix.robotrs20.activity;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.rallarix.robot.entity.Reminder;
import com.rallarix.robotrs20.fragment.NewAddAlarmFragment;
import com.rallarix.robotrs20.fragment.NewAddRemindFragment;
import com.rallarix.robotrs20.view.TaskTitleDialog;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.Calendar;

/**
 * Host of the alarm and reminder editors (NewAddAlarmFragment, NewAddRemindFragment): its rows
 * pick the date, time and title, its save button submits, each through TaskInputListener. The
 * intent carries "state" (AppConfig.addTaskTag or updateTaskTag) and, to edit, "task" and
 * "index"; a Reminder task, or "type" = "reminder", shows the reminder editor.
 */
public class AddTaskActivity extends BaseBarActivity implements View.OnClickListener {

    /**
     * Every fragment hosted here must implement this interface, or the cast in initViews throws
     * ClassCastException.
     */
    public interface TaskInputListener {
        void onSubmit();

        void onTimeSet(int hourOfDay, int minute);

        /**
         * month is zero-based, as DatePickerDialog passes it: January is 0.
         */
        void onDateSet(int year, int month, int day);

        void onTitleSet(String title);
    }

    private TaskInputListener listener;
    private TaskTitleDialog titleDialog;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_add_task;
    }

    @Override
    protected void initViews() {
        super.initViews();
        findView(R.id.rl_date).setOnClickListener(this);
        findView(R.id.rl_time).setOnClickListener(this);
        findView(R.id.rl_title).setOnClickListener(this);
        // A Reminder task or type "reminder" selects the reminder editor; anything else, including
        // no extras at all, selects the alarm editor. For example, type "alarm" with no task gives
        // NewAddAlarmFragment.
        Fragment fragment = getIntent().getParcelableExtra("task") instanceof Reminder
                || "reminder".equals(getIntent().getStringExtra("type"))
                ? new NewAddRemindFragment() : new NewAddAlarmFragment();
        // The same object is both the shown fragment and the receiver of every input, so the two
        // cannot drift apart.
        listener = (TaskInputListener) fragment;
        getFragmentManager().beginTransaction().add(R.id.task_container, fragment).commit();
    }

    @Override
    public void onMoreClick(View v) {
        // Validation and sending belong to the fragment; the activity only forwards the tap.
        listener.onSubmit();
    }

    @Override
    public void onClick(View v) {
        // Both pickers open at the current date and time, not at any value chosen earlier.
        Calendar now = Calendar.getInstance();
        switch (v.getId()) {
            case R.id.rl_date:
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        listener.onDateSet(year, month, day);
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.rl_time:
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        listener.onTimeSet(hourOfDay, minute);
                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
                break;
            case R.id.rl_title:
                // The title dialog always opens empty, whatever title the fragment already holds.
                titleDialog = new TaskTitleDialog(this, "");
                titleDialog.setListener(new TaskTitleDialog.OnTitleConfirmListener() {
                    @Override
                    public void onConfirm(String title) {
                        listener.onTitleSet(title);
                        // The confirm handler closes the dialog itself after forwarding the title.
                        titleDialog.dismissDialog();
                    }
                });
                titleDialog.showDialog();
                break;
        }
    }
}
