/*
 * On the bind button it reads the id and serial, refuses the tap if either is empty after
 * trimming, and otherwise passes both to RobotControlManager.bindRobot. The callback that
 * bindRobot returns is kept so that onDestroy can hand it to SDKHelper.unregisterCallback.
 */
package com.rallarix.robotrs20.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.device.RobotControlManager;
import com.rallarix.robotrs20.y20cpro_edu.R;

/**
 * Binds a robot from its id and serial typed by hand, the two parts of the "<id>-<serial>" text
 * that MipcaCaptureActivity reads from the QR code.
 */
public class AddDeviceActivity extends BaseBarActivity implements View.OnClickListener {
    private EditText robotIdEdt;
    private EditText serialEdt;
    private RequestCallback requestCallback;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_add_device;
    }

    @Override
    protected void initViews() {
        super.initViews();
        robotIdEdt = findView(R.id.robot_id_edt);
        serialEdt = findView(R.id.robot_serial_edt);
        findView(R.id.bind_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bind_btn) {
            // Trimming makes a field of spaces count as empty: "  " becomes "" and the tap stops
            // at the toast.
            String robotId = robotIdEdt.getText().toString().trim();
            String serial = serialEdt.getText().toString().trim();
            // Both parts are required; nothing is sent unless each has at least one non-space
            // character.
            if (TextUtils.isEmpty(robotId) || TextUtils.isEmpty(serial)) {
                Toast.makeText(this, R.string.screen_input_id_serial, Toast.LENGTH_SHORT).show();
                return;
            }
            // Kept so onDestroy can unregister it.
            requestCallback = RobotControlManager.getInstance().bindRobot(getApplication(), robotId, serial);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // requestCallback is still null here when bind was never tapped, or when every tap was
        // refused.
        SDKHelper.getInstance().unregisterCallback(requestCallback);
    }
}
