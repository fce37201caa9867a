/*
 * Screen for changing the phone number that only supplies its layout to BaseBarActivity.
 */
package com.rallarix.robotrs20.activity;

import com.rallarix.robotrs20.y20cpro_edu.R;

public class ChangeTelNumActivity extends BaseBarActivity {
    @Override
    public int getLayoutResId() {
        return R.layout.activity_change_tel_num;
    }
}
