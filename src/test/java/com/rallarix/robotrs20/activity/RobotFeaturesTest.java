/*
 * Robolectric tests drive the app's feature screens against the server held in
 * TestRsApplication.server. Each test logs a fresh account in through controlTab, clicks views on
 * the screen, then polls with waitFor until the server records or the UI shows the expected
 * result. setUp clears the shared activity stack, grants the permissions the screens check and
 * reports a connected Wi-Fi network, so every test starts alike; tests that need other conditions
 * change them afterwards. The static accounts counter gives each controlTab call a new phone
 * number and robot id, so a test never sees robots or messages left by another. The say and
 * refusePermissions helpers act for the user on the speech dialog and on permission prompts.
 */
package com.rallarix.robotrs20.activity;

import static com.rallarix.robotrs20.RobotSession.next;
import static com.rallarix.robotrs20.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.app.AppConfig;
import com.rallarix.robot.app.ConfigKeys;
import com.rallarix.robot.net.socketclient.RemoteVideoHandler;
import com.rallarix.robot.utils.SharePreUtil;
import com.rallarix.robotrs20.MainActivityEdu;
import com.rallarix.robot.video.VideoFacade;
import com.rallarix.robot.video.impl.ClientAccountManager;
import com.rallarix.robotrs20.RobotSession;
import com.rallarix.robotrs20.TestRsApplication;
import com.rallarix.robotrs20.device.RobotControlManager;
import com.rallarix.robotrs20.fragment.ControlEduFragment;
import com.rallarix.robotrs20.utils.ActivityStack;
import com.rallarix.robotrs20.y20cpro_edu.R;
import com.sun.net.httpserver.HttpServer;
import com.yzxtcp.UCSManager;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Voice message, video call, a call from the robot, monitoring and driving, photos. */
@RunWith(RobolectricTestRunner.class)
public class RobotFeaturesTest {

    /**
     * Static because JUnit makes a new instance for every test; only a static counter keeps
     * growing across tests, so each controlTab call gets an account and robot no earlier test
     * used.
     */
    private static int accounts;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Id of the robot the latest controlTab connected; tests use it to ask the server what that
     * robot was told.
     */
    private String robotId;

    @Before
    public void setUp() {
        // Set before each test so string resources and formatting resolve the same way in every
        // run.
        java.util.Locale.setDefault(java.util.Locale.CHINA);
        // Drops activities an earlier test left registered, so this test's screens are the only
        // ones tracked.
        ActivityStack.activities.clear();
        // Granted up front so screens that check these permissions go ahead;
        // videoNeedsWifiUnlessAllowedAndTheCameraPermission revokes the camera permission again to
        // test the refusal.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network; the video test later replaces it with mobile data to
        // test the Wi-Fi rule.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Logs a new user in, connects a new robot and opens the main screen on the control tab. */
    private MainActivity controlTab() throws Exception {
        // Pre-increment, so the first account is 1; the number is zero-padded to four digits, e.g.
        // n = 7 gives phone 13977000007 and robot RF7.
        int n = ++accounts;
        String phone = "1397700" + String.format("%04d", n);
        robotId = "RF" + n;
        RobotSession.logInAndControl(app, phone, "secret" + n, robotId, "");
        // Waits until the video SDK reports it is initialised, because the video, call and
        // monitoring screens opened from the control tab depend on it.
        waitFor(() -> SDKHelper.getInstance().getVideoInitState());
        // setup() runs create, start, resume and visible, so the views are laid out and take
        // clicks.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_control).performClick();
        // Runs the fragment transaction and any posted work from the tab click before the test
        // looks for the control tab's views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Speaks into the speech dialog that is showing: types the words and presses OK. */
    private void say(String words) {
        // The speech dialog is taken to be the most recently created dialog; the assertion fails
        // the test if it isn't showing.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Finds the views by position: the content frame's first child is the layout root, its
        // second child the text box and its third a row whose second child is the OK button;
        // reordering that layout breaks this helper.
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(1)).setText(words);
        ((ViewGroup) root.getChildAt(2)).getChildAt(1).performClick();
    }

    /** The user presses "Deny" on the permission request the screen made. */
    private void refusePermissions(Activity activity) {
        // Answers the activity's last permission request with PERMISSION_DENIED for each
        // permission asked, passing the same request code to onRequestPermissionsResult, as the
        // framework does after a refusal.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void voiceMessageIsSpokenByTheRobot() throws Exception {
        MainActivity main = controlTab();
        main.findViewById(R.id.iv_speak).performClick();
        // Each tap opens a new speech dialog, so say is called once after each tap.
        say("");
        main.findViewById(R.id.iv_speak).performClick();
        say("time for dinner。");
        // Sending is asynchronous, so the test waits for the first recorded speech; comparing the
        // whole list then also proves the empty message added no entry.
        waitFor(() -> !TestRsApplication.server.said(robotId).isEmpty());
        // Nothing was sent for the empty message; the full stop is dropped.
        assertEquals(Arrays.asList("time for dinner"), TestRsApplication.server.said(robotId));
    }

    @Test
    public void theOlderControlTabClosedBeforeItIsShownLeavesQuietly() {
        // Only create() runs, so the activity is never started or resumed; the fragment is added
        // with commitNow and the activity destroyed at once, and the test passes if that teardown
        // throws nothing.
        ActivityController<MainActivityEdu> edu = Robolectric.buildActivity(MainActivityEdu.class).create();
        edu.get().getSupportFragmentManager().beginTransaction().add(new ControlEduFragment(), "control").commitNow();
        edu.destroy();
    }

    @Test
    public void videoCallToTheRobot() throws Exception {
        MainActivity main = controlTab();
        main.findViewById(R.id.ll_video).performClick();
        VideoActivity video = next(app, VideoActivity.class);
        // The mute button becoming enabled is taken as the sign that the call is up, after which
        // the connected toast must be the latest.
        waitFor(() -> video.findViewById(R.id.tv_mute).isEnabled());
        assertEquals(app.getString(R.string.connected), ShadowToast.getTextOfLatestToast());
        video.findViewById(R.id.tv_mute).performClick();
        assertTrue(video.findViewById(R.id.tv_mute).isSelected());
        video.findViewById(R.id.tv_switch_camera).performClick();
        // A hang-up that isn't asked to end the video call, or an interrupted permission request
        // (empty results), leaves the call on.
        ConnectedRobot.answer(cb -> VideoFacade.getInstance().hangUpWithCallback(robotId, "", false, cb));
        video.onRequestPermissionsResult(1, new String[0], new int[0]);
        // Idles the looper so any finish posted by the hang-up or the permission result would have
        // run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.isFinishing());
        video.findViewById(R.id.tv_hang_up).performClick();
        // The local hang-up finishes the screen asynchronously, so it is polled.
        waitFor(() -> video.isFinishing());
    }

    @Test
    public void videoNeedsWifiUnlessAllowedAndTheCameraPermission() throws Exception {
        MainActivity main = controlTab();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Switched to mobile data only after the main screen is up, so login ran on Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        main.findViewById(R.id.ll_video).performClick();
        // On mobile data the click is expected to stop at the no-Wi-Fi toast.
        assertEquals(app.getString(R.string.no_wifi), ShadowToast.getTextOfLatestToast());

        // Turning the wifi_only preference off allows video over mobile data, so the next click
        // reaches the camera permission check.
        SharePreUtil.putBoolean(app, "wifi_only", false);
        // Revokes the camera permission setUp granted, so the click has to request it.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.ll_video).performClick();
        refusePermissions(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.no_video_permission), ShadowToast.getTextOfLatestToast());
        // Drains every started activity intent and checks none targets VideoActivity, so a refused
        // camera permission never opens the video screen; an intent without a component is
        // compared as null.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(VideoActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()));
        }
    }

    @Test
    public void callFromTheRobotIsAnswered() throws Exception {
        controlTab();
        // The server sends this test's robot's call invitation to the app.
        TestRsApplication.server.inviteFromRobot(robotId);
        InviteActivity invite = next(app, InviteActivity.class);
        assertEquals(robotId, ((TextView) invite.findViewById(R.id.tv_username)).getText().toString());
        // Marks the ringtone as loaded on Robolectric's SoundPool, after which the ringing screen
        // is expected to have played it.
        shadowOf(invite.soundPool).notifyResourceLoaded(R.raw.sedna, true);
        assertTrue(shadowOf(invite.soundPool).wasResourcePlayed(R.raw.sedna));

        invite.findViewById(R.id.btn_accept).performClick();
        // Until the call connects the status says answering (with its dots), not calling.
        Intent[] started = new Intent[1];
        // The intent is captured through a one-element array because the lambda can't assign a
        // local variable.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Only create() runs, so the screen stays in its state before the call connects while its
        // status is read.
        ActivityController<VideoActivity> answering = Robolectric.buildActivity(VideoActivity.class, started[0]).create();
        // Waits 700 ms of real time and then idles, so delayed updates of the status text have run
        // before it is read.
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        String status = ((TextView) answering.get().findViewById(R.id.loading_text)).getText().toString();
        assertTrue(status, status.startsWith(app.getString(R.string.answering)));
        // Bringing the screen up to visible completes the answer; the server then holds no open
        // invitation and the ringing screen is finishing.
        VideoActivity video = answering.start().resume().visible().get();
        assertNull(TestRsApplication.server.openInvite(robotId));
        assertTrue(invite.isFinishing());
        waitFor(() -> video.findViewById(R.id.tv_mute).isEnabled());
        assertEquals(app.getString(R.string.connected), ShadowToast.getTextOfLatestToast());
        video.findViewById(R.id.tv_hang_up).performClick();
        waitFor(() -> video.isFinishing());
    }

    @Test
    public void callFromTheRobotEndsWhenRefusedOrCancelled() throws Exception {
        controlTab();
        TestRsApplication.server.inviteFromRobot(robotId);
        InviteActivity refused = next(app, InviteActivity.class);
        // Refusing finishes the ringing screen and closes the server's invitation.
        refused.findViewById(R.id.btn_refuse).performClick();
        waitFor(() -> refused.isFinishing());
        assertNull(TestRsApplication.server.openInvite(robotId));

        TestRsApplication.server.inviteFromRobot(robotId);
        InviteActivity cancelled = next(app, InviteActivity.class);
        // The server cancels the second invitation before it is answered; the screen must finish
        // on its own and show the hung-up toast.
        TestRsApplication.server.cancelInvite(robotId);
        waitFor(() -> cancelled.isFinishing());
        assertEquals(app.getString(R.string.hanguped), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callThatCantBeTakenRingsUntilItTimesOut() throws Exception {
        // No video login yet (no one has logged in): accepting is refused, the call keeps ringing.
        new RemoteVideoHandler(app).videoInvited(new Intent().putExtra("callerId", "c1").putExtra("inviteNum", "bot"));
        // The handler is called directly with caller c1 and invite number bot, without going
        // through the server.
        InviteActivity invite = next(app, InviteActivity.class);
        invite.findViewById(R.id.btn_accept).performClick();
        assertEquals(app.getString(R.string.conn_exception), ShadowToast.getTextOfLatestToast());
        // The accept button stays enabled, so the user can try again.
        assertTrue(invite.findViewById(R.id.btn_accept).isEnabled());

        // After 30 s of real time and an idle the screen is still open; waitFor then polls until
        // the call's timeout closes it.
        Thread.sleep(30000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(invite.isFinishing());
        waitFor(() -> invite.isFinishing());
    }

    @Test
    public void monitoringDrivesTheRobotWhileTheStickIsHeld() throws Exception {
        MainActivity main = controlTab();
        main.findViewById(R.id.ll_monitoring).performClick();
        // The controller is kept so the screen can later be paused, stopped and destroyed while
        // the stick is held.
        ActivityController<NewPanMonitorActivity> screen = ConnectedRobot.next(NewPanMonitorActivity.class);
        NewPanMonitorActivity monitor = screen.get();
        waitFor(() -> monitor.findViewById(R.id.tv_mute).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.connected), ShadowToast.getTextOfLatestToast());

        View rocker = monitor.findViewById(R.id.rocker_view_move);
        // The touch starts at (x, x), the centre when the rocker is as tall as it is wide, then
        // moves straight up to y = 0.
        float x = rocker.getWidth() / 2f;
        // All events share one timestamp; only the action and the position change.
        long t = SystemClock.uptimeMillis();
        rocker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, x, 0));
        rocker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 0, 0));
        // Holding 2.5 s lets sends happen at 0, 1 and 2 s, e.g. three forwards plus the stop on
        // release; the check below asks for at least three entries.
        Thread.sleep(2500);
        rocker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 0, 0));
        waitFor(() -> TestRsApplication.server.moves(robotId).contains("stop"));
        // Sent at once, then again each second while held; the release stops the robot, and the repeats.
        List<String> moves = TestRsApplication.server.moves(robotId);
        assertTrue(moves.size() >= 3);
        // Every entry but the last must be forward, e.g. [forward, forward, forward, stop]
        // compares nCopies(3, "forward") with the first three.
        assertEquals(Collections.nCopies(moves.size() - 1, "forward"), moves.subList(0, moves.size() - 1));
        assertEquals("stop", moves.get(moves.size() - 1));
        // An unchanged list 1.5 s later shows the repeats ended with the release.
        Thread.sleep(1500);
        assertEquals(moves, TestRsApplication.server.moves(robotId));

        // The mute is sent again when its first sending fails.
        UCSManager.disconnect();
        // The mute is clicked while UCSManager is disconnected; the newest UCSManager log line is
        // read as the record of what was last sent.
        monitor.findViewById(R.id.tv_mute).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("UCSManager");
        assertTrue(sent.get(sent.size() - 1).msg, sent.get(sent.size() - 1).msg.contains(": muteOn "));
        UCSManager.connect("token");
        // After reconnecting, the button must still show mute on.
        assertTrue(monitor.findViewById(R.id.tv_mute).isSelected());
        monitor.findViewById(R.id.iv_speak).performClick();
        say("come here");
        waitFor(() -> TestRsApplication.server.said(robotId).contains("come here"));

        // Clicking play is expected to end the monitoring connection, shown by the disconnected
        // toast.
        monitor.findViewById(R.id.play).performClick();
        waitFor(() -> app.getString(R.string.disconnected).equals(ShadowToast.getTextOfLatestToast()));

        // Closing the screen while the stick is held stops the robot and the repeats.
        rocker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, x, 0));
        rocker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 0, 0));
        // The screen is taken all the way down to destroy while the stick is still held.
        screen.pause().stop().destroy();
        // Waits for at least two new entries, the forward from the new touch and the stop from
        // closing, e.g. an earlier list of 4 waits for 6.
        waitFor(() -> TestRsApplication.server.moves(robotId).size() > moves.size() + 1);
        List<String> closed = TestRsApplication.server.moves(robotId);
        assertEquals("stop", closed.get(closed.size() - 1));
        Thread.sleep(1500);
        // An unchanged list 1.5 s later shows closing also cancelled the repeats.
        assertEquals(closed, TestRsApplication.server.moves(robotId));
    }

    @Test
    public void speechTimeoutOfAnEarlierTapLeavesTheNextDialogOpen() throws Exception {
        controlTab();
        // The monitoring screen is built directly rather than opened from the control tab.
        ActivityController<MonitoringActivity> screen = Robolectric.buildActivity(MonitoringActivity.class).setup();
        MonitoringActivity monitor = screen.get();
        monitor.findViewById(R.id.iv_speak).performClick();
        say("hello");
        Thread.sleep(5000);
        monitor.findViewById(R.id.iv_speak).performClick();
        // The first tap's 15 s timeout has passed, the second's hasn't.
        Thread.sleep(12500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        screen.pause().stop().destroy();
    }

    @Test
    public void videoClientThatTheServerFailsIsLeftUnregistered() throws Exception {
        // Answers 500 to all but a later query, which finds no client, so one is created (500).
        List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // URL.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", ex -> {
            // Records every request path in order; a CopyOnWriteArrayList because the handler runs
            // on the HTTP server's thread while the test reads the list.
            asked.add(ex.getRequestURI().getPath());
            byte[] none = "{\"resp\":{\"respCode\":\"\"}}".getBytes();
            // Only a ClientsByUserId request that isn't the first request gets 200 and a body with
            // an empty respCode; everything else gets 500, and a length of -1 sends no body.
            boolean query = asked.size() > 1 && ex.getRequestURI().getPath().endsWith("ClientsByUserId");
            ex.sendResponseHeaders(query ? 200 : 500, query ? none.length : -1);
            ex.getResponseBody().write(query ? none : new byte[0]);
            ex.close();
        });
        failing.start();
        AppConfig config = AppConfig.getInstance();
        // Saved to restore in finally, so later tests go back to the usual server.
        String base = config.getConfig(ConfigKeys.BASE_URL);
        try {
            config.setBaseUrl("http://127.0.0.1:" + failing.getAddress().getPort() + "/");
            // configure is repeated in finally after the URL is restored, so each URL switch is
            // followed by a configure call.
            ClientAccountManager.getInstance().configure(config.getConfig(ConfigKeys.YZX_ACCOUNT_SID),
                    config.getConfig(ConfigKeys.YZX_APP_ID), config.getConfig(ConfigKeys.YZX_AUTH_TOKEN));
            // The first check makes one request, answered 500; the second is expected to make two
            // more, the query (200, no client) and the create.
            VideoFacade.getInstance().checkClient("1", 0);
            waitFor(() -> asked.size() == 1);
            VideoFacade.getInstance().checkClient("1", 0);
            waitFor(() -> asked.size() == 3);
            // Sleeps and idles so any follow-up of the failed create would have run before the
            // request list is checked.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            // The third request must be the create at /Clients, the one answered 500.
            assertTrue(asked.get(2), asked.get(2).endsWith("/Clients"));
        } finally {
            config.setBaseUrl(base);
            ClientAccountManager.getInstance().configure(config.getConfig(ConfigKeys.YZX_ACCOUNT_SID),
                    config.getConfig(ConfigKeys.YZX_APP_ID), config.getConfig(ConfigKeys.YZX_AUTH_TOKEN));
            failing.stop(0);
        }
    }

    /**
     * Waits until the adapter reports count items and that many rows are laid out, so callers can
     * click grid children by index.
     */
    private RecyclerView photoGrid(NewPhotoActivity photos, int count) throws Exception {
        RecyclerView grid = photos.findViewById(R.id.rv);
        waitFor(() -> grid.getAdapter().getItemCount() == count && grid.getChildCount() == count);
        return grid;
    }

    @Test
    public void photosAreFetchedShownSavedAndDeleted() throws Exception {
        MainActivity main = controlTab();
        TestRsApplication.server.addPhoto(robotId, "a.jpg");
        TestRsApplication.server.addPhoto(robotId, "b.jpg");
        main.findViewById(R.id.ll_album).performClick();
        NewPhotoActivity photos = next(app, NewPhotoActivity.class);
        RecyclerView grid = photoGrid(photos, 2);
        // Thumbnails are cached under the external files folder in a folder named by the robot's
        // rid plus small; a non-empty a.jpg shows it was downloaded.
        File cache = new File(app.getExternalFilesDir(null), RobotControlManager.getInstance().getRobot().getRid() + "small");
        assertTrue(new File(cache, "a.jpg").length() > 0);

        // Open one in the pager and save it to the pictures folder.
        grid.getChildAt(0).findViewById(R.id.iv_photo).performClick();
        ViewPager pager = photos.findViewById(R.id.view_pager);
        waitFor(() -> pager.getChildCount() > 0);
        // A long press on the full image opens a dialog whose positive button saves the photo.
        pager.getChildAt(0).findViewById(R.id.photo_full_image).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> app.getString(R.string.save_to_fold).equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one file must be in the photo folder under DCIM.
        assertEquals(1, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "photo").list().length);

        // Select one in the grid and delete it.
        photos.onBackPressed();
        // With a photo selected, the iv_refresh button asks to delete it and the positive button
        // confirms.
        grid.getChildAt(0).findViewById(R.id.iv_photo).performLongClick();
        photos.findViewById(R.id.iv_refresh).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        photoGrid(photos, 1);
        waitFor(() -> TestRsApplication.server.photoNames(robotId).size() == 1);
        // Deleting also removes the cached thumbnail, leaving one file.
        assertEquals(1, cache.list().length);
    }

    @Test
    public void photoThatFailsToLoadIsReported() throws Exception {
        MainActivity main = controlTab();
        // The photo is added with null content, so loading it fails and the reason is shown as a
        // toast.
        TestRsApplication.server.addPhoto(robotId, "gone.jpg", null);
        main.findViewById(R.id.ll_album).performClick();
        NewPhotoActivity photos = next(app, NewPhotoActivity.class);
        waitFor(() -> "no such photo".equals(ShadowToast.getTextOfLatestToast()));

        // A refresh whose name list can't be had says why and can be tried again.
        TestRsApplication.server.updateRobot(robotId, "online", false);
        // Waits until the refresh button is enabled, since a click on a disabled button does
        // nothing.
        waitFor(() -> photos.findViewById(R.id.iv_refresh).isEnabled());
        photos.findViewById(R.id.iv_refresh).performClick();
        waitFor(() -> "no robot under control".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the button is enabled again, so the refresh can be retried.
        waitFor(() -> photos.findViewById(R.id.iv_refresh).isEnabled());
    }
}
