/*
 * Shows activity_network_connect inside the common bar and does nothing more; it reads no extras
 * and returns no result.
 */
package com.rallarix.robotrs20.activity;

import com.rallarix.robotrs20.y20cpro_edu.R;

/**
 * The network step ConnectBindActivity opens (another version's robot Wi-Fi set-up); in this
 * version only its screen.
 */
public class NetWorkConnectActivity extends BaseBarActivity {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_network_connect;
    }
}
