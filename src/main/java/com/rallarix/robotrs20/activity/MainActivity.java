/*
 * Hosts the main screen: a radio-button tab bar whose checked button's tag selects one of several
 * fragments in a shared container, each created once and afterwards only hidden or shown. It also
 * listens for robot-info and countdown broadcasts and forwards them to the fragment stored under
 * tab 0's tag. When the SDK reports a socket disconnect, it returns the user to the bind screen.
 * The receiver and disconnect listener are registered in initViews and released in onDestroy,
 * together with the callback returned when a confirmed back press stops control.
 */
package com.rallarix.robotrs20.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.g;
import com.tencent.bugly.crashreport.CrashReport;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.CountDownEntity;
import com.rallarix.robot.entity.Robot;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robot.net.SocketService;
import com.rallarix.robot.utils.SharePreUtil;
import com.rallarix.robotrs20.content.ContentFragment;
import com.rallarix.robotrs20.content.ContentFragmentEdu;
import com.rallarix.robotrs20.device.RobotControlManager;
import com.rallarix.robotrs20.fragment.ContentFragmentBeiZhi;
import com.rallarix.robotrs20.fragment.ControlFragment;
import com.rallarix.robotrs20.fragment.DeviceFragment;
import com.rallarix.robotrs20.fragment.SettingFragment;
import com.rallarix.robotrs20.utils.ActivityStack;
import com.rallarix.robotrs20.utils.AppConfig;
import com.rallarix.robotrs20.utils.ValidateUtils;
import com.rallarix.robotrs20.view.ConfirmDialog;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Created and registered in initViews and unregistered in onDestroy, so it lives exactly as
     * long as the activity.
     */
    private RobotInfoReceiver infoReceiver;
    private RadioGroup tabGroup;
    /**
     * Stays null unless the user confirms exit. onDestroy hands whatever it holds to
     * unregisterCallback.
     */
    private RequestCallback requestCallback;
    /**
     * Clears the stored "robot_id" preference before moving to the bind screen and finishing every
     * other activity, so the user must bind a robot again.
     */
    private SDKHelper.SocketDisconnectListener socketDisconnectListener = new SDKHelper.SocketDisconnectListener() {
        @Override
        public void onSocketDisconnect() {
            g.a(getString(R.string.network_fail));
            SharePreUtil.deleShare(MainActivity.this, "robot_id");
            ActivityStack.startActivityAndFinishOthers(FirstBindDeviceActivity.class);
        }
    };
    /**
     * Index of the tab currently shown, or -1 before the first one. showFragment uses it to hide
     * the previous fragment and to ignore a reselect of the same tab.
     */
    int currentTab = -1;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        boolean serviceRunning = ValidateUtils.isServiceRunning(this, SocketService.class.getName());
        LogUtils.a("serviceRunning :" + serviceRunning);
        // Stores the service state as the string "true" or "false" under "serviceRunning" in the
        // crash-report user data.
        CrashReport.putUserData(this, "serviceRunning", serviceRunning ? "true" : "false");
        if (AppConfig.productBeizhi.equals("y20cpro_edu")) {
            findView(R.id.content_tab).setVisibility(View.GONE);
        }
        tabGroup = (RadioGroup) findView(R.id.tab_group);
        tabGroup.setOnCheckedChangeListener(this);
        // The click fires onCheckedChanged, which shows the fragment for that button's tag. It
        // only works because the listener is attached on the line before.
        tabGroup.getChildAt(0).performClick();
        registerRobotInfoReceiver();

        // Removed again in onDestroy so the activity is not kept after it is gone.
        SDKHelper.getInstance().registerSocketDisconnectListener(socketDisconnectListener);
    }

    /**
     * Example: from tab 0, selecting tab 2 hides "fragment_0" and adds a new ControlFragment as
     * "fragment_2". Returning to tab 0 finds the existing fragment by tag and just shows it, so
     * its state is kept.
     */
    private void showFragment(int index) {
        LogUtils.a("showFragment:" + index);
        if (currentTab == index) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Nothing is shown yet while currentTab is -1, so there is nothing to hide.
        if (currentTab != -1) {
            Fragment fragment = manager.findFragmentByTag(getFragmentTag(currentTab));
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        String tag = getFragmentTag(index);
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            switch (index) {
                case 0:
                    fragment = new DeviceFragment();
                    break;
                case 1:
                    if (AppConfig.productBeizhi.equals("y20cpro_edu")) {
                        fragment = new ContentFragmentBeiZhi();
                    } else if (AppConfig.productY20cproEdu.equals("y20cpro_edu")) {
                        fragment = new ContentFragmentEdu();
                    } else {
                        fragment = new ContentFragment();
                    }
                    break;
                case 2:
                    fragment = new ControlFragment();
                    break;
                case 4:
                    fragment = new SettingFragment();
                    break;
                default:
                    break;
            }
            // The tag is what lets later calls find this instance instead of creating another.
            transaction.add(R.id.main_fragment_container, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
        // Recorded only after the commit, so the next call hides this fragment.
        currentTab = index;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Each tab button's tag must be an integer string, or parseInt throws
        // NumberFormatException. For example, a tag of "4" gives index 4, which leads to
        // SettingFragment.
        int index = Integer.parseInt(((RadioButton) tabGroup.findViewById(checkedId)).getTag().toString());
        showFragment(index);
    }

    /**
     * For example, index 2 gives "fragment_2". The same tag is used both to add and to look up a
     * fragment.
     */
    private String getFragmentTag(int index) {
        return "fragment_" + index;
    }

    private void registerRobotInfoReceiver() {
        infoReceiver = new RobotInfoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ROBOT_INFO_CHANGE_ACTION");
        filter.addAction("ROBOT_COUNT_DOWN_ACTION");
        registerReceiver(infoReceiver, filter);
    }

    private class RobotInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            FragmentManager manager = getSupportFragmentManager();
            // The cast relies on tag 0 holding a DeviceFragment, which is the only type
            // showFragment creates for index 0.
            DeviceFragment fragment = (DeviceFragment) manager.findFragmentByTag(getFragmentTag(0));

            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "ROBOT_INFO_CHANGE_ACTION":
                        Robot robot = (Robot) intent.getSerializableExtra("robot");
                        fragment.updateRobotInfo(robot);
                        break;
                    case "ROBOT_COUNT_DOWN_ACTION":
                        CountDownEntity countDownEntity = intent.getParcelableExtra("countDownEntity");
                        fragment.onCountDownUpdate(countDownEntity);
                        break;
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in registerRobotInfoReceiver.
        unregisterReceiver(infoReceiver);
        SDKHelper.getInstance().removeSocketDisconnectListener(socketDisconnectListener);
        SDKHelper.getInstance().unregisterCallback(requestCallback);
        LogUtils.a("onDestroy");
    }

    /**
     * 返回按钮被点击
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press, so the activity only finishes once the dialog is
        // confirmed.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            new ConfirmDialog(this, null, getString(R.string.sure_to_exit_app), getString(R.string.confirm), getString(R.string.cancel), 0,
                    new ConfirmDialog.ConfirmCallback() {
                        @Override
                        public void onResult(int which, boolean confirmed) {
                            if (confirmed) {
                                // The returned callback is kept so onDestroy can unregister it
                                // after finish() runs.
                                requestCallback = RobotControlManager.getInstance().stopControl(MainActivity.this, true);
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
