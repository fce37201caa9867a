/*
 * Shows the current robot's nickname and id and offers renaming and unbinding. Renaming opens
 * ChangerRobotNickNameActivity with request code 26, and a result of 25 carrying a nickName writes
 * that name to the robot entry and the label. Unbinding asks for confirmation, then stops control
 * and unbinds through RobotControlManager. Both returned callbacks are kept so onDestroy can
 * unregister them.
 */
package com.rallarix.robotrs20.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.Robot;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.device.RobotControlManager;
import com.rallarix.robotrs20.utils.ActivityNavigator;
import com.rallarix.robotrs20.view.ConfirmDialog;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class DeviceInfoActivity extends BaseBarActivity implements View.OnClickListener {
    private TextView nickNameTv;
    private TextView modifyNickNameTv; // 修改机器人昵称
    private TextView deviceIdTv;
    private TextView unbindBtn;
    /**
     * Read once in initViews and passed as is to unbindRobot; it is null when no robot was
     * current, in which case the labels stay unfilled.
     */
    private Robot robot;

    private RequestCallback unbindCallback;
    private RequestCallback refreshCallback;

    @Override
    public int getStatusBarColor() {
        return R.color.personal_center_status_bar_color;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_device_msg;
    }

    @Override
    protected void initViews() {
        super.initViews();
        appBar.setBgColor(ContextCompat.getColor(this, android.R.color.transparent));
        nickNameTv = findView(R.id.device_nick_name_tv);
        modifyNickNameTv = findView(R.id.modify_device_nick_name_tv);
        deviceIdTv = findView(R.id.device_id_tv);
        unbindBtn = findView(R.id.unbind_robot_btn);
        modifyNickNameTv.setOnClickListener(this);
        unbindBtn.setOnClickListener(this);

        robot = RobotControlManager.getInstance().getRobot();
        if (robot != null) {
            nickNameTv.setText(robot.getRname());
            deviceIdTv.setText(robot.getId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the rename screen's success path sets 25, and it always adds the nickName extra. An
        // empty name leaves both the robot entry and the label unchanged.
        if (requestCode == 26
                && resultCode == 25) {
            String nickName = data.getStringExtra("nickName");
            if (TextUtils.isEmpty(nickName)) {
                return;
            }
            RobotControlManager.getInstance().getRobot().setRname(nickName);
            nickNameTv.setText(nickName);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.modify_device_nick_name_tv:
                // 跳转到机器人昵称修改界面
                ActivityNavigator.startActivityForResult(this, ChangerRobotNickNameActivity.class, 26);
                break;
            case R.id.unbind_robot_btn:
                // 解绑
                new ConfirmDialog(this,
                        null,
                        getString(R.string.sure_to_unbind),
                        getString(R.string.confirm),
                        getString(R.string.cancel),
                        0, new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onResult(int requestCode, boolean result) {
                        // Only a confirmed answer goes on to unbind; cancelling does nothing.
                        if (result) {
                            unbindRobot();
                        }
                    }
                }
                ).show();
                break;
        }
    }

    private void unbindRobot() {
        // Control is stopped with false here, where the password screen passes true. Only then is
        // the unbind request made for the robot read in initViews.
        refreshCallback = RobotControlManager.getInstance().stopControl(this, false);
        unbindCallback = RobotControlManager.getInstance().unbindRobot(this, robot);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Either field is still null if the user never confirmed an unbind.
        SDKHelper.getInstance().unregisterCallback(unbindCallback);
        SDKHelper.getInstance().unregisterCallback(refreshCallback);
    }
}
