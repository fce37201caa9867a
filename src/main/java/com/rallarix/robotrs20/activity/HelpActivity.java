/*
 * Shows the help layout under the personal-center status-bar colour, supplying only these two
 * resources to BaseBarActivity.
 */
package com.rallarix.robotrs20.activity;

import com.rallarix.robotrs20.y20cpro_edu.R;

public class HelpActivity extends BaseBarActivity {
    @Override
    public int getLayoutResId() {
        return R.layout.activity_help;
    }

    @Override
    public int getStatusBarColor() {
        return R.color.personal_center_status_bar_color;
    }
}
