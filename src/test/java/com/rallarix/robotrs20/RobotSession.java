/*
 * Brings tests into a signed-in, robot-controlling state and offers finders for the UI. Each
 * session registers a fresh phone number, logs in through LoginActivity, takes control of the
 * bound robot and keeps a started RobotStateService until close. The static helpers locate visible
 * texts inside list views, tap rows, build the next recorded screen and wait for toasts or backend
 * answers, all polling through Ui.waitFor.
 */
package com.rallarix.robotrs20;

import static com.rallarix.robotrs20.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.MediaEntity;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robot.utils.SharePreUtil;
import com.rallarix.robotrs20.activity.LoginActivity;
import com.rallarix.robotrs20.activity.MainActivity;
import com.rallarix.robotrs20.content.ContentActivity;
import com.rallarix.robotrs20.device.RobotControlManager;
import com.rallarix.robotrs20.playlist.MediaPlaylistManager;
import com.rallarix.robotrs20.service.RobotStateService;
import com.rallarix.robotrs20.utils.ActivityStack;
import com.rallarix.robotrs20.y20cpro_edu.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Test helper: a new account logs in on the login screen, its robot is bound and taken under
 * control as the robot picker does, and RobotStateService (which Robolectric does not create on
 * startService) relays the robot's pushes.
 */
public final class RobotSession {
    /**
     * R followed by the session's phone number, so each session binds a robot id no other session
     * uses.
     */
    public final String robotId;
    /**
     * uid is the id the server returned on registering the account; rid is the bound robot's id,
     * the one passed to controlRobot.
     */
    public final long uid;
    public final long rid;
    /**
     * Kept so close can destroy the service the constructor started.
     */
    private final ServiceController<RobotStateService> service;

    public RobotSession(Application app) throws Exception {
        // A new process starts with no playback state.
        MediaPlaylistManager.reset();
        // Eight digits from the nanosecond clock, zero-padded, after 137 make an 11-digit number:
        // nanoTime 9876512345678 gives 12345678 and the phone 13712345678.
        String phone = String.format("137%08d", System.nanoTime() % 100000000L);
        robotId = "R" + phone;
        // The empty version leaves the robot without a firmware version.
        long[] ids = logInAndControl(app, phone, "secret", robotId, "");
        uid = ids[0];
        rid = ids[1];
        // Created and started by hand with startId 1, because Robolectric does not create services
        // on startService.
        service = Robolectric.buildService(RobotStateService.class).create().startCommand(0, 1);
    }

    /**
     * A new account (phone, password, nickname "Ann") with robotId (firmware version) bound logs
     * in on the login screen and takes control of the robot as the picker does; the screens that
     * flow started are dropped. Returns the account's uid and the robot's rid.
     */
    public static long[] logInAndControl(Application app, String phone, String password, String robotId,
                                         String version) throws Exception {
        // The default locale is set before any screen is built, so every test resolves the same
        // resources.
        Locale.setDefault(Locale.CHINA);
        // Drops screens still tracked from earlier tests in this JVM.
        ActivityStack.activities.clear();
        // Granted up front so no screen stops to ask for them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        long uid = TestRsApplication.server.registerAccount(phone, password, "Ann");
        long rid = TestRsApplication.server.bindRobot(uid, robotId, "SN" + robotId);
        TestRsApplication.server.updateRobot(robotId, "version", version);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.tel_num_et)).setText(phone);
        ((EditText) login.findViewById(R.id.pwd_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        // Login counts as done once the session token is saved and a screen was started; that
        // started intent is consumed here and never built.
        waitFor(() -> !SharePreUtil.getString(app, "session", "").isEmpty() && shadowOf(app).getNextStartedActivity() != null);
        takeControl(app, rid);
        return new long[]{uid, rid};
    }

    /** Takes control of the robot as the picker does, then drops the screens the flow opened. */
    public static void takeControl(Application app, long rid) throws Exception {
        // The callback does nothing: success is seen through the robot_id preference, and a
        // failure ends in waitFor's timeout.
        RobotControlManager.getInstance().controlRobot(app, String.valueOf(rid), true, new RequestCallback() {
            @Override
            public void onFail(int code, String msg) {
            }

            @Override
            public void onResponse(Object o) {
            }
        });
        waitFor(() -> !SharePreUtil.getString(app, "robot_id", "").isEmpty());
        // The empty loop consumes every recorded start, so a later next() returns only screens the
        // test itself opens.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the login and control flow opened
        }
    }

    public void close() {
        service.destroy();
    }

    /** The shown view with this text (in a list row when inList), or null. */
    public static View find(View root, String text, boolean inList) {
        // Hidden views and everything under them are never searched.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A TextView matches only when inList is true, that is below a RecyclerView or AdapterView
        // or when the caller passes true; callers here pass false, so texts outside lists are not
        // found.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && inList) {
            return root;
        }
        if (root instanceof ViewGroup) {
            // Once a list has been passed, inList stays true for every deeper level.
            boolean list = inList || root instanceof RecyclerView || root instanceof AdapterView;
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text, list);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The checkbox of the shown list row with this text. */
    public static CheckBox checkBox(Activity activity, String text) {
        View row = find(activity.getWindow().getDecorView(), text, false);
        // Climbs from the matched text to its row, the view whose parent is the RecyclerView, and
        // looks the checkbox up inside that row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.check_box);
    }

    /** Waits for a list row showing this text and taps it. */
    public static void tapRow(Activity activity, String text) throws Exception {
        View[] found = new View[1];
        // The array carries the found view out of the lambda.
        waitFor(() -> (found[0] = find(activity.getWindow().getDecorView(), text, false)) != null);
        View row = found[0];
        // Climbs to the first clickable ancestor or to the list's direct child, whichever comes
        // first.
        while (!row.isClickable() && !(row.getParent() instanceof RecyclerView) && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        // AdapterView rows are tapped through performItemClick so the list's OnItemClickListener
        // runs; other rows take a plain click.
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
    }

    public static void waitForText(Activity activity, String text) throws Exception {
        waitFor(() -> find(activity.getWindow().getDecorView(), text, false) != null);
    }

    /** The screen the app started last, built and shown. */
    public static <T extends Activity> T next(Application app, Class<T> type) throws Exception {
        Intent[] next = new Intent[1];
        // Fails if no screen starts within waitFor's limit or if the started screen is another
        // class.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** The album "童话故事" (three tracks) on its screen, reached through its category. */
    public static ContentActivity album(Application app) throws Exception {
        // Opens the category from a new MainActivity, then taps the album row on the category
        // screen.
        ContentActivity.startAlbumListByType(Robolectric.buildActivity(MainActivity.class).setup().get(), "故事", 2);
        tapRow(next(app, ContentActivity.class), "童话故事");
        return next(app, ContentActivity.class);
    }

    public static void toast(Application app, int resId) throws Exception {
        // Only the latest toast is compared, so an equal toast shown earlier also satisfies the
        // wait.
        waitFor(() -> app.getString(resId).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The account's favourites as the backend holds them. */
    public static List<MediaEntity> favourites() throws Exception {
        List<MediaEntity> list = new ArrayList<>();
        boolean[] done = new boolean[1];
        // onFail leaves done false, so a failed query ends in waitFor's timeout rather than in an
        // empty list.
        SDKHelper.getInstance().queryFavouriteList(new RequestCallback<List<MediaEntity>>() {
            @Override
            public void onResponse(List<MediaEntity> got) {
                list.addAll(got);
                done[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
        waitFor(() -> done[0]);
        return list;
    }

    /** Taps row i of the list dialog shown last. */
    public static void choose(int i) {
        // A new row view is built with getView(i, null, list) and passed with both position and id
        // set to i.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lvItemDialog);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }
}
