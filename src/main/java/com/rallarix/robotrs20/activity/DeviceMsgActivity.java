/*
 * Device message screen that only supplies the activity_device_msg layout, the same one
 * DeviceInfoActivity uses.
 */
package com.rallarix.robotrs20.activity;

import com.rallarix.robotrs20.y20cpro_edu.R;

public class DeviceMsgActivity extends BaseBarActivity {
    @Override
    public int getLayoutResId() {
        return R.layout.activity_device_msg;
    }
}
