/*
 * Robolectric tests of LoginActivity and WelcomeActivity against the test server: logIn fills the
 * phone and password fields and clicks login, and nextStarted polls for the next activity started.
 * The tests check what ends up in SharePreUtil under "usr_id", "session", "isLogin" and the phone
 * number, and which screen starts next. setUp resets the locale, the static activity stack and the
 * granted permissions before every test.
 */
package com.rallarix.robotrs20.activity;

import static com.rallarix.robotrs20.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.rallarix.robot.utils.SharePreUtil;
import com.rallarix.robotrs20.RobotSession;
import com.rallarix.robotrs20.TestRsApplication;
import com.rallarix.robotrs20.device.RobotControlManager;
import com.rallarix.robotrs20.utils.ActivityStack;
import com.rallarix.robotrs20.y20cpro_edu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in with phone and password, auto-login with the saved session. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The phone field formats numbers the way the user's country writes them.
        java.util.Locale.setDefault(java.util.Locale.CHINA);
        // The list is static, so activities from earlier tests would otherwise stay in it.
        ActivityStack.activities.clear();
        // Granted on the shadow application before any screen starts, so checks for them see them
        // as held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private LoginActivity logIn(String phone, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.tel_num_et)).setText(phone);
        ((EditText) activity.findViewById(R.id.pwd_et)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        return activity;
    }

    private String nextStarted() throws Exception {
        Intent[] next = new Intent[1];
        // The array carries the intent out of the lambda; it must be kept because
        // getNextStartedActivity hands each intent out only once.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    @Test
    public void newAccountLogsInAndGoesToTheRobotPicker() throws Exception {
        long uid = TestRsApplication.server.registerAccount("13800000001", "secret1", "Ann");
        logIn("13800000001", "secret1");
        assertEquals(FirstBindDeviceActivity.class.getName(), nextStarted());
        assertEquals(uid, (long) SharePreUtil.getLong(app, "usr_id", 0));
        assertEquals(TestRsApplication.server.sessionOf(uid), SharePreUtil.getString(app, "session", ""));
        // The entry under the phone number is written after the next screen starts, so it is
        // polled.
        waitFor(() -> !SharePreUtil.getString(app, "13800000001", "").isEmpty());
        // The picker screen must start with the stored session.
        Robolectric.buildActivity(FirstBindDeviceActivity.class).setup();
    }

    @Test
    public void wrongPasswordFailsAndStays() throws Exception {
        TestRsApplication.server.registerAccount("13800000002", "secret2", "Bob");
        LoginActivity activity = logIn("13800000002", "wrong22");
        waitFor(() -> app.getString(R.string.pwd_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SharePreUtil.getBoolean(app, "isLogin", false));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void serverDownIsReportedAsNoConnection() throws Exception {
        // With the server stopped and the field nulled, the login request cannot reach a server.
        TestRsApplication.server.stop();
        TestRsApplication.server = null;
        LoginActivity activity = logIn("13800000009", "secret9");
        waitFor(() -> app.getString(R.string.net_unconnect).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        // An empty phone is refused first; then an empty password, each with its own toast.
        logIn("", "secret1");
        assertEquals(app.getString(R.string.phone_num_cant_null), ShadowToast.getTextOfLatestToast());
        logIn("13800000003", "");
        assertEquals(app.getString(R.string.pwd_cant_null), ShadowToast.getTextOfLatestToast());
        // Neither refusal started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void savedSessionLogsInAgainAndReconnectsTheLastRobot() throws Exception {
        long uid = TestRsApplication.server.registerAccount("13800000004", "secret4", "Cy");
        logIn("13800000004", "secret4");
        assertEquals(FirstBindDeviceActivity.class.getName(), nextStarted());
        long rid = TestRsApplication.server.bindRobot(uid, "R4", "SN4");
        // Records this robot as the one under control, for the next start to reuse.
        RobotSession.takeControl(app, rid);

        // The next start: the saved session and robot are used without asking.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The welcome screen goes straight to the main screen with the saved robot connected.
        assertEquals(MainActivity.class.getName(), nextStarted());
        assertEquals(rid, RobotControlManager.getInstance().getRobot().getRid());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("R4", ((android.widget.TextView) main.findViewById(R.id.my_device_tv)).getText().toString());
    }

    @Test
    public void expiredSavedSessionGoesToLogin() throws Exception {
        long uid = TestRsApplication.server.registerAccount("13800000005", "secret5", "Di");
        // A saved login whose session "stale" is not the server's makes the welcome screen start
        // the login screen.
        SharePreUtil.putBoolean(app, "isLogin", true);
        SharePreUtil.putLong(app, "usr_id", uid);
        SharePreUtil.putString(app, "session", "stale");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextStarted());
    }
}
