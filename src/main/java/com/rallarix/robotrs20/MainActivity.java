/*
 * Hosts the main tab screen. Each radio button's numeric tag selects a fragment, which is created
 * once, added under a "fragment_" tag and afterwards only hidden or shown. While the activity
 * lives, it forwards robot info and countdown broadcasts to the device fragment. It also listens
 * for socket loss through SDKHelper, which clears the saved robot id and returns to the bind
 * screen. Leaving goes through a confirmation dialog that stops robot control before finishing,
 * and onDestroy releases the receiver, the listener and the callback that the stop returned.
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
import com.rallarix.robotrs20.fragment.ControlFragment;
import com.rallarix.robotrs20.fragment.DeviceFragment;
import com.rallarix.robotrs20.fragment.SettingFragment;
import com.rallarix.robotrs20.utils.ActivityStack;
import com.rallarix.robotrs20.utils.ValidateUtils;
import com.blankj.utilcode.util.g;
import com.rallarix.robotrs20.view.ConfirmDialog;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup tabGroup;
    private RobotBroadcastReceiver robotReceiver;
    private RequestCallback registeredCallback;
    /**
     * Registered in initViews and removed in onDestroy. On disconnect it deletes the stored
     * robot_id, so the bind screen starts without a saved device, then hands off to
     * FirstBindDeviceActivity.
     */
    private SDKHelper.SocketDisconnectListener socketDisconnectListener =
            new SDKHelper.SocketDisconnectListener() {

                @Override
                public void onSocketDisconnect() {
                    g.a(getString(R.string.network_fail));
                    SharePreUtil.deleShare(MainActivity.this, "robot_id");
                    ActivityStack.startActivityAndFinishOthers(FirstBindDeviceActivity.class);
                }
            };

    @Override
    public int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        // Records whether SocketService is running as Bugly user data, so crash reports show the
        // service state.
        boolean serviceRunning = ValidateUtils.isServiceRunning(this, SocketService.class.getName());
        c.a("serviceRunning :" + serviceRunning);
        if (!serviceRunning) {
            CrashReport.putUserData(this, "serviceRunning", "false");
        } else {
            CrashReport.putUserData(this, "serviceRunning", "true");
        }

        tabGroup = (RadioGroup) findView(R.id.tab_group);
        // The listener must be set before the click below, because that click is what routes the
        // first tab through onCheckedChanged to showFragment.
        tabGroup.setOnCheckedChangeListener(this);
        tabGroup.getChildAt(0).performClick();
        registerRobotReceiver();
        SDKHelper.getInstance().registerSocketDisconnectListener(socketDisconnectListener);

    }


    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // The button's tag must be a numeric string, or parseInt throws. For example, a tag of "2"
        // shows ControlFragment under "fragment_2".
        showFragment(Integer.parseInt(((RadioButton) tabGroup.findViewById(checkedId)).getTag().toString()));
    }

    /**
     * Index of the tab on screen, or -1 until the first fragment is shown.
     */
    int currentFragmentIndex = -1;

    private void showFragment(int position) {
        c.a("showFragment:" + position);
        // Reselecting the current tab does nothing, so no duplicate transaction is built.
        if (currentFragmentIndex != position) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Hiding instead of removing keeps the previous fragment and its state alive for a
            // later switch back.
            if (currentFragmentIndex != -1) {
                Fragment fragment = fragmentManager.findFragmentByTag(getFragmentTag(currentFragmentIndex));
                if (fragment != null) {
                    transaction.hide(fragment);
                }
            }

            String tag = getFragmentTag(position);
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            // A fragment is created only the first time its tab is picked; later picks find it by
            // tag and just show it.
            if (fragment == null) {
                switch (position) {
                    case 0:
                        fragment = new DeviceFragment();
                        break;

                    case 1:
                        fragment = FragmentFactory.create();
                        break;
                    case 2:
                        fragment = new ControlFragment();
                        break;
                    case 4:
                        fragment = new SettingFragment();
                        break;
                }
                transaction.add(R.id.main_fragment_container, fragment, tag);
            } else {
                transaction.show(fragment);
            }
            // commit is asynchronous, so the fragment is attached on a later pass of the main
            // thread, not by the time this method returns.
            transaction.commit();
            currentFragmentIndex = position;
        }

    }

    private String getFragmentTag(int position) {
        return "fragment_" + position;
    }

    private void registerRobotReceiver() {
        robotReceiver = new RobotBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // Plain action strings with no package prefix; senders must broadcast exactly these names
        // for the receiver to fire.
        filter.addAction("ROBOT_INFO_CHANGE_ACTION");
        filter.addAction("ROBOT_COUNT_DOWN_ACTION");

        registerReceiver(robotReceiver, filter);
    }

    private class RobotBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Looked up on each broadcast by the same tag used when tab 0 was added, so it
            // reflects the current fragment instance.
            DeviceFragment deviceFragment = (DeviceFragment) getSupportFragmentManager().findFragmentByTag(getFragmentTag(0));
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                switch (action) {
                    case "ROBOT_INFO_CHANGE_ACTION":
                        // The robot arrives as a Serializable extra under "robot", and the
                        // countdown below arrives as a Parcelable under "countDownEntity".
                        Robot robot = (Robot) intent.getSerializableExtra("robot");
                        deviceFragment.updateRobotInfo(robot);
                        break;
                    case "ROBOT_COUNT_DOWN_ACTION":
                        CountDownEntity countDownEntity = intent.getParcelableExtra("countDownEntity");
                        deviceFragment.onCountDownUpdate(countDownEntity);
                        break;
                }

            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what initViews registered; registeredCallback is assigned only when the exit
        // dialog was confirmed.
        unregisterReceiver(robotReceiver);
        SDKHelper.getInstance().removeSocketDisconnectListener(socketDisconnectListener);
        SDKHelper.getInstance().unregisterCallback(registeredCallback);
        c.a("onDestroy");
    }

    //监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of the back key opens the dialog. Returning true consumes it, so the
        // default back handling does not finish the activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                new ConfirmDialog(this, null, getString(R.string.sure_to_exit_app), getString(R.string.confirm), getString(R.string.cancel), 0, new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onResult(int requestCode, boolean isConfirmed) {
                        if (isConfirmed) {
                            // Keeps the callback returned by stopping control so that onDestroy
                            // can unregister it from SDKHelper.
                            registeredCallback = RobotControlManager.getInstance().stopControl(MainActivity.this, true);
                            finish();
                        }
                    }
                }).show();
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
