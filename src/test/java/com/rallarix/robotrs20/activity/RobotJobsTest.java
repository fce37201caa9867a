/*
 * Robolectric tests cover picking and binding robots, the main screen, releasing control, robot
 * info, exiting and how the app reacts to session and control failures, against the server in
 * TestRsApplication.server. Tests set up accounts and robots on the server directly, log in or
 * connect through the Robots helpers, then act on screens and wait with waitFor for the toast,
 * activity or server state that should follow. Each test uses its own phone number and robot ids,
 * so server state from one test never matches another's. Small helpers read toasts, confirm
 * dialogs, press back, draw QR images and count bound robots through the SDK.
 */
package com.rallarix.robotrs20.activity;

import static com.rallarix.robotrs20.Robots.next;
import static com.rallarix.robotrs20.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.LevelListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rallarix.robot.entity.Robot;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robot.utils.SharePreUtil;
import com.rallarix.robotrs20.Robots;
import com.rallarix.robotrs20.TestRsApplication;
import com.rallarix.robotrs20.device.RobotControlManager;
import com.rallarix.robotrs20.utils.PacketBuilder;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robotrs20.y20cpro_edu.R;
import com.rallarix.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Pick, bind, main screen, release, robot info, exit and session faults. */
@RunWith(RobolectricTestRunner.class)
public class RobotJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is made; socketClosingLeadsBackToThePicker sets
     * TestRsApplication.server to null, which this field doesn't follow.
     */
    private final StandInServer server = TestRsApplication.server;

    private void toast(String text) throws Exception {
        // Polls because most toasts come from asynchronous server replies.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void confirm() {
        // Clicks the confirm view of the newest dialog, the confirmation the caller's previous
        // action opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    private static void pressBack(android.app.Activity activity) {
        // Down then up, as the framework delivers a key press, so handlers on either event see it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pickUnbindAndConnectARobot() throws Exception {
        // A1 is offline before the picker first reads the list, so every answer it gets says so.
        server.bindRobot(server.registerAccount("13700000001", "secret", "Parent"), "A1", "S1");
        // Offline before the first list read, so every list answer the picker gets shows A1
        // offline.
        server.updateRobot("A1", "online", false);
        FirstBindDeviceActivity picker = Robots.logIn("13700000001", "B1-S2");
        // Two robots are expected: A1 bound above and B1 named in the login's second argument.
        ListView list = Robots.robotList(picker, 2);
        // Online robots first; an offline one can't be controlled and the picker stays.
        assertEquals("B1", ((Robot) list.getAdapter().getItem(0)).getRname());
        // Position 1 is offline A1; the click gives the not-online toast and the picker stays.
        shadowOf(list).performItemClick(1);
        toast(app.getString(R.string.robot_not_online));
        // The listener is called directly with position 1 and id 1, opening the robot's menu
        // dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.unbind_robot_view).performClick();
        // The picker shows no sign of the unbind; the list is read again once the server has it.
        waitFor(() -> boundRobots() == 1);
        list = Robots.robotList(picker, 1);
        shadowOf(list).performItemClick(0);
        assertEquals("B1", text(next(MainActivity.class), R.id.my_device_tv));
    }

    @Test
    public void backOnThePickerAsksBeforeExitingOrLoggingOut() throws Exception {
        FirstBindDeviceActivity picker = Robots.logIn("13700000002");
        // Back shows a dialog instead of finishing; cancelling it keeps the picker open.
        pressBack(picker);
        assertFalse(picker.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertFalse(picker.isFinishing());
        // The back arrow with confirm logs out: the login screen opens and isLogin is false, read
        // with default true so a missing key fails.
        picker.findViewById(R.id.back_iv).performClick();
        confirm();
        next(LoginActivity.class);
        assertFalse(SharePreUtil.getBoolean(app, "isLogin", true));
    }

    private static File qrPicture(String text) throws Exception {
        // Encodes the text as a 300×300 QR matrix, painted black (0) where set and white
        // (0xffffff) elsewhere, into a PNG temp file removed when the JVM exits.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Shows this code to the camera and opens the scanner from the picker's add button. */
    private MipcaCaptureActivity scan(String phone, String code) throws Exception {
        // commit writes synchronously, so the path is stored before the scanner opens.
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
                .putString("qr_image_path", qrPicture(code).getPath()).commit();
        Robots.logIn(phone).findViewById(R.id.add_device_iv).performClick();
        MipcaCaptureActivity scanner = next(MipcaCaptureActivity.class);
        // The preview surface appears.
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        // The test calls the surface callback itself, as the framework would when the preview
        // surface is created.
        scanner.surfaceCreated(preview.getHolder());
        return scanner;
    }

    @Test
    public void bindByQrCodeAndConnect() throws Exception {
        // The id and serial are split at the dash; binding succeeds and the main screen shows Q3.
        scan("13700000003", "Q3-QS3");
        assertEquals("Q3", text(next(MainActivity.class), R.id.my_device_tv));
    }

    @Test
    public void bindByHandARobotAlreadyBound() throws Exception {
        long uid = server.registerAccount("13700000004", "secret", "Parent");
        // The robot is already bound to this account before manual binding is tried.
        server.bindRobot(uid, "H4", "HS4");
        // A QR text that isn't a robot leaves the scanner open, and more_btn switches to typing
        // the id and serial.
        scan("13700000004", "not a robot").findViewById(R.id.more_btn).performClick();
        AddDeviceActivity add = next(AddDeviceActivity.class);
        ((EditText) add.findViewById(R.id.robot_id_edt)).setText("H4");
        ((EditText) add.findViewById(R.id.robot_serial_edt)).setText("HS4");
        add.findViewById(R.id.bind_btn).performClick();
        assertEquals("H4", text(next(MainActivity.class), R.id.my_device_tv));
    }

    @Test
    public void qrTextWithoutDashAndEmptyIdOrSerialAreRefused() throws Exception {
        MipcaCaptureActivity scanner = scan("13700000005", "Q5QS5");
        // Text without a dash is refused with a toast asking for the right code.
        toast(app.getString(R.string.show_correct_qr_code));
        scanner.findViewById(R.id.more_btn).performClick();
        AddDeviceActivity add = next(AddDeviceActivity.class);
        ((EditText) add.findViewById(R.id.robot_id_edt)).setText("Q5");
        add.findViewById(R.id.bind_btn).performClick();
        assertEquals(app.getString(R.string.screen_input_id_serial), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.robot_id_edt)).setText("");
        ((EditText) add.findViewById(R.id.robot_serial_edt)).setText("QS5");
        // Resetting toasts ensures the second assertion can't pass on the first refusal's toast.
        ShadowToast.reset();
        add.findViewById(R.id.bind_btn).performClick();
        assertEquals(app.getString(R.string.screen_input_id_serial), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainScreenShowsTheRobotAndFollowsItsPushes() throws Exception {
        MainActivity main = Robots.connect("13700000006", "M6-MS6");
        ImageView battery = main.findViewById(R.id.battery_iv);
        // The battery icon's level is the percentage: 100 at first, then 30 after the server's
        // push.
        assertEquals(100, ((LevelListDrawable) battery.getDrawable()).getLevel());
        server.updateRobot("M6", "battery", 30);
        waitFor(() -> ((LevelListDrawable) battery.getDrawable()).getLevel() == 30);
        server.updateRobot("M6", "rname", "Robbie");
        waitFor(() -> text(main, R.id.my_device_tv).equals("Robbie"));
        // Each tab shows its page and hides the one before.
        int[] tabs = {R.id.content_tab, R.id.tab_control, R.id.tab_setting, R.id.tab_device};
        String[] pages = {"fragment_1", "fragment_2", "fragment_4", "fragment_0"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(main.getSupportFragmentManager().findFragmentByTag(pages[i]).isVisible());
            // (i + 3) % 4 is the tab clicked before, wrapping around: at i = 0 it checks
            // fragment_0, the device page clicked last.
            assertTrue(main.getSupportFragmentManager().findFragmentByTag(pages[(i + 3) % 4]).isHidden());
        }
    }

    @Test
    public void releaseControlGoesBackToThePicker() throws Exception {
        MainActivity main = Robots.connect("13700000007", "U7-US7");
        main.findViewById(R.id.uncontrol_iv).performClick();
        next(FirstBindDeviceActivity.class);
        // Releasing control clears the stored robot_id and finishes the main screen.
        assertEquals("", SharePreUtil.getString(app, "robot_id", ""));
        assertTrue(main.isFinishing());
    }

    @Test
    public void robotInfoRenameAndUnbind() throws Exception {
        MainActivity main = Robots.connect("13700000008", "I8-IS8");
        main.findViewById(R.id.tab_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.device_msg_tv).performClick();
        DeviceInfoActivity info = next(DeviceInfoActivity.class);
        assertEquals("I8", text(info, R.id.device_id_tv));
        info.findViewById(R.id.modify_device_nick_name_tv).performClick();
        ChangerRobotNickNameActivity rename = next(ChangerRobotNickNameActivity.class);
        ((EditText) rename.findViewById(R.id.nick_name_edt)).setText(" ");
        rename.findViewById(R.id.more_btn).performClick();
        // A name of one space is refused like an empty one.
        assertEquals(app.getString(R.string.nickname_cant_null), ShadowToast.getTextOfLatestToast());
        ((EditText) rename.findViewById(R.id.nick_name_edt)).setText("Bolt");
        rename.findViewById(R.id.more_btn).performClick();
        waitFor(rename::isFinishing);
        // Robolectric doesn't return results between activities, so the rename's result code and
        // intent are handed to the info screen by hand.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent,
                shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertEquals("Bolt", text(info, R.id.device_nick_name_tv));
        // The main screen picks up the new name too.
        waitFor(() -> text(main, R.id.my_device_tv).equals("Bolt"));

        info.findViewById(R.id.unbind_robot_btn).performClick();
        confirm();
        next(FirstBindDeviceActivity.class);
        // After unbinding the account has no robots left.
        assertEquals(0, boundRobots());
    }

    @Test
    public void aRenameOfflineOrRefusedTakesTheSpinnerDown() throws Exception {
        Robots.connect("13700000015", "N15-NS15");
        ChangerRobotNickNameActivity rename = Robolectric.buildActivity(ChangerRobotNickNameActivity.class).setup().get();
        ((EditText) rename.findViewById(R.id.nick_name_edt)).setText("Bolt");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the rename shows network_fail and no spinner.
        shadowOf(cm).setActiveNetworkInfo(null);
        rename.findViewById(R.id.more_btn).performClick();
        assertEquals(app.getString(R.string.network_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Back online but the robot offline: the spinner shows, then the failure toast takes it
        // down.
        server.updateRobot("N15", "online", false);
        rename.findViewById(R.id.more_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        toast(app.getString(R.string.modify_nickname_fail));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static int boundRobots() throws Exception {
        // -1 marks no answer yet; onResponse sets the count and ends the wait, while a failure
        // leaves -1 so the wait doesn't end on it.
        int[] n = {-1};
        SDKHelper.getInstance().getRobotsInfo(new RequestCallback<List<Robot>>() {
            @Override
            public void onResponse(List<Robot> robots) {
                n[0] = robots.size();
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
        waitFor(() -> n[0] >= 0);
        return n[0];
    }

    @Test
    public void backOnTheMainScreenAsksThenDisconnects() throws Exception {
        MainActivity main = Robots.connect("13700000009", "E9-ES9");
        // Back asks first; confirming finishes the screen and drops the controlled robot.
        pressBack(main);
        assertFalse(main.isFinishing());
        confirm();
        assertTrue(main.isFinishing());
        waitFor(() -> RobotControlManager.getInstance().getRobot() == null);
        // The robot is kept for the next start.
        assertFalse(SharePreUtil.getString(app, "robot_id", "").isEmpty());
    }

    @Test
    public void loggedInElsewhereOrSessionExpiredLeadsToLogin() throws Exception {
        Robots.connect("13700000010", "L10-LS10");
        // The account's uid is taken from registerAccount with the phone already used above.
        long uid = server.registerAccount("13700000010", "secret", "Parent");
        try (Socket otherPhone = new Socket(server.socketHost(), server.socketPort())) {
            OutputStream out = otherPhone.getOutputStream();
            // A second connection logs in with the same uid and session as one newline-terminated
            // JSON message; the app must report it was logged in elsewhere and open login.
            out.write(("{\"seq\":1,\"event\":\"login\",\"data\":{\"uid\":" + uid + ",\"session\":\""
                    + server.sessionOf(uid) + "\"}}\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            toast(app.getString(R.string.account_relogin));
            next(LoginActivity.class);
        }
        Robots.connect("13700000011", "L11-LS11");
        // Expiring the second account's session gives the expiry toast and the login screen.
        server.expireSession(server.registerAccount("13700000011", "secret", "Parent"));
        toast(app.getString(R.string.login_seesion_expire));
        next(LoginActivity.class);
    }

    @Test
    public void robotDroppingLeadsBackToThePicker() throws Exception {
        MainActivity main = Robots.connect("13700000012", "D12-DS12");
        // When the robot goes offline the picker opens and the main screen's icon switches to
        // wifi_close.
        server.updateRobot("D12", "online", false);
        next(FirstBindDeviceActivity.class);
        ImageView online = main.findViewById(R.id.wifi_image_view);
        assertEquals(R.drawable.wifi_close, shadowOf(online.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void socketClosingLeadsBackToThePicker() throws Exception {
        Robots.connect("13700000013", "C13-CS13");
        // The server is stopped and the static field cleared; the closed socket must give
        // network_fail, the picker, and a cleared robot_id.
        server.stop();
        TestRsApplication.server = null;
        toast(app.getString(R.string.network_fail));
        next(FirstBindDeviceActivity.class);
        assertEquals("", SharePreUtil.getString(app, "robot_id", ""));
    }

    @Test
    public void wifiSetUpPacketsCarryEveryByteOfANonAsciiNameAndPassword() {
        // "é" is two bytes: the data (password, key, ssid) is 5 bytes, sent 15 times in each of 5 rounds.
        int[] data = new PacketBuilder("é", "é").getData();
        assertEquals(16 | 5, data[201]);
        assertEquals(80 | 2, data[281]);
        // Entries from 256 to 511 are counted as data: 5 bytes × 15 sends × 5 rounds = 375.
        assertEquals(5 * 15 * 5, Arrays.stream(data).filter(v -> v >= 256 && v < 512).count());
    }

    @Test
    public void eachControlErrorShowsItsReasonAndLeadsToThePickerOrLogin() throws Exception {
        Robots.logIn("13700000014");
        // Each row holds an error code, the toast expected for it and the screen that must open
        // next; codes 1 to 5 and 9 go to the picker, the rest to login.
        Object[][] cases = {{1, R.string.robot_not_exist, FirstBindDeviceActivity.class},
                {2, R.string.robot_other_control, FirstBindDeviceActivity.class},
                {3, R.string.robot_controlled, FirstBindDeviceActivity.class},
                {4, R.string.robot_not_online, FirstBindDeviceActivity.class},
                {5, R.string.not_binded, FirstBindDeviceActivity.class},
                {9, R.string.robot_exception, FirstBindDeviceActivity.class},
                {-4, R.string.net_disconn, LoginActivity.class},
                {-2, R.string.not_login, LoginActivity.class},
                {6, R.string.login_expire, LoginActivity.class},
                {7, R.string.login_error, LoginActivity.class},
                {-3, R.string.exception_fail, LoginActivity.class}};
        for (Object[] c : cases) {
            // As when the app reconnects the last robot by itself (not staying on the page).
            RequestCallback control = RobotControlManager.getInstance().controlRobot(app, "999", false);
            SDKHelper.getInstance().unregisterCallback(control);
            control.onFail((Integer) c[0], "");
            assertEquals(app.getString((Integer) c[1]), ShadowToast.getTextOfLatestToast());
            // Unchecked cast from the table's Object entry to an activity class.
            next((Class<? extends android.app.Activity>) c[2]);
        }
    }
}
