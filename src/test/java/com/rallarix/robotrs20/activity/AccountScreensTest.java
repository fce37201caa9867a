/*
 * Exercises registration, password reset and the login screen's hidden server chooser against
 * StandInServer, typing into the real screens and judging each outcome by its toast, saved
 * preferences or the SMS codes the server recorded. Each test uses its own phone number, because
 * the server and the accounts on it outlive single tests in the JVM. setUp clears tracked screens
 * and sets the locale before each test builds its screen.
 */
package com.rallarix.robotrs20.activity;

import static com.rallarix.robotrs20.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robot.utils.SharePreUtil;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robotrs20.TestRsApplication;
import com.rallarix.robotrs20.config.AppConstants;
import com.rallarix.robotrs20.config.ServerUrls;
import com.rallarix.robotrs20.utils.ActivityStack;
import com.rallarix.robotrs20.y20cpro_edu.R;
import com.rallarix.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** Register with an SMS code, reset a forgotten password, the hidden server switch. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shared server; its lastVerifyCode reveals the code sent to a phone, or null when none
     * was sent.
     */
    private final StandInServer server = TestRsApplication.server;

    @Before
    public void setUp() {
        // Drops screens left by earlier tests.
        ActivityStack.activities.clear();
        Locale.setDefault(Locale.CHINA);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void toast(int resId) throws Exception {
        // Only the latest toast is compared.
        waitFor(() -> app.getString(resId).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A null code means typing the code the server actually sent.
     */
    private RegisterActivity register(String phone, String code) throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, R.id.tel_num_et, phone);
        activity.findViewById(R.id.verify_get_view).performClick();
        // The server keys codes by the phone without spaces: "139 0000 0006" is looked up as
        // 13900000006.
        String plain = phone.replace(" ", "");
        // Waits until the code request reached the server before the code is typed.
        waitFor(() -> server.lastVerifyCode(plain) != null);
        type(activity, R.id.nick_name_edt, "Eva");
        type(activity, R.id.verify_et, code == null ? server.lastVerifyCode(plain) : code);
        type(activity, R.id.pwd_et, "secret6");
        activity.findViewById(R.id.confirm_btn).performClick();
        return activity;
    }

    @Test
    public void registerWithTheSmsCodeThenLogIn() throws Exception {
        RegisterActivity activity = register("13900000001", null);
        toast(R.string.register_success);
        // The phone is saved as a long, spaces gone.
        assertEquals(13900000001L, (long) SharePreUtil.getLong(app, "user_phone", 0));
        // The get-code view is expected disabled once a code was requested.
        assertFalse(((TextView) activity.findViewById(R.id.verify_get_view)).isEnabled());
        waitFor(activity::isFinishing);

        String[] got = new String[1];
        // A separate SDK login shows the server stored the new password.
        SDKHelper.getInstance().loginByPwd("13900000001", AppConstants.accountModel.getValue(), "secret6", new RequestCallback() {
            @Override
            public void onFail(int code, String msg) {
                got[0] = "fail " + code;
            }

            @Override
            public void onResponse(Object o) {
                got[0] = "ok";
            }
        });
        waitFor(() -> got[0] != null);
        assertEquals("ok", got[0]);
    }

    @Test
    public void aPhoneTypedWithSpacesRegisters() throws Exception {
        register("139 0000 0006", null);
        toast(R.string.register_success);
        assertEquals(13900000006L, (long) SharePreUtil.getLong(app, "user_phone", 0));
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        // 000000x cannot match any issued code.
        RegisterActivity activity = register("13900000002", "000000x");
        toast(R.string.verify_wrong);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void takenPhoneGetsNoCode() throws Exception {
        server.registerAccount("13900000003", "secret3", "Fay");
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, R.id.tel_num_et, "13900000003");
        activity.findViewById(R.id.verify_get_view).performClick();
        toast(R.string.already_register);
        // No code is recorded for a number that is already registered.
        assertNull(server.lastVerifyCode("13900000003"));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        server.registerAccount("13900000004", "oldpass", "Gus");
        ForgetPwdActivity activity = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        // The reset screen refuses the spaced form of the phone, which registration accepts.
        type(activity, R.id.tel_num_et, "139 0000 0004");
        type(activity, R.id.verify_et, "123456");
        type(activity, R.id.pwd_et, "newpass");
        activity.findViewById(R.id.confirm_btn).performClick();
        toast(R.string.input_wrong_phone_num);
        type(activity, R.id.tel_num_et, "13900000004");
        activity.findViewById(R.id.verify_get_view).performClick();
        waitFor(() -> server.lastVerifyCode("13900000004") != null);
        // 999999x never matches an issued code, so the reset must fail.
        type(activity, R.id.verify_et, "999999x");
        type(activity, R.id.pwd_et, "newpass");
        activity.findViewById(R.id.confirm_btn).performClick();
        toast(R.string.modify_fail_verify_wrong);

        // Same phone and password; only the code is corrected.
        type(activity, R.id.verify_et, server.lastVerifyCode("13900000004"));
        activity.findViewById(R.id.confirm_btn).performClick();
        toast(R.string.modify_pwd_success);
        waitFor(activity::isFinishing);
    }

    @Test
    public void unknownPhoneCannotReset() throws Exception {
        ForgetPwdActivity activity = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        type(activity, R.id.tel_num_et, "13900000005");
        activity.findViewById(R.id.verify_get_view).performClick();
        toast(R.string.phone_num_not_register);
    }

    @Test
    public void elevenFastTapsOpenTheServerSwitch() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Eleven taps in a row open the chooser dialog.
        for (int i = 0; i < 11; i++) {
            activity.findViewById(R.id.hidden_btn).performClick();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Item 3 is saved as base_url_type 3, against a default of 1.
        dialog.getListView().performItemClick(null, 3, 3);
        assertEquals(3, SharePreUtil.getInt(app, "base_url_type", 1));
        // Read at the next start, once no local server is set.
        SharePreUtil.putString(app, "local_server", "");
        // With local_server cleared, getBaseUrl falls back to the chosen type.
        assertEquals("http://192.168.31.10:80", ServerUrls.getBaseUrl(app));
        // The US server takes its resources from production, as its update server does.
        SharePreUtil.putInt(app, "base_url_type", 2);
        assertEquals("http://resource.vendor.example", ServerUrls.getResourceUrl(app));
    }
}
