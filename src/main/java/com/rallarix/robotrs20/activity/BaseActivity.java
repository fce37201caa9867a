/*
 * Base for screens that supply a layout id. onCreate sets the content view, then runs
 * keyboard-hiding setup, status bar setup, initViews and initData in that order, so subclasses can
 * find views in initViews and load data in initData. One ProgressDialog is created on first use
 * and reused; onDestroy dismisses it and drops the reference. EventBus registration is opt-in
 * through usesEventBus and is undone in onDestroy.
 */
package com.rallarix.robotrs20.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.gyf.barlibrary.d;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends SimpleBaseActivity {

    protected d immersionBar;
    private ProgressDialog progressDialog;
    protected Activity activity;

    /**
     * 获取布局资源ID
     *
     * @return ResId
     */
    public abstract int getLayoutResId();

    protected <T extends View> T findView(int resId) {
        return findViewById(resId);
    }

    /**
     * Both show methods reuse the same dialog and replace only its message.
     */
    public void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void showProgressDialogRes(int res) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getResources().getString(res));
        progressDialog.show();
    }

    protected void initViews() {

    }

    protected void initData() {

    }

    public void initStatusBar() {
        immersionBar = d.a(this);
        immersionBar.a(false).a();
    }

    protected boolean usesEventBus() {
        return false;
    }

    /**
     * hide keeps the dialog for reuse; it is dismissed only in onDestroy.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.hide();
        }
    }

    /**
     * Subclasses return the ids of views whose click should close the soft keyboard; null or an
     * empty array means none.
     */
    protected int[] getKeyboardHideViewIds() {
        return null;
    }

    /**
     * Runs after setContentView so the ids resolve, and ids with no view are skipped. initViews
     * runs later, so a click listener set there on the same view replaces this one.
     */
    private void setupKeyboardHiding() {
        int[] ids = getKeyboardHideViewIds();
        if (ids == null || ids.length == 0) {
            return;
        }
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm == null) {
                            return;
                        }
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(getLayoutResId());
        setupKeyboardHiding();
        initStatusBar();
        initViews();
        initData();
        // usesEventBus must return the same value here and in onDestroy, so every registration is
        // paired with an unregistration.
        if (usesEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (usesEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        if (immersionBar != null) {
            immersionBar.b();
        }
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
