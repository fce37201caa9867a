/*
 * Lets a signed-in user change the account password. Two eye icons switch masking on the old and
 * new password fields. The confirm button runs local checks, then modifyPassword sends the request
 * through SDKHelper with the user id, session and phone read from SharePreUtil. On success it
 * stops robot control and opens LoginActivity through ActivityStack.startActivityAndFinishOthers.
 * The callbacks it creates are kept in fields so onDestroy can unregister them.
 */
package com.rallarix.robotrs20.activity;

import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robot.utils.SharePreUtil;
import com.rallarix.robotrs20.config.AppConstants;
import com.rallarix.robotrs20.device.RobotControlManager;
import com.rallarix.robotrs20.utils.ActivityStack;
import com.rallarix.robotrs20.utils.ValidateUtils;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class ChangePwdActivity extends BaseBarActivity implements CompoundButton.OnCheckedChangeListener {
    private EditText oldPwdEt;
    private EditText newPwdEt;
    /**
     * Set on each modifyPassword call that passes the network check, and kept so onDestroy can
     * unregister it with SDKHelper.
     */
    private RequestCallback modifyPwdCallback;
    /**
     * Holds whatever RobotControlManager.stopControl returns after a successful change; it stays
     * null until then.
     */
    private RequestCallback loginCallback;

    @Override
    public int getStatusBarColor() {
        return R.color.personal_center_status_bar_color;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_change_pwd;
    }

    @Override
    protected void initViews() {
        super.initViews();
        oldPwdEt = findView(R.id.old_pwd_et);
        newPwdEt = findView(R.id.new_pwd_et);
        final ImageView oldPwdVisibilityIv = findView(R.id.old_pwd_visible);
        final ImageView newPwdVisibilityIv = findView(R.id.new_pwd_visible);
        oldPwdVisibilityIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's selected state is the visibility flag: selected shows plain text and
                // unselected masks it, so each tap switches between the two.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    oldPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    oldPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                oldPwdEt.postInvalidate();
                // Swapping the transformation method moves the cursor, so it is put back at the
                // end of the text. An EditText's text is an Editable, which is why the Spannable
                // cast holds.
                CharSequence text = oldPwdEt.getText();
                if (text != null) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        });
        newPwdVisibilityIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the old-password icon, applied to the new-password field.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    newPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    newPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                newPwdEt.postInvalidate();
                CharSequence text = newPwdEt.getText();
                if (text != null) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        });

        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPasswordChange();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Picks the field by button id, and any id other than old_pwd_visible is treated as the
        // new-password field. Checked shows plain text, unchecked masks it, and the cursor then
        // moves to the end.
        EditText editText = null;
        if (buttonView.getId() == R.id.old_pwd_visible) {
            editText = oldPwdEt;
        } else {
            editText = newPwdEt;
        }
        editText.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        editText.postInvalidate();
        ValidateUtils.moveCursorToEnd(editText);
    }

    private void submitPasswordChange() {
        // Both values are trimmed, so leading or trailing spaces are neither checked nor sent.
        String oldPwd = oldPwdEt.getText().toString().trim();
        String newPwd = newPwdEt.getText().toString().trim();

        // Zero means no error. The checks run in order and only the first failure is shown: an
        // empty old password with new password "abc" shows only old_pwd_cant_null, and neither
        // format is checked.
        int stringId = 0;
        if (TextUtils.isEmpty(oldPwd)) {
            stringId = R.string.old_pwd_cant_null;
        } else if (TextUtils.isEmpty(newPwd)) {
            stringId = R.string.new_pwd_cant_null;
        } else if (!ValidateUtils.isValidPassword(oldPwd)) {
            stringId = R.string.old_pwd_format_wrong;
        } else if (!ValidateUtils.isValidPassword(newPwd)) {
            stringId = R.string.new_pwd_format_wrong;
        }
        if (stringId != 0) {
            ToastUtils.a(getString(stringId));
            return;
        }

        modifyPassword(oldPwd, newPwd);
    }

    /**
     * 修改密码
     *
     * @param oldPwd
     * @param newPwd
     */
    private void modifyPassword(final String oldPwd, final String newPwd) {
        // Returns before any callback is built when there is no network, so modifyPwdCallback
        // keeps its previous value.
        if (!ValidateUtils.isNetworkAvailable(this)) {
            ToastUtils.a(getString(R.string.network_fail));
            return;
        }
        long phoneNum = SharePreUtil.getLong(this, "user_phone", 1111);
        LogUtils.d(phoneNum);
        modifyPwdCallback = new RequestCallback() {
            @Override
            public void onResponse(Object result) {
                LogUtils.d("修改成功，重新登录");
                ToastUtils.a(getString(R.string.modify_success_relogin));
                // stopControl is called with true here, and the callback it returns is kept for
                // onDestroy before LoginActivity is opened.
                loginCallback = RobotControlManager.getInstance().stopControl(ChangePwdActivity.this, true);
                ActivityStack.startActivityAndFinishOthers(LoginActivity.class);
            }

            @Override
            public void onFail(int code, String message) {
                LogUtils.d("修改失败" + code + "----" + message);
                String errorText = null;
                // Codes 4, -1, 1 and 5 map to their own messages. Any other code leaves errorText
                // null, so only the log line records the failure.
                switch (code) {
                    case 4: // 原密码错误
                        errorText = getString(R.string.modify_fail_pwd_wrong);
                        break;
                    case -1:
                    case 1:
                        errorText = getString(R.string.modify_fail_accout_not_exist);
                        break;
                    case 5:
                        errorText = getString(R.string.modify_fail);
                        break;
                }
                if (errorText != null) {
                    ToastUtils.a(errorText);
                }
            }
        };
        // When these keys are absent from preferences, the user id falls back to 0 and the session
        // to an empty string. The phone is read again here, separately from the lookup logged
        // above.
        SDKHelper.getInstance().modifyPwdByOld(SharePreUtil.getLong(ChangePwdActivity.this, "usr_id", 0L),
                SharePreUtil.getString(ChangePwdActivity.this, "session", ""),
                SharePreUtil.getLong(ChangePwdActivity.this, "user_phone", 1111L),
                AppConstants.accountModel.getValue(), oldPwd, newPwd, modifyPwdCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKHelper.getInstance().unregisterCallback(modifyPwdCallback);
        SDKHelper.getInstance().unregisterCallback(loginCallback);
    }
}
