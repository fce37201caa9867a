/*
 * Offers two choices through ActivityNavigator.startActivityWithFinishFlag: connect_btn opens
 * NetWorkConnectActivity with the "no_finish" flag, and bind_btn opens MipcaCaptureActivity with
 * the "finish" flag.
 */
package com.rallarix.robotrs20.activity;

import android.view.View;
import android.widget.Button;

import com.rallarix.robotrs20.utils.ActivityNavigator;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class ConnectBindActivity extends BaseBarActivity implements View.OnClickListener {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_connect_bind_layout;
    }

    @Override
    protected void initViews() {
        super.initViews();
        Button connectBtn = findView(R.id.connect_btn);
        Button bindBtn = findView(R.id.bind_btn);
        connectBtn.setOnClickListener(this);
        bindBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view fall through the switch with no effect.
        switch (v.getId()) {
            case R.id.connect_btn:
                ActivityNavigator.startActivityWithFinishFlag(this, NetWorkConnectActivity.class, "no_finish");
                break;
            case R.id.bind_btn:
                ActivityNavigator.startActivityWithFinishFlag(this, MipcaCaptureActivity.class, "finish");
                break;
        }
    }
}
