/*
 * Video call screen that only supplies its layout and green status-bar color to BaseBarActivity;
 * initViews adds nothing to the base setup.
 */
package com.rallarix.robotrs20.activity;

import com.rallarix.robotrs20.y20cpro_edu.R;

/**
 * 视频打电话界面
 */
public class VeCallActivity extends BaseBarActivity {

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_vecall;
    }

    @Override
    public int getStatusBarColor() {
        return R.color.status_bar_green;
    }

}
