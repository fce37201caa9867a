/*
 * Hosts the main tabs and passes robot events to them. Each tab button carries an integer tag,
 * which onCheckedChanged parses and hands to showFragment. showFragment hides the visible fragment
 * and then shows or creates the one tagged "fragment_<n>", so hidden tabs keep their state. A
 * receiver forwards robot-info and countdown broadcasts to the tab-0 fragment, and a socket
 * disconnect listener clears the saved robot id and returns to device binding. onDestroy removes
 * what initViews registered.
 */
package com.rallarix.robotrs20;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.blankj.utilcode.util.c;
import com.tencent.bugly.crashreport.CrashReport;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.CountDownEntity;
import com.rallarix.robot.entity.Robot;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robot.net.SocketService;
import com.rallarix.robot.utils.SharePreUtil;
import com.rallarix.robotrs20.activity.BaseActivity;
import com.rallarix.robotrs20.activity.FirstBindDeviceActivity;
import com.rallarix.robotrs20.device.RobotControlManager;
import com.rallarix.robotrs20.factory.FragmentFactory;
import com.rallarix.robotrs20.fragment.ControlEduFragment;
import com.rallarix.robotrs20.fragment.DeviceFragment;
import com.rallarix.robotrs20.fragment.SettingFragment;
import com.rallarix.robotrs20.utils.ActivityStack;
import com.rallarix.robotrs20.utils.ValidateUtils;
import com.blankj.utilcode.util.g;
import com.rallarix.robotrs20.view.ConfirmDialog;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class MainActivityEdu extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private RobotStateReceiver stateReceiver;
    /**
     * Set only when the user confirms exit from the back-key dialog; onDestroy passes it to
     * unregisterCallback whether or not it was ever set.
     */
    private RequestCallback logoutCallback;

    private RadioGroup tabGroup;
    // 与机器人失去连接监听
    private SDKHelper.SocketDisconnectListener socketDisconnectListener = new SDKHelper.SocketDisconnectListener() {
        @Override
        public void onSocketDisconnect() {
            g.a(getString(R.string.network_fail));
            // Deletes the stored "robot_id" entry first, then opens FirstBindDeviceActivity
            // through a helper whose name says it finishes the other activities.
            SharePreUtil.deleShare(MainActivityEdu.this, "robot_id");
            ActivityStack.startActivityAndFinishOthers(FirstBindDeviceActivity.class);
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        // Stores whether SocketService is running as crash-report user data, so each report
        // carries "true" or "false" under "serviceRunning".
        boolean serviceRunning = ValidateUtils.isServiceRunning(this, SocketService.class.getName());
        c.a("serviceRunning :" + serviceRunning);
        if (!serviceRunning) {
            CrashReport.putUserData(this, "serviceRunning", "false");
        } else {
            CrashReport.putUserData(this, "serviceRunning", "true");
        }
        tabGroup = (RadioGroup) findView(R.id.tab_group);
        tabGroup.setOnCheckedChangeListener(this);
        // The listener is set first so this simulated click fires onCheckedChanged and shows the
        // first tab; child 0 must be a RadioButton with a numeric tag.
        tabGroup.getChildAt(0).performClick();
        registerReceivers();
        SDKHelper.getInstance().registerSocketDisconnectListener(socketDisconnectListener);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * -1 means no tab has been shown yet, so showFragment has nothing to hide on the first switch.
     */
    int currentTab = -1;

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // The tag must be integer text, e.g. "2" selects tab 2; any other tag makes parseInt throw
        // NumberFormatException.
        int tag = Integer.parseInt(((RadioButton) tabGroup.findViewById(checkedId)).getTag()
                .toString());
        showFragment(tag);
    }

    private void showFragment(int tab) {
        if (currentTab == tab) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // The old fragment is hidden, not removed, so its views and state survive until its tab is
        // picked again.
        if (currentTab != -1) {
            Fragment oldFragment = fragmentManager
                    .findFragmentByTag(fragmentTag(currentTab));
            if (oldFragment != null) {
                fragmentTransaction.hide(oldFragment);
            }
        }
        String newFragmentTag = fragmentTag(tab);
        Fragment newFragment = fragmentManager
                .findFragmentByTag(newFragmentTag);
        // A fragment is created only on the first visit to its tab; tab 1 gets whatever
        // FragmentFactory.create returns. Example: the first move from tab 0 to tab 2 hides
        // "fragment_0" and adds a ControlEduFragment as "fragment_2"; going back hides
        // "fragment_2" and shows "fragment_0".
        if (newFragment == null) {
            switch (tab) {
                case 0:
                    newFragment = new DeviceFragment();
                    break;
                case 1:
                    newFragment = FragmentFactory.create();
                    break;
                case 2:
                    newFragment = new ControlEduFragment();
                    break;
                case 4:
                    newFragment = new SettingFragment();
                    break;
                default:
                    break;
            }
            fragmentTransaction.add(R.id.main_fragment_container, newFragment,
                    newFragmentTag);
        } else {
            fragmentTransaction.show(newFragment);
        }
        fragmentTransaction.commit();
        currentTab = tab;
    }

    private String fragmentTag(int position) {
        return "fragment_" + position;
    }

    /**
     * Finds the tab-0 fragment by its "fragment_0" tag on every broadcast instead of holding a
     * reference. A null action or any other action is ignored.
     */
    private class RobotStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DeviceFragment deviceFragment = (DeviceFragment) getSupportFragmentManager()
                    .findFragmentByTag(fragmentTag(0));
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "ROBOT_INFO_CHANGE_ACTION":
                        deviceFragment.updateRobotInfo((Robot) intent.getSerializableExtra("robot"));
                        break;
                    case "ROBOT_COUNT_DOWN_ACTION":
                        deviceFragment.onCountDownUpdate((CountDownEntity) intent.getParcelableExtra("countDownEntity"));
                        break;
                }
            }
        }
    }

    private void registerReceivers() {
        stateReceiver = new RobotStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ROBOT_INFO_CHANGE_ACTION");
        intentFilter.addAction("ROBOT_COUNT_DOWN_ACTION");
        registerReceiver(stateReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the receiver and listener registrations made in initViews, and also unregisters
        // the stop-control callback left by a confirmed exit.
        unregisterReceiver(stateReceiver);
        SDKHelper.getInstance().removeSocketDisconnectListener(socketDisconnectListener);
        SDKHelper.getInstance().unregisterCallback(logoutCallback);
        c.a("主界面退出");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back press. The activity finishes only on confirm, after
            // stopControl has run and its callback is kept for onDestroy; cancel leaves it open.
            new ConfirmDialog(this, null, getString(R.string.sure_to_exit_app), getString(R.string.confirm), getString(R.string.cancel), 0, new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onResult(int id, boolean confirm) {
                    if (confirm) {
                        logoutCallback = RobotControlManager.getInstance().stopControl(MainActivityEdu.this, true);
                        finish();
                    }
                }
            }).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
