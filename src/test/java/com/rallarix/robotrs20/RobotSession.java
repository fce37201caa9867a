package com.rallarix.robotrs20;

import static com.rallarix.robotrs20.Ui.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;

import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robot.utils.SharePreUtil;
import com.rallarix.robotrs20.activity.LoginActivity;
import com.rallarix.robotrs20.device.RobotControlManager;
import com.rallarix.robotrs20.service.RobotStateService;
import com.rallarix.robotrs20.utils.ActivityStack;
import com.rallarix.robotrs20.y20cpro_edu.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/**
 * Test helper: a new account logs in on the login screen, its robot is bound and taken under
 * control as the robot picker does, and RobotStateService (which Robolectric does not create on
 * startService) relays the robot's pushes.
 */
public final class RobotSession {
    public final String robotId;
    public final long uid;
    public final long rid;
    private final ServiceController<RobotStateService> service;

    public RobotSession(Application app) throws Exception {
        Locale.setDefault(Locale.CHINA);
        ActivityStack.activities.clear();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String phone = String.format("137%08d", System.nanoTime() % 100000000L);
        robotId = "R" + phone;
        uid = TestRsApplication.server.registerAccount(phone, "secret", "Pat");
        rid = TestRsApplication.server.bindRobot(uid, robotId, "SN" + phone);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.tel_num_et)).setText(phone);
        ((EditText) login.findViewById(R.id.pwd_et)).setText("secret");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> !SharePreUtil.getString(app, "session", "").isEmpty() && shadowOf(app).getNextStartedActivity() != null);
        RobotControlManager.getInstance().controlRobot(app, String.valueOf(rid), true, new RequestCallback() {
            @Override
            public void onFail(int code, String msg) {
            }

            @Override
            public void onResponse(Object o) {
            }
        });
        waitFor(() -> !SharePreUtil.getString(app, "robot_id", "").isEmpty());
        service = Robolectric.buildService(RobotStateService.class).create().startCommand(0, 1);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the login and control flow opened
        }
    }

    public void close() {
        service.destroy();
    }

    /** Taps row i of the list dialog shown last. */
    public static void choose(int i) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lvItemDialog);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }
}
