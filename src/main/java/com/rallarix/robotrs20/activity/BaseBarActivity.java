/*
 * Adds a CustomAppBar with id app_bar to BaseActivity. Its back click calls onBackPressed, while
 * more and menu clicks do nothing until a subclass overrides them. initStatusBar passes
 * getStatusBarColor and the app bar id to immersionBar, so a subclass changes the color by
 * overriding that one method.
 */
package com.rallarix.robotrs20.activity;

import android.view.View;

import com.gyf.barlibrary.d;
import com.rallarix.robotrs20.view.CustomAppBar;
import com.rallarix.robotrs20.y20cpro_edu.R;

public abstract class BaseBarActivity extends BaseActivity implements CustomAppBar.OnBackClickListener, CustomAppBar.OnMenuClickListener, CustomAppBar.OnMoreClickListener {

    protected CustomAppBar appBar;

    public int getStatusBarColor() {
        return R.color.status_bar_blue;
    }

    /**
     * Subclasses that override this must call super, or appBar stays null and no click reaches
     * them.
     */
    @Override
    protected void initViews() {
        appBar = findView(R.id.app_bar);
        appBar.setOnBackClickListener(this);
        appBar.setOnMoreClickListener(this);
        appBar.setOnMenuClickListener(this);
    }

    @Override
    public void initStatusBar() {
        immersionBar = d.a(this);
        immersionBar.a(false)
                .a(getStatusBarColor())
                .c(R.id.app_bar)
                .a();
    }

    @Override
    public void onMoreClick(View v) {

    }

    @Override
    public void onMenuClick(View v) {

    }

    @Override
    public void onBackClick(View v) {
        onBackPressed();
    }
}
