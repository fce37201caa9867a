/*
 * Exercises WelcomeActivity's update check at start-up. TestRsApplication.server.setUpdate sets
 * what the app is offered: version 0 in setUp offers nothing, version 2 brings up the offer that
 * updateDialog waits for and checks by its message. Accepting passes a mobile-data prompt and
 * starts UpdateService, which the test runs by hand to reach a DownloadManager request. With the
 * download provider disabled, the app goes to a settings screen and then on to LoginActivity.
 * Refusing an offer set up with third argument 1 finishes with nothing started, and no offer or no
 * server at all leads to LoginActivity.
 */
package com.rallarix.robotrs20.activity;

import static com.rallarix.robotrs20.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.DialogInterface;

import com.rallarix.robot.utils.SharePreUtil;
import com.rallarix.robotrs20.TestRsApplication;
import com.rallarix.robotrs20.service.UpdateService;
import com.rallarix.robotrs20.utils.ActivityStack;
import com.rallarix.robotrs20.y20cpro_edu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/** The update check on start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() {
        // Clears activities that earlier tests left in ActivityStack, and resets the offer to
        // version 0, so only tests that set an update see the dialog.
        ActivityStack.activities.clear();
        TestRsApplication.server.setUpdate(0, "", 0);
    }

    private WelcomeActivity start() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    private AlertDialog updateDialog() throws Exception {
        // Waits for any alert dialog, then makes sure by its message that it is the update offer.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.have_new_version_if_update),
                shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void newerVersionIsOfferedAndDownloadedFromTheServer() throws Exception {
        // Returns the link the app should download from, which the service intent and the download
        // request must both carry.
        String url = TestRsApplication.server.setUpdate(2, new byte[]{1, 2, 3}, 0);
        // Install permission is granted and the downloads provider is installed and enabled. The
        // next test disables that provider and takes a different path.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloads);
        start();
        AlertDialog dialog = updateDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Off Wi-Fi the app asks before using mobile data.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] started = new Intent[1];
        // The assignment inside the lambda keeps the intent that ended the wait, since each
        // getNextStartedService call consumes one intent.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        Intent service = started[0];
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals(url, service.getStringExtra("url"));

        // Robolectric only records startService calls, so the service is built and started here to
        // make it queue the download.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // The download id is read from the "download_id" preference. The default of -2 matches no
        // request, so a missing id makes the lookup fail.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(
                SharePreUtil.getLong(RuntimeEnvironment.getApplication(), "download_id", -2L)));
        assertEquals(url, request.getUri().toString());
    }

    @Test
    public void aDownloadProviderLeftDisabledGoesOnToLogin() throws Exception {
        TestRsApplication.server.setUpdate(2, new byte[]{1, 2, 3}, 0);
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packages).setCanRequestPackageInstalls(true);
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(packages).installPackage(downloads);
        // The provider is disabled by the user, so the app asks for a settings screen with request
        // code 100 instead of downloading.
        packages.setApplicationEnabledSetting(downloads.packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        WelcomeActivity activity = start();
        AlertDialog dialog = updateDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        IntentForResult[] settings = new IntentForResult[1];
        waitFor(() -> (settings[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertEquals(100, settings[0].requestCode);
        // A cancelled result from that screen still ends the welcome screen and leads on to login.
        shadowOf(activity).receiveResult(settings[0].intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> activity.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusingAForcedUpdateEndsTheApp() throws Exception {
        // The link is never fetched, because the offer is refused.
        TestRsApplication.server.setUpdate(2, "http://127.0.0.1/none.apk", 1);
        WelcomeActivity activity = start();
        updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> activity.isFinishing());
        // null means no activity was started at all, not even LoginActivity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noNewerVersionGoesOnToLogin() throws Exception {
        WelcomeActivity activity = start();
        waitFor(() -> activity.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverDownStillReachesLogin() throws Exception {
        // Stopping the server and clearing the field leaves the update check with nothing to
        // reach, yet start-up still ends at LoginActivity.
        TestRsApplication.server.stop();
        TestRsApplication.server = null;
        WelcomeActivity activity = start();
        waitFor(() -> activity.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
