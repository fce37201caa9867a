/*
 * Edits the current robot's nickname and sends it to the server. The field is prefilled from
 * RobotControlManager's robot. The app bar's more button validates the text, shows a loading
 * indicator and calls updateRobotName. On success the new name goes back to the caller with result
 * code 25 and the screen closes; on failure the loading is dismissed and a toast is shown.
 */
package com.rallarix.robotrs20.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.Robot;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.device.RobotControlManager;
import com.rallarix.robotrs20.utils.LoadingUtils;
import com.rallarix.robotrs20.utils.ValidateUtils;
import com.rallarix.robotrs20.view.CustomAppBar;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class ChangerRobotNickNameActivity extends BaseBarActivity {
    private EditText nickNameEdt;

    private RequestCallback modifyNameCallback;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_robot_nick_name_layout;
    }

    @Override
    protected void initViews() {
        super.initViews();
        nickNameEdt = findView(R.id.nick_name_edt);
        Robot currentRobot = RobotControlManager.getInstance().getRobot();
        // With no current robot there is nothing to rename, so the screen closes before the click
        // listener is attached.
        if (currentRobot == null) {
            finish();
            return;
        }
        nickNameEdt.setText(currentRobot.getRname());

        int length = nickNameEdt.getText().toString().length();

        // Places the cursor after the prefilled name; an empty field gives position 0.
        length = TextUtils.isEmpty(nickNameEdt.getText().toString()) ? 0 : length;
        nickNameEdt.setSelection(length);
        appBar.setOnMoreClickListener(new CustomAppBar.OnMoreClickListener() {
            @Override
            public void onMoreClick(View v) {
                String nickName = nickNameEdt.getText().toString().trim();
                // Text that is empty after trimming is rejected before the isValidName9 format
                // check, and only text passing both reaches the request.
                if (TextUtils.isEmpty(nickName)) {
                    ToastUtils.a(getString(R.string.nickname_cant_null));
                } else if (!ValidateUtils.isValidName9(nickName)) {
                    ToastUtils.a(getString(R.string.input_correct_format_name));
                } else {
                    LoadingUtils.showLoading(ChangerRobotNickNameActivity.this);
                    modifyRobotName(nickName);
                }
            }
        });
    }

    /**
     * 修改机器人名称
     *
     * @param nickName
     */
    private void modifyRobotName(final String nickName) {
        // The loading indicator shown by the click handler is dismissed here too, since no
        // callback will run to close it.
        if (!ValidateUtils.isNetworkAvailable(this)) {
            LoadingUtils.dismiss(this);
            ToastUtils.a(getString(R.string.network_fail));
            return;
        }
        modifyNameCallback = new RequestCallback() {
            @Override
            public void onResponse(Object result) {
                LogUtils.a("成功" + result);
                Intent intent = new Intent();
                intent.putExtra("nickName", nickName);
                // DeviceInfoActivity waits for this 25 under request code 26 and reads the
                // nickName extra to update its label and robot entry.
                setResult(25, intent);
                finish();
            }

            @Override
            public void onFail(int code, String message) {
                LogUtils.a("失败" + code + "---" + message);
                LoadingUtils.dismiss(ChangerRobotNickNameActivity.this);
                ToastUtils.a(getString(R.string.modify_nickname_fail));
            }
        };
        SDKHelper.getInstance().updateRobotName(nickName, modifyNameCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKHelper.getInstance().unregisterCallback(modifyNameCallback);
    }
}
