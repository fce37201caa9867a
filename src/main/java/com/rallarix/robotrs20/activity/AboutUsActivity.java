/*
 * Fills the about screen once in initViews: the label from the application info, and the version
 * name from the package manager formatted into screen_about_version.
 */
package com.rallarix.robotrs20.activity;

import android.content.pm.PackageManager;
import android.widget.TextView;

import com.rallarix.robotrs20.y20cpro_edu.R;

/**
 * Shows the app's name and version as the package manager reports them.
 */
public class AboutUsActivity extends BaseBarActivity {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_about_us;
    }

    @Override
    public int getStatusBarColor() {
        return R.color.personal_center_status_bar_color;
    }

    @Override
    protected void initViews() {
        super.initViews();
        TextView appNameTv = findView(R.id.app_name_tv);
        TextView versionTv = findView(R.id.app_version_tv);

        PackageManager packageManager = getPackageManager();
        // The label comes from the installed package, not from a string in this screen.
        appNameTv.setText(packageManager.getApplicationLabel(getApplicationInfo()));
        try {
            // Flags 0 asks only for basic package info. The app's own package name is always
            // installed, so the catch is not expected to run; if it did, the version line would
            // keep its layout text.
            String versionName = packageManager.getPackageInfo(getPackageName(), 0).versionName;
            versionTv.setText(getString(R.string.screen_about_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
