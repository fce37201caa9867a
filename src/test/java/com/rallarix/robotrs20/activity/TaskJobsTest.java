/*
 * Drives the robot's alarm and reminder screens under Robolectric, with no real device or screen.
 * openTasks connects a robot and walks from MainActivity's control tab to NewTaskActivity. The
 * typeInDialog, pickDate, pickTime and toggleDayAndConfirm helpers always act on the dialog shown
 * most recently, so each must run right after the click that opens its dialog. row lays the list
 * out and polls until a row with the given title appears, and days and text read fields from that
 * row. The tests add, edit and delete tasks, check that incomplete input is refused, check that
 * failures are reported while TestRsApplication.server has the robot offline, and check that an
 * answer holding an incomplete task yields an empty list.
 */
package com.rallarix.robotrs20.activity;

import static com.rallarix.robotrs20.Ui.waitFor;
import static com.rallarix.robotrs20.activity.ConnectedRobot.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallarix.robot.SDKHelper;
import com.rallarix.robotrs20.TestRsApplication;
import com.rallarix.robotrs20.adapter.TaskAdapter;
import com.rallarix.robotrs20.utils.AppConfig;
import com.rallarix.robotrs20.y20cpro_edu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Alarms and reminders: list, add, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    /**
     * Used only to resolve the string resources that toasts and row labels are compared against.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A reminder in the JSON form that server.addTask takes: its seq wraps the same millisecond
     * value as time in datetime tags, and its content is empty. Its title Piano is the one row
     * waits for.
     */
    private static final String REMINDER = "{\"id\":1,\"seq\":\"<datetime>4102444800000</datetime>\","
            + "\"time\":\"4102444800000\",\"title\":\"Piano\",\"content\":\"\"}";

    /** The task list, opened from the control tab of the main screen. */
    private ActivityController<NewTaskActivity> openTasks(String phone) throws Exception {
        // The robot id is "T" plus the phone number from index 7 on. So 13800002403 gives T2403,
        // the id that aFailedDeleteOrSaveIsReported passes to the server calls.
        ConnectedRobot.connect(phone, "T" + phone.substring(7), "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_control).performClick();
        // Runs the work queued on the main looper, so the control tab's views are in place before
        // ll_alarm is looked up and clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_alarm).performClick();
        return next(NewTaskActivity.class);
    }

    /**
     * Works on whichever dialog is latest. Both the title and the content dialogs confirm through
     * the same tv_confirm id, so one helper serves both.
     */
    private static void typeInDialog(int editId, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(editId)).setText(text);
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    /**
     * month is zero-based, as DatePickerDialog.updateDate expects, so Calendar.MARCH (2) means
     * March.
     */
    private static void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets anything the date callback posted run before the test clicks the next setting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * hour is on the 24-hour clock, so 13, 0 means one in the afternoon. Unlike pickDate, this
     * helper does not idle the looper afterwards.
     */
    private static void pickTime(int hour, int minute) {
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Ticks or unticks a day (0 is Monday) in the week dialog, then confirms. */
    private static void toggleDayAndConfirm(int day) {
        Dialog week = ShadowDialog.getLatestDialog();
        RecyclerView days = week.findViewById(R.id.recycler_view);
        // A RecyclerView has no child views until it is measured and laid out. Without these two
        // calls, getChildAt(day) would return null.
        days.measure(0, 0);
        days.layout(0, 0, 480, 800);
        days.getChildAt(day).findViewById(R.id.rl).performClick();
        week.findViewById(R.id.tv_confirm).performClick();
    }

    /** The list's row with this title, once the robot's answer shows it. */
    private static View row(ActivityController<NewTaskActivity> tasks, String title) throws Exception {
        RecyclerView list = tasks.get().findViewById(R.id.recycler_view);
        // A one-element array, because the lambda below can only capture effectively final locals
        // but must hand the found row back.
        View[] row = new View[1];
        waitFor(() -> {
            // Measured exactly at 480 by 800 on every poll, so data bound since the last poll
            // becomes child views. Only rows that fit in those 800 pixels are searched.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView shown = list.getChildAt(i).findViewById(R.id.tv_title);
                // Children without a tv_title are skipped. If several rows carry the title, the
                // last one wins.
                if (shown != null && title.equals(shown.getText().toString())) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    private static String days(View row) {
        // Joins the labels of wcll's children in order. With only Wednesday ticked, the assertions
        // expect exactly R.string.wednesday1.
        LinearLayout week = row.findViewById(R.id.wcll);
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < week.getChildCount(); i++) {
            days.append(((TextView) week.getChildAt(i)).getText());
        }
        return days.toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void remindersAndAlarmsAreAddedEditedAndDeleted() throws Exception {
        // Each test uses its own phone number, and so its own robot: T2401 here, T2403 and T2404
        // below. Tasks added in one test then cannot show up in another.
        ActivityController<NewTaskActivity> tasks = openTasks("13800002401");
        // Next year keeps March 7 ahead of the current date, whatever day the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;

        // A reminder: title, content, date and time.
        tasks.get().findViewById(R.id.iv_add).performClick();
        Activity reminder = next(ReminderSettingActivity.class).get();
        reminder.findViewById(R.id.rl_title).performClick();
        typeInDialog(R.id.et_title, "Piano");
        reminder.findViewById(R.id.rl_content).performClick();
        typeInDialog(R.id.et_content, "Bringbooks");
        reminder.findViewById(R.id.rl_date).performClick();
        pickDate(year, Calendar.MARCH, 7);
        reminder.findViewById(R.id.rl_time).performClick();
        pickTime(9, 5);
        reminder.findViewById(R.id.tv_complete).performClick();
        // The list is read again only after the reminder screen is finishing. Resuming earlier
        // could miss the new task.
        waitFor(reminder::isFinishing);
        // Pausing and resuming NewTaskActivity is how these tests get the list read again after an
        // editor has closed.
        View row = row(tasks.pause().resume(), "Piano");
        assertEquals("Bringbooks", text(row, R.id.tv_content));
        // The date shows without the year as month/day: Calendar.MARCH is 2, shown as 03, and day
        // 7 as 07.
        assertEquals("03/07", text(row, R.id.tv_date));
        assertEquals("09:05", text(row, R.id.tv_time));

        // Edited: a new title.
        row.findViewById(R.id.ll_item).performClick();
        reminder = next(ReminderSettingActivity.class).get();
        // The edit screen opens with the stored time already filled in.
        assertEquals("09:05", ((TextView) reminder.findViewById(R.id.tv_time)).getText().toString());
        reminder.findViewById(R.id.rl_title).performClick();
        typeInDialog(R.id.et_title, "Violin");
        reminder.findViewById(R.id.tv_complete).performClick();
        row(tasks.pause().resume(), "Violin");

        // An alarm on its tab: title, time and week days.
        tasks.get().findViewById(R.id.rl_alarm).performClick();
        tasks.get().findViewById(R.id.iv_add).performClick();
        Activity alarm = next(AlarmSettingActivity.class).get();
        alarm.findViewById(R.id.rl_title).performClick();
        typeInDialog(R.id.et_title, "Getup");
        alarm.findViewById(R.id.rl_time).performClick();
        pickTime(7, 30);
        alarm.findViewById(R.id.rl_week).performClick();
        // Index 2 is Wednesday, since index 0 is Monday.
        toggleDayAndConfirm(2);
        alarm.findViewById(R.id.more_btn).performClick();
        // Checked at once with no waitFor: the alarm screen is already finishing right after the
        // click.
        assertTrue(alarm.isFinishing());
        row = row(tasks.pause().resume(), "Getup");
        assertEquals("07:30", text(row, R.id.tv_time));
        assertEquals(app.getString(R.string.wednesday1), days(row));

        // Edited: a new title and time, the same days.
        row.findViewById(R.id.ll_item).performClick();
        alarm = next(AlarmSettingActivity.class).get();
        // The alarm editor shows its time in tv_alarm_time, not in tv_time as the reminder editor
        // does.
        assertEquals("07:30", ((TextView) alarm.findViewById(R.id.tv_alarm_time)).getText().toString());
        alarm.findViewById(R.id.rl_title).performClick();
        typeInDialog(R.id.et_title, "Wakeup");
        alarm.findViewById(R.id.rl_time).performClick();
        pickTime(8, 15);
        alarm.findViewById(R.id.more_btn).performClick();
        row = row(tasks.pause().resume(), "Wakeup");
        assertEquals("08:15", text(row, R.id.tv_time));
        // The week dialog was not opened while editing, so the days stay as first chosen.
        assertEquals(app.getString(R.string.wednesday1), days(row));

        // Deleted: gone from the robot too, as the list read again shows.
        row.findViewById(R.id.iv_delete).performClick();
        // A freshly built activity holds no adapter state from before, so what it shows comes from
        // the robot. The Violin reminder is still listed, and an empty alarm tab shows that the
        // Wakeup delete took effect.
        tasks = Robolectric.buildActivity(NewTaskActivity.class).setup();
        row(tasks, "Violin");
        tasks.get().findViewById(R.id.rl_alarm).performClick();
        // Read right after the tab click with no wait, so the alarm tab must already be empty by
        // then.
        assertTrue(((TaskAdapter) ((RecyclerView) tasks.get().findViewById(R.id.recycler_view)).getAdapter()).getData().isEmpty());
    }

    @Test
    public void anEmptyTitleIsRefused() {
        // Built directly, with no robot connected: the title checks happen before anything is
        // sent.
        Activity reminder = Robolectric.buildActivity(ReminderSettingActivity.class).setup().get();
        reminder.findViewById(R.id.rl_title).performClick();
        // A title of one space counts as empty and is refused with title_cant_null. Completing
        // with no title then gives input_title and leaves the screen open.
        typeInDialog(R.id.et_title, " ");
        assertEquals(app.getString(R.string.title_cant_null), ShadowToast.getTextOfLatestToast());
        reminder.findViewById(R.id.tv_complete).performClick();
        assertEquals(app.getString(R.string.input_title), ShadowToast.getTextOfLatestToast());
        assertFalse(reminder.isFinishing());

        Activity alarm = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        // Saving an alarm that has no title gives the same input_title toast.
        alarm.findViewById(R.id.more_btn).performClick();
        assertEquals(app.getString(R.string.input_title), ShadowToast.getTextOfLatestToast());
        assertFalse(alarm.isFinishing());
    }

    @Test
    public void anAlarmWithNoWeekDayChosenIsRefused() {
        Activity alarm = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get();
        alarm.findViewById(R.id.rl_title).performClick();
        typeInDialog(R.id.et_title, "Nap");
        alarm.findViewById(R.id.rl_time).performClick();
        pickTime(13, 0);
        // A title and a time were given but no week day was ticked, so saving is refused with
        // choose_week.
        alarm.findViewById(R.id.more_btn).performClick();
        assertEquals(app.getString(R.string.choose_week), ShadowToast.getTextOfLatestToast());
        assertFalse(alarm.isFinishing());
    }

    @Test
    public void aFailedDeleteOrSaveIsReported() throws Exception {
        ActivityController<NewTaskActivity> tasks = openTasks("13800002403");
        // Added directly on the server, then picked up when the list is read again on resume.
        TestRsApplication.server.addTask("T2403", REMINDER);
        View row = row(tasks.pause().resume(), "Piano");
        // With the robot marked offline, the delete below fails and must show delete_fail.
        TestRsApplication.server.updateRobot("T2403", "online", false);
        row.findViewById(R.id.iv_delete).performClick();
        waitFor(() -> app.getString(R.string.delete_fail).equals(ShadowToast.getTextOfLatestToast()));

        // A reminder saved meanwhile: the screen stays open with the failure shown.
        Activity reminder = Robolectric.buildActivity(ReminderSettingActivity.class).setup().get();
        reminder.findViewById(R.id.rl_title).performClick();
        typeInDialog(R.id.et_title, "Piano");
        reminder.findViewById(R.id.rl_date).performClick();
        pickDate(Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.MARCH, 7);
        reminder.findViewById(R.id.rl_time).performClick();
        pickTime(9, 5);
        // Saving also fails while offline. The screen then stays open with add_fail shown, rather
        // than finishing as it did in the first test.
        reminder.findViewById(R.id.tv_complete).performClick();
        waitFor(() -> app.getString(R.string.add_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reminder.isFinishing());

        // The same in the older editor, for an alarm and for a reminder.
        for (String type : new String[]{"alarm", "reminder"}) {
            // AddTaskActivity opened in add mode via AppConfig.addTaskTag, once per type extra.
            Activity editor = Robolectric.buildActivity(AddTaskActivity.class, new Intent()
                    .putExtra("state", AppConfig.addTaskTag).putExtra("type", type)).setup().get();
            editor.findViewById(R.id.rl_title).performClick();
            typeInDialog(R.id.et_title, "Nap");
            editor.findViewById(R.id.rl_date).performClick();
            pickDate(Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.MARCH, 7);
            editor.findViewById(R.id.rl_time).performClick();
            pickTime(13, 0);
            // Clears earlier toasts, so the waitFor below cannot match the add_fail left by the
            // reminder or by the previous pass of this loop.
            ShadowToast.reset();
            editor.findViewById(R.id.more_btn).performClick();
            waitFor(() -> app.getString(R.string.add_fail).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(editor.isFinishing());
        }
    }

    @Test
    public void aMalformedListAnswerShowsNoTasks() throws Exception {
        ConnectedRobot.connect("13800002404", "T2404", "1");
        TestRsApplication.server.addTask("T2404", REMINDER);
        // A second task with only an id and a seq: it has no time, title or content.
        TestRsApplication.server.addTask("T2404", "{\"id\":2,\"seq\":\"<datetime>1</datetime>\"}");
        NewTaskActivity tasks = Robolectric.buildActivity(NewTaskActivity.class).setup().get();
        // Answered in order on the one connection: once this is, so is the list's query.
        ConnectedRobot.answer(callback -> SDKHelper.getInstance().queryAlarmAndReminder(callback));
        // The whole list ends up empty, not just the incomplete task dropped, and the activity
        // stays open.
        assertTrue(((TaskAdapter) ((RecyclerView) tasks.findViewById(R.id.recycler_view)).getAdapter()).getData().isEmpty());
        assertFalse(tasks.isFinishing());
    }
}
