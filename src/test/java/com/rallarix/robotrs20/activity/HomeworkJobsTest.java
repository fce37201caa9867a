/*
 * Robolectric tests that drive the homework screens against the test server: each test connects a
 * robot account through ConnectedRobot, may add homework straight through SDKHelper with seed,
 * then clicks through HomeworkActivity and HomeworkDetailActivity and checks the resulting list
 * rows, toasts, dialogs, calendar drawing or notifications. Everything asynchronous is polled with
 * waitFor, never slept on. The helpers chain: openHomework or buildActivity opens the list,
 * publish fills the form using pick for each date and time, and rows lays out the recycler until
 * its titles match. Each test uses its own phone number and robot name.
 */
package com.rallarix.robotrs20.activity;

import static com.rallarix.robotrs20.Ui.waitFor;
import static com.rallarix.robotrs20.activity.ConnectedRobot.answer;
import static com.rallarix.robotrs20.activity.ConnectedRobot.next;
import static com.rallarix.robotrs20.activity.ConnectedRobot.returnTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.HomeworkEntity;
import com.rallarix.robotrs20.TestRsApplication;
import com.rallarix.robotrs20.fragment.HomeworkHistoryFragment;
import com.rallarix.robotrs20.view.HomeworkMonthView;
import com.rallarix.robotrs20.y20cpro_edu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Homework: list, add, edit, delete, history calendar, push notice. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkJobsTest {

    /**
     * Passed unchanged as the third argument of every ConnectedRobot.connect call in this class.
     */
    private static final String EDU = "Y20C-B_EDU_YOS4_1.0.3";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Homework, opened from the control tab of the main screen of a robot with homework firmware. */
    private ActivityController<HomeworkActivity> openHomework(String phone) throws Exception {
        // The robot name is "H" plus the phone from index 7 on, so "13800002501" gives "H2501",
        // the same pattern the other tests spell out directly.
        ConnectedRobot.connect(phone, "H" + phone.substring(7), EDU);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_control).performClick();
        // Runs the work the tab switch posted to the main looper, so ll_homework is clicked on the
        // shown control tab.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_homework).performClick();
        return next(HomeworkActivity.class);
    }

    /** Picks a day (days from today) and then a time in the date and time pickers. */
    private static void pick(int days, int hour, int minute) {
        Calendar day = Calendar.getInstance();
        // Calendar rolls over months and years, so adding 1 to the last day of a month gives the
        // first of the next.
        day.add(Calendar.DAY_OF_MONTH, days);
        // The date picker must be the latest dialog, so pick is only valid straight after the
        // click that opens it.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date dialog's confirm handler open the time picker before it is fetched as the
        // latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Fills the homework form and publishes it; begin and finish tomorrow at these hours. */
    private static Activity publish(Activity detail, String title, String content, int beginHour, int finishHour) {
        ((EditText) detail.findViewById(R.id.et_title)).setText(title);
        ((EditText) detail.findViewById(R.id.et_content)).setText(content);
        // Begin and finish both fall tomorrow, so only the hours decide their order.
        detail.findViewById(R.id.tv_content_begin).performClick();
        pick(1, beginHour, 0);
        detail.findViewById(R.id.tv_content_finish).performClick();
        pick(1, finishHour, 0);
        // The same button publishes the new form here; in the edit flow it is clicked twice.
        detail.findViewById(R.id.more_btn).performClick();
        return detail;
    }

    /** The homework list's rows once the list shows these titles. */
    private static List<View> rows(ActivityController<HomeworkActivity> homework, String... titles) throws Exception {
        // Relies on the layout nesting: the first child of the list widget is a container whose
        // last child is the RecyclerView; another nesting makes these casts throw.
        ViewGroup refresh = (ViewGroup) ((ViewGroup) homework.get().findViewById(R.id.ultimate_recycler_view)).getChildAt(0);
        RecyclerView recycler = (RecyclerView) refresh.getChildAt(refresh.getChildCount() - 1);
        List<View> rows = new ArrayList<>();
        waitFor(() -> {
            // Nothing lays the list out on its own here, so it is measured and laid out by hand on
            // each try; the 4000-pixel height lets every bound row, including the last, come into
            // view.
            recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            recycler.layout(0, 0, 480, 4000);
            // Cleared on every try so only the views from the pass that matched are returned.
            rows.clear();
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < recycler.getChildCount(); i++) {
                TextView title = recycler.getChildAt(i).findViewById(R.id.tv_title);
                // Children without a title view, such as a footer, are skipped.
                if (title != null) {
                    rows.add(recycler.getChildAt(i));
                    shown.add(title.getText().toString());
                }
            }
            // Order and count must match exactly; called with no titles, it waits for an empty
            // list.
            return shown.equals(Arrays.asList(titles));
        });
        return rows;
    }

    @Test
    public void homeworkIsPublishedEditedAndDeleted() throws Exception {
        ActivityController<HomeworkActivity> homework = openHomework("13800002501");
        // Waits until the first load has shown an empty list before anything is added.
        rows(homework);

        homework.get().findViewById(R.id.menu_btn).performClick();
        Activity detail = publish(next(HomeworkDetailActivity.class).get(), "Maths", "Page 12", 10, 11);
        waitFor(() -> app.getString(R.string.homework_add_success).equals(ShadowToast.getTextOfLatestToast()));
        returnTo(homework.get(), detail);
        View row = rows(homework, "Maths").get(0);
        // A homework just published shows the unreceived state, and begin 10 and finish 11 are
        // shown as "10:00-11:00".
        assertEquals(app.getString(R.string.homework_history_unreceive), ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
        assertEquals("10:00-11:00", ((TextView) row.findViewById(R.id.tv_time_range)).getText().toString());

        // Opened from the list: shown, then edited.
        row.findViewById(R.id.rl_item).performClick();
        detail = next(HomeworkDetailActivity.class).get();
        EditText title = detail.findViewById(R.id.et_title);
        assertEquals("Maths", title.getText().toString());
        // Opened from the list, the form starts read-only; the first more_btn click makes it
        // editable and the second saves.
        assertFalse(title.isEnabled());
        detail.findViewById(R.id.more_btn).performClick();
        title.setText("Science");
        detail.findViewById(R.id.more_btn).performClick();
        waitFor(() -> app.getString(R.string.homework_update_success).equals(ShadowToast.getTextOfLatestToast()));
        returnTo(homework.get(), detail);
        row = rows(homework, "Science").get(0);

        // Deleted after confirming.
        row.findViewById(R.id.iv_delete).performClick();
        // The delete asks for confirmation first; the empty list below shows the row is gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        rows(homework);
    }

    /** Adds a homework through the app's SDK, from begin to finish hours days from today; returns its id. */
    private static long seed(long rid, String title, int days, int beginHour, int finishHour) throws Exception {
        Calendar begin = Calendar.getInstance();
        begin.add(Calendar.DAY_OF_MONTH, days);
        begin.set(Calendar.HOUR_OF_DAY, beginHour);
        // Seconds and milliseconds keep the current time's values; only hour and minute are set.
        begin.set(Calendar.MINUTE, 0);
        long start = begin.getTimeInMillis();
        // The length is whole hours, e.g. begin 9 and finish 10 give end = start + 3600000 ms; the
        // long literal keeps the product in long arithmetic.
        long end = start + (finishHour - beginHour) * 3600000L;
        // An Integer answer from the SDK callback counts as a failed add.
        assertFalse(answer(cb -> SDKHelper.getInstance().addHomework(rid, title, "Page 1", start, end, cb)) instanceof Integer);
        // Only the first page (index 0) is read, so a homework not on it, or with another title,
        // ends in the AssertionError below; with duplicate titles the first match wins.
        List<?> all = (List<?>) answer(cb -> SDKHelper.getInstance().getHomeworkListbyPage(rid, SDKHelper.HomeworkListType.REFRESH, 0, cb));
        for (Object h : all) {
            if (((HomeworkEntity) h).getTitle().equals(title)) {
                return ((HomeworkEntity) h).getId();
            }
        }
        throw new AssertionError("not added: " + title);
    }

    @Test
    public void theHistoryShowsEachDaysProgressAndTheDaysHomework() throws Exception {
        long rid = ConnectedRobot.connect("13800002502", "H2502", EDU);
        // "Reading" runs today from midnight to one o'clock.
        long done = seed(rid, "Reading", 0, 0, 1);
        // The test server records progress 2 for that homework, which the month view must draw in
        // the green state colour.
        TestRsApplication.server.setHomeworkProgress("H2502", done, 2);
        ActivityController<HomeworkActivity> homework = Robolectric.buildActivity(HomeworkActivity.class).setup();
        homework.get().findViewById(R.id.rl2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup day = homework.get().findViewById(R.id.detail_container);
        // The day's detail loads asynchronously after the history opens.
        waitFor(() -> day.findViewById(R.id.tv_detail_title) != null);
        assertEquals("Reading", ((TextView) day.findViewById(R.id.tv_detail_title)).getText().toString());
        // The month view draws today's circle in the colour of its progress.
        List<Integer> circles = new ArrayList<>();
        // The canvas only records each circle's paint colour and draws nothing.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                circles.add(paint.getColor());
            }
        };
        int green = app.getResources().getColor(R.color.homework_list_item_state_text_green);
        // Redrawn on every try because the month data arrives later; circles is never cleared, so
        // a green circle from any pass ends the wait.
        waitFor(() -> {
            draw(homework.get().findViewById(R.id.calendarView), canvas);
            return circles.contains(green);
        });

        // Two days tapped quickly: the one tapped last is shown, though the other answers first.
        seed(rid, "Spelling", 1, 0, 1);
        // The history fragment is looked up by the tag the activity gave it, to call its date
        // listener directly.
        HomeworkHistoryFragment history = (HomeworkHistoryFragment) homework.get().getSupportFragmentManager().findFragmentByTag("fragment_1");
        history.onDateSelected(dayFromToday(0), true);
        history.onDateSelected(dayFromToday(1), true);
        // Passes only if the answer for today, arriving after the second tap, does not replace
        // tomorrow's homework.
        waitFor(() -> "Spelling".equals(((TextView) day.findViewById(R.id.tv_detail_title)).getText().toString()));
    }

    /**
     * Converts to the calendar library's day type, whose month is 1-based: Calendar.MONTH 0
     * (January) becomes 1.
     */
    private static com.haibin.calendarview.Calendar dayFromToday(int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, days);
        com.haibin.calendarview.Calendar day = new com.haibin.calendarview.Calendar();
        day.setYear(date.get(Calendar.YEAR));
        day.setMonth(date.get(Calendar.MONTH) + 1);
        day.setDay(date.get(Calendar.DAY_OF_MONTH));
        return day;
    }

    /**
     * Walks the tree depth-first and draws every HomeworkMonthView at the bitmap's 480 by 400
     * size.
     */
    private static void draw(View view, Canvas canvas) {
        if (view instanceof HomeworkMonthView) {
            view.layout(0, 0, 480, 400);
            view.draw(canvas);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                draw(((ViewGroup) view).getChildAt(i), canvas);
            }
        }
    }

    @Test
    public void aHomeworkPushIsNotifiedAndOpensTheHomework() throws Exception {
        long rid = ConnectedRobot.connect("13800002503", "H2503", EDU);
        long id = seed(rid, "Drawing", 1, 9, 10);
        // The pushed homework starts one day (86400000 ms) from now and ends 25 hours (90000000
        // ms) from now, with the seeded id and rid.
        TestRsApplication.server.pushToClients("homeworkPush", "{\"flag\":2,\"data\":{\"id\":" + id + ",\"rid\":" + rid
                + ",\"title\":\"Drawing\",\"content\":\"Page 1\",\"starttime\":" + (System.currentTimeMillis() + 86400000L)
                + ",\"endtime\":" + (System.currentTimeMillis() + 90000000L) + ",\"progress\":0,\"receive\":true}}");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notice = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.homework_notification_hint_2), shadowOf(notice).getContentText().toString());
        // Sending the notification's intent opens the detail of the pushed homework.
        notice.contentIntent.send();
        Activity detail = next(HomeworkDetailActivity.class).get();
        assertEquals("Drawing", ((EditText) detail.findViewById(R.id.et_title)).getText().toString());
    }

    @Test
    public void olderHomeworkIsLoadedWhenTheLastRowComesIntoView() throws Exception {
        long rid = ConnectedRobot.connect("13800002504", "H2504", EDU);
        // W0 to W10 are seeded on days 1 to 11, and the list is expected newest-begin first:
        // titles[0] = "W10" down to titles[10] = "W0".
        String[] titles = new String[11];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = "W" + (10 - i);
            seed(rid, "W" + i, 1 + i, 9, 10);
        }
        ActivityController<HomeworkActivity> homework = Robolectric.buildActivity(HomeworkActivity.class).setup();
        // The first page holds the ten newest; the rest follow once the last row shows.
        rows(homework, titles);
        // Once the eleventh row has loaded, a further load finds nothing and reports it.
        waitFor(() -> app.getString(R.string.homework_no_more).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theFormRefusesAnEmptyTitleAndAFinishBeforeTheBegin() throws Exception {
        ConnectedRobot.connect("13800002505", "H2505", EDU);
        // Opened straight in add mode through the "operation" extra, without the list screen.
        Activity detail = Robolectric.buildActivity(HomeworkDetailActivity.class,
                new Intent().putExtra("operation", "add")).setup().get();
        // With both fields empty, the title check is the one that reports.
        publish(detail, "", "", 10, 11);
        assertEquals(app.getString(R.string.homework_err_title_null), ShadowToast.getTextOfLatestToast());

        // Finish 9 before begin 10 is refused with the time message, and the form stays open.
        publish(detail, "Maths", "Page 12", 10, 9);
        assertEquals(app.getString(R.string.homework_time_lt_30), ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void aFailedDeleteIsReportedAndTheListReadAgain() throws Exception {
        long rid = ConnectedRobot.connect("13800002506", "H2506", EDU);
        long id = seed(rid, "Maths", 1, 9, 10);
        ActivityController<HomeworkActivity> homework = Robolectric.buildActivity(HomeworkActivity.class).setup();
        View row = rows(homework, "Maths").get(0);
        // Deleted meanwhile from another phone.
        answer(cb -> SDKHelper.getInstance().deleteHomework(rid, id, cb));
        row.findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> app.getString(R.string.homework_delete_fail).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the list is read again and comes back empty.
        rows(homework);
    }
}
