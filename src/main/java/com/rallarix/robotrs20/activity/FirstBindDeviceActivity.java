/*
 * Screen for picking, controlling and unbinding robots. A check box opens a popup that lists the
 * user's robots, fetched again through SDKHelper.getRobotsInfo each time it opens and sorted with
 * online robots first. Tapping a row asks RobotControlManager to control that robot, a long press
 * offers to unbind it, and the add button asks for camera permission before opening
 * MipcaCaptureActivity. The back arrow logs out after confirmation, while the Back key closes the
 * popup or asks before exiting the app. Request callbacks are kept in fields so onDestroy can
 * unregister them, and the popup's dismiss listener unticks the check box so the two stay in step.
 */
package com.rallarix.robotrs20.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.g;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.Robot;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robot.utils.SharePreUtil;
import com.rallarix.robotrs20.adapter.ItemViewHolder;
import com.rallarix.robotrs20.adapter.SimpleListAdapter;
import com.rallarix.robotrs20.device.RobotControlManager;
import com.rallarix.robotrs20.utils.ActivityNavigator;
import com.rallarix.robotrs20.view.ConfirmDialog;
import com.rallarix.robotrs20.view.UnbindDialog;
import com.rallarix.robotrs20.y20cpro_edu.R;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FirstBindDeviceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "FirstBindDeviceActivity";
    private ImageView addDeviceIv;
    private CheckBox myDeviceCheckBox;
    private ListView robotListView;
    private PopupWindow popupWindow;
    /**
     * The same list object backs robotAdapter and is refilled in place, so the adapter, the tap
     * handler and the long-press handler all index the same rows.
     */
    private List<Robot> robotList;
    private RobotListAdapter robotAdapter;
    private RequestCallback robotListCallback;
    private RequestCallback unbindCallback;
    private RequestCallback connectCallback;
    private RequestCallback logoutCallback;
    private UnbindDialog actionDialog;
    private ImageView backIv;


    private class RobotListAdapter extends SimpleListAdapter<Robot> {
        public RobotListAdapter(Context context, List<Robot> items, int layoutResId) {
            super(context, items, layoutResId);
        }

        @Override
        public void convert(ItemViewHolder holder, Robot item, int position) {
            holder.setText(R.id.robot_name_tv, item.getRname());
            // Online robots get blue text and the tx2 image; offline robots get dark gray text and
            // tx3.
            holder.setTextColor(R.id.robot_name_tv, ContextCompat.getColor(FirstBindDeviceActivity.this, item.isOnline() ? R.color.blue : R.color.dark_gray));
            holder.setImageResource(R.id.robot_iv, item.isOnline() ? R.drawable.tx2 : R.drawable.tx3);
        }
    }

    private void initPopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_list_layout, null);
        int windowWidth = getResources().getDisplayMetrics().widthPixels;
        // The popup is half the screen width and as tall as its content; onCheckedChanged uses
        // this width to centre it.
        popupWindow = new PopupWindow(contentView, windowWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        robotListView = contentView.findViewById(R.id.menu_list);
        // While robotList is empty the list shows the empty_view instead of rows.
        robotListView.setEmptyView(contentView.findViewById(R.id.empty_view));
        robotList = new ArrayList<>();
        robotAdapter = new RobotListAdapter(this, robotList, R.layout.pop_robot_item_layout);
        robotListView.setAdapter(robotAdapter);
        robotListView.setOnItemClickListener(this);
        robotListView.setOnItemLongClickListener(this);
        // An outside-touchable popup with a background drawable lets a touch outside close it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popupWindow.setContentView(contentView);
        // Unticks the check box whenever the popup closes, by any route, so the next tick opens it
        // again; the resulting unchecked callback only calls dismiss on a popup that is already
        // closed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                myDeviceCheckBox.setChecked(false);
            }
        });
    }

    /**
     * Confirming disconnects the robot socket and closes this screen; unlike the back arrow, it
     * leaves the saved login flag unchanged.
     */
    private void showExitDialog() {
        new ConfirmDialog(this, null, getString(R.string.sure_to_exit_app), getString(R.string.confirm), getString(R.string.cancel), 0, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onResult(int code, boolean confirmed) {
                if (confirmed) {
                    logoutCallback = RobotControlManager.getInstance().disconnectSocket(FirstBindDeviceActivity.this);
                    finish();
                }
            }
        }).show();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.actvity_first_bind;
    }

    @Override
    protected void initViews() {
        super.initViews();
        backIv = findView(R.id.back_iv);
        addDeviceIv = findView(R.id.add_device_iv);
        addDeviceIv.setOnClickListener(this);
        myDeviceCheckBox = findView(R.id.my_device_tv);
        myDeviceCheckBox.setOnCheckedChangeListener(this);
        // initPopupWindow creates robotList and robotAdapter, which initData's callback fills and
        // refreshes.
        initPopupWindow();
        backIv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // Each call replaces this field, so onDestroy unregisters only the most recent list
        // callback. A read still pending is dropped first, so an older answer can't arrive last
        // and overwrite a newer list.
        SDKHelper.getInstance().unregisterCallback(robotListCallback);
        robotListCallback = new RequestCallback<List<Robot>>() {
            @Override
            public void onResponse(List<Robot> response) {
                LogUtils.b("\u673a\u5668\u4eba\u5217\u8868==" + response);
                // The list is cleared and refilled rather than replaced, because the adapter holds
                // a reference to this exact object.
                robotList.clear();
                robotList.addAll(response);
                // Collections.sort is stable, so robots keep the server's order within the online
                // group and within the offline group.
                Collections.sort(robotList, new Comparator<Robot>() {
                    @Override
                    public int compare(Robot ro1, Robot ro2) {
                        if (ro1.isOnline() == ro2.isOnline()) {
                            return 0;
                        }
                        // Returns 1 when ro1 is offline and ro2 online, moving ro1 later; the
                        // remaining case (ro1 online, ro2 offline) returns -1. Example: [off A, on
                        // B, off C] sorts to [B, A, C].
                        if(ro1.isOnline() != ro2.isOnline() && !ro1.isOnline()){//在线的排在前面
                            return 1;
                        }
                        return  -1;
                    }
                });
                robotAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int code, String message) {

            }
        };
        SDKHelper.getInstance().getRobotsInfo(robotListCallback);
    }

    /**
     * 选中时刷新机器人列表并在按钮下方弹出列表，取消选中时关闭
     *
     * @param buttonView
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            // Each opening asks for a fresh list; until the answer comes, the popup shows the
            // previous contents.
            initData();
            int[] location = new int[2];
            //获取控件在屏幕上的位置
            buttonView.getLocationOnScreen(location);
            // Centres the popup under the box. Example: a box at x=100 with width 200 on a
            // 1080-pixel screen (popup 540 wide) gives 100 + 100 - 270 = -70.
            int xOffset = location[0] + buttonView.getWidth() / 2 - popupWindow.getWidth() / 2;//弹窗与控件水平居中
            // The popup's top edge sits at the bottom of the check box.
            int yOffset = location[1]+ buttonView.getHeight();//弹窗位于控件下方
            LogUtils.d(xOffset + "---" + yOffset);
            popupWindow.showAtLocation(buttonView, Gravity.NO_GRAVITY, xOffset,yOffset);
        } else {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_device_iv:
                //添加机器人前申请相机权限
                new RxPermissions(this).b(new String[]{Manifest.permission.CAMERA}).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (granted) {
                            ActivityNavigator.startActivityWithFinishFlag(FirstBindDeviceActivity.this, MipcaCaptureActivity.class, "no_finish");
                        } else {
                            g.a(R.string.no_camera_permission);
                        }
                    }
                });
                break;
            case R.id.back_iv:
                new ConfirmDialog(this, null, getString(R.string.sure_to_exit_login), getString(R.string.confirm), getString(R.string.cancel), 0, new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onResult(int code, boolean confirmed) {
                        if (confirmed) {
                            // The saved login flag is cleared before disconnecting and going to
                            // LoginActivity with the "finish" flag.
                            SharePreUtil.putBoolean(FirstBindDeviceActivity.this, "isLogin", false); //更改保存的登录状态
                            logoutCallback = RobotControlManager.getInstance().disconnectSocket(FirstBindDeviceActivity.this);
                            ActivityNavigator.startActivityWithFinishFlag(FirstBindDeviceActivity.this, LoginActivity.class,"finish");
                        }
                    }
                }).show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A popup still showing is closed so its window does not outlive the activity.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        SDKHelper.getInstance().unregisterCallback(robotListCallback);
        SDKHelper.getInstance().unregisterCallback(unbindCallback);
        SDKHelper.getInstance().unregisterCallback(connectCallback);
        SDKHelper.getInstance().unregisterCallback(logoutCallback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The robot's rid goes to controlRobot as a string, and the popup closes at once without
        // waiting for the result.
        connectCallback = RobotControlManager.getInstance().controlRobot(getApplication(), String.valueOf(robotList.get(position).getRid()), true);
        popupWindow.dismiss();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // The popup closes first so the unbind dialog is not shown beneath it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        actionDialog = new UnbindDialog(this, new UnbindDialog.OnUnbindListener() {
            @Override
            public void onUnbind() {
                // The robot is looked up at confirm time by the position captured at the long
                // press.
                unbindCallback = RobotControlManager.getInstance().unbindRobot(FirstBindDeviceActivity.this, robotList.get(position));
                actionDialog.dismiss();
            }
        });
        actionDialog.show();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed here: the first closes an open popup, and otherwise the exit
        // dialog appears instead of the default back action.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return true;
                } else {
                    showExitDialog();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reaching this existing screen is only logged; the robot list is not
        // reloaded.
        LogUtils.a(TAG, "onNewIntent");
    }
}
