/*
 * Drives the personal-centre and settings screens under Robolectric against the test application's
 * server, starting from the main screen's Me tab and following each started activity with
 * ConnectedRobot.next, then handing control back with returnTo. meTab connects an account and
 * waits until its profile has loaded. personalCentre builds on meTab, so every profile test starts
 * from the same logged-in state. Edits to the nickname, gender, avatar and password are checked in
 * two places: on screen, and by asking the server for the user info or the session. Each test logs
 * in with its own phone number, which keeps their accounts apart on the shared server.
 */
package com.rallarix.robotrs20.activity;

import static com.rallarix.robotrs20.Ui.waitFor;
import static com.rallarix.robotrs20.activity.ConnectedRobot.answer;
import static com.rallarix.robotrs20.activity.ConnectedRobot.next;
import static com.rallarix.robotrs20.activity.ConnectedRobot.returnTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.utils.SharePreUtil;
import com.rallarix.robotrs20.TestRsApplication;
import com.rallarix.robotrs20.user.UserInfoManager;
import com.rallarix.robotrs20.utils.StorageDirs;
import com.rallarix.robotrs20.y20cpro_edu.R;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Personal centre: avatar, nickname, gender, password, log out; settings: Wi-Fi only, help, about. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterJobsTest {

    /**
     * The Robolectric application, used here for string resources, shared preferences and granting
     * permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The Me tab of the main screen, once it shows the user's nickname. */
    private MainActivity meTab(String phone) throws Exception {
        // The password comes from the number's tail: "13800002701".substring(7) is "2701", so the
        // password is "P2701", the same form the password test uses directly.
        ConnectedRobot.connect(phone, "P" + phone.substring(7), "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_setting).performClick();
        // Runs the work the tab click queued on the main looper, so the Me tab's views exist
        // before the nickname is polled.
        shadowOf(Looper.getMainLooper()).idle();
        // "Ann" is the nickname the connected account has before any edit, so a match means the
        // profile has arrived from the server.
        waitFor(() -> "Ann".equals(text(main, R.id.nick_name_tv)));
        return main;
    }

    /**
     * next hands back the controller of the activity the Me tab's avatar click started, and get()
     * returns the live activity.
     */
    private PersonalCenterActivity personalCentre(String phone) throws Exception {
        meTab(phone).findViewById(R.id.my_center_iv).performClick();
        return next(PersonalCenterActivity.class).get();
    }

    /**
     * Throws if the id is missing from the layout or the view is not a TextView, which makes a
     * wrong id fail loudly.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events, so only the field's text watchers see the
     * change.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A picture as the camera, the gallery or the crop screen leaves it. */
    private static void writePicture(File file) throws Exception {
        // try-with-resources closes the stream before returning, so the 64x48 JPEG (quality 90) is
        // complete on disk before the code under test reads it.
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void theProfileIsEditedAndShownOnTheMeTabAndTheNewPasswordLogsIn() throws Exception {
        MainActivity main = meTab("13800002701");
        main.findViewById(R.id.my_center_iv).performClick();
        PersonalCenterActivity centre = next(PersonalCenterActivity.class).get();
        assertEquals("13800002701", text(centre, R.id.tel_num_tv));

        centre.findViewById(R.id.nick_name_layout).performClick();
        Activity nick = next(NickNameSettingActivity.class).get();
        // The nickname screen opens with the current nickname already filled in.
        assertEquals("Ann", text(nick, R.id.nick_name_edt));
        type(nick, R.id.nick_name_edt, "Annie");
        nick.findViewById(R.id.more_btn).performClick();
        // Control goes back to the centre only after the nickname screen closes, and the centre
        // must then show the new value.
        returnTo(centre, nick);
        assertEquals("Annie", text(centre, R.id.nick_name_tv));

        centre.findViewById(R.id.gender_layout).performClick();
        Activity gender = next(ChangeGenderActivity.class).get();
        gender.findViewById(R.id.girl_btn).performClick();
        returnTo(centre, gender);
        // The girl choice is shown on the centre as the little_princess string.
        assertEquals(app.getString(R.string.little_princess), text(centre, R.id.gender_tv));

        // A preset avatar, sent and then served by the server.
        centre.findViewById(R.id.to_set_head_photo).performClick();
        Activity head = next(HeadSettingActivity.class).get();
        GridView presets = head.findViewById(R.id.grid_view);
        // A GridView has no child views until it is measured and laid out. The width is fixed at
        // 480, and the height spec 0 is UNSPECIFIED. After layout, getChildAt(2) is the third
        // preset.
        presets.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        presets.layout(0, 0, 480, 800);
        presets.performItemClick(presets.getChildAt(2), 2, 2);
        returnTo(centre, head);
        // The upload is asynchronous, so the test waits for the success toast before it reads the
        // icon.
        waitFor(() -> app.getString(R.string.modify_succeed).equals(ShadowToast.getTextOfLatestToast()));
        String icon = UserInfoManager.getInstance().getIconUri();
        // The icon must point under the server's files/ path. This shows the preset was uploaded
        // and is now served, not kept as a local reference.
        assertTrue(icon, icon.startsWith(TestRsApplication.server.httpUrl() + "files/"));

        // The Me tab and the next user info show the edits.
        assertEquals("Annie", text(main, R.id.nick_name_tv));
        // With a default of 0, a missing usr_id would ask the server about uid 0 and fail the
        // checks below.
        long uid = SharePreUtil.getLong(app, "usr_id", 0);
        String user = (String) answer(cb -> SDKHelper.getInstance().getUserInfo(uid, SharePreUtil.getString(app, "session", ""), cb));
        // The server-side user must carry the new nickname, the gender text and the icon's path
        // relative to the server. Cutting off the base URL's length leaves "files/…", which must
        // appear in the returned JSON.
        assertTrue(user, user.contains("\"nickname\":\"Annie\"") && user.contains(app.getString(R.string.little_princess))
                && user.contains(icon.substring(TestRsApplication.server.httpUrl().length())));

        // A new password: logged out, and it logs in with it.
        centre.findViewById(R.id.change_pwd_tv).performClick();
        Activity password = next(ChangePwdActivity.class).get();
        type(password, R.id.old_pwd_et, "secret1");
        type(password, R.id.new_pwd_et, "secret2");
        password.findViewById(R.id.confirm_btn).performClick();
        // A successful password change ends the session and goes to the login screen with the
        // relogin toast.
        LoginActivity login = next(LoginActivity.class).get();
        assertEquals(app.getString(R.string.modify_success_relogin), ShadowToast.getTextOfLatestToast());
        type(login, R.id.tel_num_et, "13800002701");
        type(login, R.id.pwd_et, "secret2");
        login.findViewById(R.id.login_btn).performClick();
        // Logged in again, it takes back the robot it had.
        next(MainActivity.class);
        // After logging in with the new password, the stored session must equal the one the server
        // now holds for this uid.
        assertEquals(TestRsApplication.server.sessionOf(uid), SharePreUtil.getString(app, "session", ""));
    }

    /** The avatar screen hands a picture to the crop screen, plays it, and returns its result. */
    private Intent crop(Activity head, Uri picture, int resultCode) throws Exception {
        // Takes the next intent started for a result, so the caller must already have made the
        // avatar screen start the crop.
        IntentForResult crop = shadowOf(head).getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        // The crop screen must be given the exact picture that came back from the camera or the
        // gallery.
        assertEquals(picture, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The crop never runs in the test, so its output file is written here. getPath assumes the
        // output is a file URI.
        writePicture(new File(output.getPath()));
        // Sends the crop result to the avatar screen's onActivityResult, carrying the output URI
        // the same way UCrop returns it.
        shadowOf(head).receiveResult(crop.intent, resultCode, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        return crop.intent;
    }

    @Test
    public void aPhotoFromTheCameraOrTheGalleryIsCroppedAndSent() throws Exception {
        PersonalCenterActivity centre = personalCentre("13800002702");
        // Granting the camera permission up front lets the camera button start the capture
        // directly, with no permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        centre.findViewById(R.id.to_set_head_photo).performClick();
        ActivityController<HeadSettingActivity> avatar = next(HeadSettingActivity.class);
        avatar.get().findViewById(R.id.to_camera).performClick();
        // The capture request is taken before recreation, because the recreated activity has a new
        // shadow with no record of it.
        IntentForResult camera = shadowOf(avatar.get()).getNextStartedActivityForResult();
        // Recreated by the system while the camera is in front.
        Activity head = avatar.recreate().get();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera's file, behind the content address it was given.
        writePicture(new File(StorageDirs.getCacheDir(), photo.getLastPathSegment()));
        // The camera result carries no data intent, because the photo went to the EXTRA_OUTPUT
        // location.
        shadowOf(head).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(head, photo, Activity.RESULT_OK);
        returnTo(centre, head);
        waitFor(() -> app.getString(R.string.modify_succeed).equals(ShadowToast.getTextOfLatestToast()));
        // Kept so the gallery upload below can be detected as a change of icon.
        String fromCamera = UserInfoManager.getInstance().getIconUri();

        centre.findViewById(R.id.to_set_head_photo).performClick();
        head = next(HeadSettingActivity.class).get();
        head.findViewById(R.id.to_sys_photos).performClick();
        IntentForResult gallery = shadowOf(head).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri picked = Uri.fromFile(new File(app.getCacheDir(), "picked.jpg"));
        writePicture(new File(picked.getPath()));
        shadowOf(head).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        crop(head, picked, Activity.RESULT_OK);
        returnTo(centre, head);
        // Waits for the icon to change, because equality with the first one cannot tell whether
        // the second upload has landed.
        waitFor(() -> !fromCamera.equals(UserInfoManager.getInstance().getIconUri()));
        HttpURLConnection served = (HttpURLConnection) new URL(UserInfoManager.getInstance().getIconUri()).openConnection();
        // The new icon URL must be served by the server with HTTP 200.
        assertEquals(200, served.getResponseCode());
    }

    @Test
    public void aCancelledCropChangesNothing() throws Exception {
        PersonalCenterActivity centre = personalCentre("13800002703");
        centre.findViewById(R.id.to_set_head_photo).performClick();
        Activity head = next(HeadSettingActivity.class).get();
        head.findViewById(R.id.to_sys_photos).performClick();
        IntentForResult gallery = shadowOf(head).getNextStartedActivityForResult();
        Uri picked = Uri.fromFile(new File(app.getCacheDir(), "picked.jpg"));
        writePicture(new File(picked.getPath()));
        shadowOf(head).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The crop is cancelled after a valid pick.
        crop(head, picked, Activity.RESULT_CANCELED);
        // After a cancelled crop, the avatar screen stays open.
        assertFalse(head.isFinishing());
        // A fresh account has no icon, and the cancel must not give it one.
        assertEquals(null, UserInfoManager.getInstance().getIconUri());
    }

    @Test
    public void anEmptyOrTooLongNicknameIsRefused() {
        // Built directly, without logging in, because the nickname checks run before any request
        // is made.
        Activity nick = Robolectric.buildActivity(NickNameSettingActivity.class).setup().get();
        // A blank nickname is refused with the nickname_cant_null toast.
        type(nick, R.id.nick_name_edt, "  ");
        nick.findViewById(R.id.more_btn).performClick();
        assertEquals(app.getString(R.string.nickname_cant_null), ShadowToast.getTextOfLatestToast());
        // This nickname has 17 letters and is refused with a different message from the blank
        // case.
        type(nick, R.id.nick_name_edt, "Abcdefghijklmnopq");
        nick.findViewById(R.id.more_btn).performClick();
        assertEquals(app.getString(R.string.input_corrcet_nickname), ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());
    }

    @Test
    public void aWrongOldPasswordOrABadNewOneIsRefused() throws Exception {
        // A login is needed only because the wrong-old-password case below goes to the server.
        ConnectedRobot.connect("13800002704", "P2704", "1");
        Activity password = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        type(password, R.id.old_pwd_et, "secret1");
        // "abc" fails the new password's format check locally, before the old password is looked
        // at.
        type(password, R.id.new_pwd_et, "abc");
        password.findViewById(R.id.confirm_btn).performClick();
        assertEquals(app.getString(R.string.new_pwd_format_wrong), ShadowToast.getTextOfLatestToast());
        // A well-formed pair whose old password is wrong. The server rejects it and the toast
        // comes back asynchronously, hence the wait.
        type(password, R.id.old_pwd_et, "wrong11");
        type(password, R.id.new_pwd_et, "secret2");
        password.findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> app.getString(R.string.modify_fail_pwd_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(password.isFinishing());
    }

    @Test
    public void loggingOutGoesToTheLoginScreen() throws Exception {
        PersonalCenterActivity centre = personalCentre("13800002705");
        centre.findViewById(R.id.quit_tv).performClick();
        // Logging out is confirmed through a dialog, and nothing happens until its confirm button
        // is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        next(LoginActivity.class);
        // The default is true, so this passes only if logging out actually stored isLogin as
        // false.
        assertFalse(SharePreUtil.getBoolean(app, "isLogin", true));
        assertEquals("", SharePreUtil.getString(app, "robot_id", ""));
    }

    @Test
    public void settingsKeepVideoOnlyOnWifiAndOpenHelpAndAbout() throws Exception {
        MainActivity main = meTab("13800002901");
        // Video is limited to Wi-Fi by default, so the switch starts checked.
        Switch wifiOnly = main.findViewById(R.id.wifi_switch);
        assertTrue(wifiOnly.isChecked());
        wifiOnly.performClick();
        // The default passed is true, so this proves the click wrote false to the preferences.
        assertFalse(SharePreUtil.getBoolean(app, "wifi_only", true));
        // A fresh main screen must read the stored value back rather than keep the default.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.findViewById(R.id.tab_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((Switch) again.findViewById(R.id.wifi_switch)).isChecked());

        again.findViewById(R.id.device_help_tv).performClick();
        next(HelpActivity.class);
        again.findViewById(R.id.device_about_tv).performClick();
        Activity about = next(AboutUsActivity.class).get();
        // The about screen shows the version through the screen_about_version format with "1.0".
        assertEquals(app.getString(R.string.screen_about_version, "1.0"), text(about, R.id.app_version_tv));
    }
}
