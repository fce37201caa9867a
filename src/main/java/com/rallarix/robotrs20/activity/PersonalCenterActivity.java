/*
 * Shows the signed-in user's profile (avatar, nickname, phone, gender) and opens the screens that
 * change it. Tapping a row starts an editor with a request code, and onActivityResult matches each
 * code to its expected result code: 10 with RESULT_OK brings a bitmap to upload, 15 with 16 means
 * the nickname changed, and 19 with 20 means the gender changed. After a change the shown values
 * are read again from UserInfoManager. An avatar upload encodes the bitmap to a string, sends it
 * with the stored usr_id, then caches the reply, updates the session and reloads the image.
 * Logout, after confirmation, clears the login flag and robot_id, stops robot control and opens
 * the login screen while finishing the others.
 */
package com.rallarix.robotrs20.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.g;
import com.google.gson.Gson;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.UserInfo;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robot.utils.SharePreUtil;
import com.rallarix.robotrs20.device.RobotControlManager;
import com.rallarix.robotrs20.loader.GlideUtils;
import com.rallarix.robotrs20.user.UserInfoManager;
import com.rallarix.robotrs20.utils.ActivityNavigator;
import com.rallarix.robotrs20.utils.ActivityStack;
import com.rallarix.robotrs20.utils.BitmapEncoder;
import com.rallarix.robotrs20.utils.ValidateUtils;
import com.rallarix.robotrs20.view.ConfirmDialog;
import com.rallarix.robotrs20.view.CustomAppBar;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class PersonalCenterActivity extends BaseBarActivity implements View.OnClickListener, CustomAppBar.OnBackClickListener {
    //头像
    private RelativeLayout avatarLayout;
    private ImageView headImage;

    private TextView nickNameText;
    private RelativeLayout nickNameLayout;

    //手机号码
    private TextView telNumText;
    private RelativeLayout phoneLayout;

    //性别
    private TextView genderText;
    private RelativeLayout genderLayout;

    //修改密码
    private TextView changePwdText;

    //退出
    private TextView quitButton;

    /**
     * Kept so onDestroy can dismiss a dialog that is still showing.
     */
    private ConfirmDialog confirmDialog;

    private RequestCallback modifyHeadCallback;//用户头像修改回调
    private RequestCallback logoutCallback;//退出回调

    /**
     * Set near the end of initViews; onClick later reads the nickname from it.
     */
    private UserInfoManager userSession;


    /**
     * The network check comes first, so no progress dialog appears when offline; once shown, the
     * dialog is hidden in both callbacks.
     */
    private void uploadHead(Bitmap head) {
        if (!ValidateUtils.isNetworkAvailable(this)) {
            g.a(getString(R.string.network_fail));
            return;
        }
        showProgressDialogRes(R.string.loading);
        modifyHeadCallback = new RequestCallback() {
            @Override
            public void onFail(int code, String msg) {
                hideProgressDialog();
                LogUtils.d("头像修改失败：" + code + "---->" + msg);
                g.a(getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Object response) {
                hideProgressDialog();
                g.a(getString(R.string.modify_succeed));
                LogUtils.d("头像修改成功" + response.toString());
                // Caches the raw reply under the phone-number key, the same way the nickname
                // screen does.
                SharePreUtil.putString(activity,
                        SharePreUtil.getLong(activity, "user_phone", 1111L)+"", response.toString());

                UserInfo info = new Gson().fromJson(response.toString(), UserInfo.class);
                UserInfoManager.getInstance().setUserInfo(info);
                // After an upload the image is loaded from getWholeIconUri, while initViews uses
                // getIconUri.
                GlideUtils.display(activity, info.getWholeIconUri(), headImage);
            }
        };
        Long usrId = SharePreUtil.getLong(this, "usr_id", 0L);
        // The bitmap is sent as an encoded string rather than as a file.
        String headFile = BitmapEncoder.encode(head);//bitmap转换为字符串
        SDKHelper.getInstance().modifyUserDefinedHead(usrId, headFile, modifyHeadCallback);
    }


    private void logout() {
        // robot_id is removed before robot control stops, and the callback that stopControl
        // returns is kept so onDestroy can unregister it.
        SharePreUtil.deleShare(this, "robot_id");
        logoutCallback = RobotControlManager.getInstance().stopControl(this, true);
        ActivityStack.startActivityAndFinishOthers(LoginActivity.class);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_personal_center;
    }

    @Override
    public int getStatusBarColor() {
        return R.color.personal_center_status_bar_color;
    }

    @Override
    protected void initViews() {
        super.initViews();
        //头像
        avatarLayout = (RelativeLayout) findView(R.id.to_set_head_photo);
        headImage = (ImageView) findView(R.id.head_iv);
        avatarLayout.setOnClickListener(this);
        //昵称
        nickNameText = (TextView) findView(R.id.nick_name_tv);
        nickNameLayout = (RelativeLayout) findView(R.id.nick_name_layout);
        nickNameLayout.setOnClickListener(this);
        appBar.setOnBackClickListener(this);
        //手机号码
        telNumText = (TextView) findView(R.id.tel_num_tv);
        // A stored phone of 0 is shown as empty text instead of "0".
        long userPhone = UserInfoManager.getInstance().getPhone();
        String phoneStr = userPhone == 0 ? "" : String.valueOf(userPhone);
        telNumText.setText(phoneStr);
        //性别
        genderText = (TextView) findView(R.id.gender_tv);
        genderText.setText(UserInfoManager.getInstance().getSex());
        //修改密码
        changePwdText = (TextView) findView(R.id.change_pwd_tv);
        phoneLayout = (RelativeLayout) findView(R.id.phone_layout);
        genderLayout = (RelativeLayout) findView(R.id.gender_layout);
        phoneLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        changePwdText.setOnClickListener(this);
        //退出登录
        quitButton = (TextView) findView(R.id.quit_tv);
        quitButton.setOnClickListener(this);

        userSession = UserInfoManager.getInstance();
        nickNameText.setText(userSession.getDisplayName());

        GlideUtils.display(this, userSession.getIconUri(), headImage, true, true, 0.0F, R.drawable.tx1, R.drawable.tx1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code matches the one used in onClick; any pair not listed here is ignored.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Both the result intent and its "avatar_bitmap" extra may be missing, in which
                // case nothing is uploaded.
                Bitmap bitmap = data.getParcelableExtra("avatar_bitmap");
                if (bitmap != null) {
                    uploadHead(bitmap);
                }
            }
        } else if (requestCode == 15 && resultCode == 16) {
            nickNameText.setText(UserInfoManager.getInstance().getDisplayName());
        } else if (requestCode == 19 && resultCode == 20) {
            genderText.setText(UserInfoManager.getInstance().getSex());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_set_head_photo:
                ActivityNavigator.startActivityForResult(this,HeadSettingActivity.class, 10);
                break;
            case R.id.nick_name_layout:
                Bundle bundle = new Bundle();
                bundle.putString(NickNameSettingActivity.EXTRA_NICKNAME, userSession.getDisplayName());
                // Request code 15 pairs with the result code 16 that NickNameSettingActivity sets
                // on success.
                ActivityNavigator.startActivityWithBundle(this, NickNameSettingActivity.class, bundle, 15);
                break;
            case R.id.gender_layout:
                ActivityNavigator.startActivityForResult(this, ChangeGenderActivity.class, 19);
                break;
            case R.id.change_pwd_tv:
                ActivityNavigator.startActivityWithFinishFlag(this, ChangePwdActivity.class, "no_finish");
                break;
            case R.id.quit_tv:
                // Only a true status from the dialog logs out; any other answer leaves the session
                // as it is.
                confirmDialog = new ConfirmDialog(this, null, getString(R.string.sure_to_logout), getString(R.string.confirm), getString(R.string.cancel),
                        0, new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onResult(int what, boolean status) {
                        if (status) {
                            // The login flag is cleared before logout switches screens.
                            SharePreUtil.putBoolean(PersonalCenterActivity.this, "isLogin", false);
                            logout();
                        }
                    }
                });
                confirmDialog.show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Either callback is null if its request was never made.
        SDKHelper.getInstance().unregisterCallback(modifyHeadCallback);
        SDKHelper.getInstance().unregisterCallback(logoutCallback);
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }
}
