/*
 * Signs a new account in, opens the robot picker's popup list and follows the app into the main
 * screen. Robolectric only records started screens and services, so next turns the recorded
 * activity intent into a live screen and, on the way, creates RobotStateService for each recorded
 * start of it, dropping other service starts. connect chains logIn, robotList and next for the
 * one-robot case.
 */
package com.rallarix.robotrs20;

import static com.rallarix.robotrs20.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.rallarix.robotrs20.activity.FirstBindDeviceActivity;
import com.rallarix.robotrs20.activity.LoginActivity;
import com.rallarix.robotrs20.activity.MainActivity;
import com.rallarix.robotrs20.service.RobotStateService;
import com.rallarix.robotrs20.utils.ActivityStack;
import com.rallarix.robotrs20.y20cpro_edu.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/**
 * Test helper: logs a new user in through the login screen, connects a robot from the picker and
 * follows the screens and services the app starts (Robolectric only records them).
 */
public final class Robots {
    private Robots() {
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in an account with these robots ("id-serial") bound; returns the robot picker. */
    public static FirstBindDeviceActivity logIn(String phone, String... robots) throws Exception {
        ActivityStack.activities.clear();
        Locale.setDefault(Locale.CHINA);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every account here has the password "secret" and the nickname "Parent".
        long uid = TestRsApplication.server.registerAccount(phone, "secret", "Parent");
        for (String robot : robots) {
            // Each robot string must hold a dash: "R1-SN1" binds id R1 with serial SN1, and a
            // string without one throws ArrayIndexOutOfBoundsException.
            TestRsApplication.server.bindRobot(uid, robot.split("-")[0], robot.split("-")[1]);
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.tel_num_et)).setText(phone);
        ((EditText) login.findViewById(R.id.pwd_et)).setText("secret");
        login.findViewById(R.id.login_btn).performClick();
        // After login the app must start FirstBindDeviceActivity, or next fails.
        return next(FirstBindDeviceActivity.class);
    }

    /** Opens the picker's popup; returns its robot list once it shows n robots. */
    public static ListView robotList(FirstBindDeviceActivity picker, int n) throws Exception {
        picker.findViewById(R.id.my_device_tv).performClick();
        // The popup the click opened is the latest popup window; its adapter fills as the robot
        // list arrives, so waitFor polls its count until it reaches n.
        ListView list = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_list);
        waitFor(() -> list.getAdapter().getCount() == n);
        return list;
    }

    /** Logs in with this robot ("id-serial") bound and taps it in the picker; returns the main screen. */
    public static MainActivity connect(String phone, String robot) throws Exception {
        // Row 0 is the only robot bound.
        shadowOf(robotList(logIn(phone, robot), 1)).performItemClick(0);
        return next(MainActivity.class);
    }

    /** Creates the next screen the app started, which must be of this class. */
    public static <T extends Activity> T next(Class<T> type) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        Intent service;
        // Every recorded service start is consumed; only starts of RobotStateService are created
        // and started with startId 1.
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            if (RobotStateService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(RobotStateService.class, service).create().startCommand(0, 1);
            }
        }
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }
}
