/*
 * Lets the user edit their nickname. initViews fills the text box from the EXTRA_NICKNAME extra
 * and hooks the app bar's more button, which trims the text, rejects empty or invalid names and
 * calls modifyNickName. That method checks the network, sends the new name with the stored usr_id
 * and, on success, caches the raw reply, updates UserInfoManager, sets result code 16 and
 * finishes.
 */
package com.rallarix.robotrs20.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.g;
import com.google.gson.Gson;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.UserInfo;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robot.utils.SharePreUtil;
import com.rallarix.robotrs20.user.UserInfoManager;
import com.rallarix.robotrs20.utils.ValidateUtils;
import com.rallarix.robotrs20.view.CustomAppBar;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class NickNameSettingActivity extends BaseBarActivity {
    /**
     * Key for the current nickname passed in by the caller; PersonalCenterActivity puts its
     * display name under it.
     */
    public static String EXTRA_NICKNAME = "nickname";

    private EditText nickNameEdit;

    private RequestCallback modifyCallback;//昵称修改回调

    private void modifyNickName(String nickName) {
        if (!ValidateUtils.isNetworkAvailable(this)) {
            g.a(getString(R.string.network_fail));
            return;
        }
        // 0 is used when no usr_id has been stored.
        long userId = SharePreUtil.getLong(this, "usr_id", 0L);
        modifyCallback = new RequestCallback() {
            @Override
            public void onFail(int code, String msg) {
                LogUtils.d("修改失败：" + code + "---->" + msg);
                g.a(getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Object response) {
                // The raw JSON reply is cached under a key made from the stored user_phone number
                // as text, or "1111" when none is stored.
                SharePreUtil.putString(NickNameSettingActivity.this,
                        SharePreUtil.getLong(NickNameSettingActivity.this, "user_phone", 1111L)+"", response.toString());

                UserInfo info = new Gson().fromJson(response.toString(), UserInfo.class);
                UserInfoManager.getInstance().setUserInfo(info);
                // 16 is the result code PersonalCenterActivity waits for on request 15 before it
                // re-reads the display name.
                setResult(16);
                finish();
            }
        };
        SDKHelper.getInstance().modifyUserNickName(userId, nickName, modifyCallback);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_nick_name_layout;
    }

    @Override
    public int getStatusBarColor() {
        return R.color.personal_center_status_bar_color;
    }

    @Override
    protected void initViews() {
        super.initViews();
        nickNameEdit = (EditText) findView(R.id.nick_name_edt);
        String nickName = getIntent().getStringExtra(EXTRA_NICKNAME);
        nickNameEdit.setText(nickName);
        // Puts the cursor at the end of the text; a missing extra gives position 0.
        nickNameEdit.setSelection(nickName == null ? 0 : nickName.length());
        appBar.setOnMoreClickListener(new CustomAppBar.OnMoreClickListener() {
            @Override
            public void onMoreClick(View view) {
                // Trimming first means input made only of spaces counts as empty.
                String nickName = nickNameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(nickName)) {
                    g.a(getString(R.string.nickname_cant_null));
                } else if (ValidateUtils.isValidName16(nickName)) {
                    modifyNickName(nickName);
                } else {
                    g.a( getString(R.string.input_corrcet_nickname));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // modifyCallback is still null if no request was ever sent.
        SDKHelper.getInstance().unregisterCallback(modifyCallback);
    }
}
