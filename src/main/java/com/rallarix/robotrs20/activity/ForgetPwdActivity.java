/*
 * Resets a password with an SMS verification code: the user enters a phone number, asks for a
 * code, then submits that code with a new password. Asking for a code validates the number, then
 * SDKHelper.queryAccountExists checks that the account exists; only then does a 60-second
 * countdown start on the code button and reqVerify send the code. Submitting validates every field
 * and calls modifyPwdByVerify, which on failure maps the error code to a message and on success
 * stores the phone and closes the screen. Editing the phone number cancels the countdown, and
 * onDestroy unregisters the three request callbacks.
 */
package com.rallarix.robotrs20.activity;

import android.app.Activity;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.g;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.BaseResp;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robot.utils.SharePreUtil;
import com.rallarix.robotrs20.config.AppConstants;
import com.rallarix.robotrs20.utils.VerifyCodeTimer;
import com.rallarix.robotrs20.utils.ValidateUtils;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class ForgetPwdActivity extends BaseBarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private EditText phoneEt;
    private EditText verifyEt;
    private TextView verifyGetView;
    private ImageView pwdVisibleIv;
    private EditText pwdEt;

    /**
     * Values read from the inputs when the user submits, already trimmed.
     */
    private String phone;
    private String verifyCode;
    private String pwd;

    private RequestCallback verifyCallback;
    private RequestCallback modifyCallback;
    private RequestCallback<BaseResp> accountCheckCallback;

    /**
     * Stays null until the first account check succeeds; the phone watcher only resets it when it
     * exists.
     */
    private VerifyCodeTimer countDownTimer;

    private void checkAccountExists(String phone, String countryCode) {
        // Without a network a toast appears and no request or countdown starts; modifyPassword and
        // sendVerifyCode make the same check.
        if (!ValidateUtils.isNetworkAvailable(this)) {
            g.a(getString(R.string.network_fail));
            return;
        }
        accountCheckCallback = new RequestCallback<BaseResp>() {
            @Override
            public void onResponse(BaseResp response) {
                int ret = response.getRet();
                // ret 1 means no account for this number and ret 0 means it exists; any other
                // value does nothing.
                if (ret == 1) {//账号不存在
                    g.a(getString(R.string.phone_num_not_register));
                } else if (ret == 0) {//账号存在
                    //开始计时
                    countDownTimer = new VerifyCodeTimer(verifyGetView, 60000L, 1000L);
                    countDownTimer.start();
                    //请求发送验证码
                    sendVerifyCode(ForgetPwdActivity.this, phone, countryCode);
                }
            }

            @Override
            public void onFail(int code, String message) {
                g.a(getString(R.string.verify_fail));
            }
        };
        SDKHelper.getInstance().queryAccountExists(phone, AppConstants.accountModel.getValue(), accountCheckCallback);
    }

    private void modifyPassword(String phone, String verifyCode, String newpwd) {
        if (!ValidateUtils.isNetworkAvailable(this)) {
            g.a(getString(R.string.network_fail));
            return;
        }
        modifyCallback = new RequestCallback() {
            @Override
            public void onResponse(Object response) {
                //修改成功，保存手机号并关闭界面
                g.a(getString(R.string.modify_pwd_success));
                // On success the phone is saved as a long under "user_phone" before the screen
                // closes.
                SharePreUtil.putLong(ForgetPwdActivity.this, "user_phone", Long.parseLong(phone));
                finish();
            }

            @Override
            public void onFail(int code, String message) {
                LogUtils.d("---->" + code + "---" + message);
                int msgId;
                // Server codes -1 to 5 each get their own message; any other code gets the generic
                // modify_fail text.
                switch (code) {
                    case -1:
                        msgId = R.string.modify_fail_argu_wrong;
                        break;
                    case 1:
                        msgId = R.string.modify_fail_account_not_exist;
                        break;
                    case 2:
                        msgId = R.string.modify_fail_pwd_null;
                        break;
                    case 3:
                        msgId = R.string.modify_fail_new_pwd_wrong;
                        break;
                    case 4:
                        msgId = R.string.modify_fail_verify_not_exist;
                        break;
                    case 5:
                        msgId = R.string.modify_fail_verify_wrong;
                        break;
                    default:
                        msgId = R.string.modify_fail;
                        break;
                }
                g.a(getString(msgId));
            }
        };
        // The phone goes out as a long; submitModify lets through only 11 digits starting with 1.
        SDKHelper.getInstance().modifyPwdByVerify(Long.parseLong(phone), AppConstants.accountModel.getValue(), verifyCode, newpwd, modifyCallback);
    }

    @Override
    protected int[] getKeyboardHideViewIds() {
        return new int[]{R.id.root_view};
    }

    /**
     * Checks run in the order phone, password, code, phone format, password format. Only the first
     * failure is shown.
     */
    private void submitModify() {
        phone = phoneEt.getText().toString().trim();
        verifyCode = verifyEt.getText().toString().trim();
        pwd = pwdEt.getText().toString().trim();
        int msgId;
        if (TextUtils.isEmpty(phone)) {
            msgId = R.string.phone_num_cant_null;
        } else if (TextUtils.isEmpty(pwd)) {
            msgId = R.string.pwd_cant_null;
        } else if (TextUtils.isEmpty(verifyCode)) {
            msgId = R.string.verify_code_cant_null;
        } else if (!ValidateUtils.isPhoneNumber(phone)) {
            msgId = R.string.input_wrong_phone_num;
        } else if (!ValidateUtils.isValidPassword(pwd)) {
            msgId = R.string.verify_pwd;
        } else {
            modifyPassword(phone, verifyCode, pwd);
            return;
        }
        // Reached only on a failed check, so exactly one toast shows the first problem.
        g.a(getString(msgId));
    }

    private void requestVerifyCode() {
        String phone = phoneEt.getText().toString().trim();
        int msgId;
        if (TextUtils.isEmpty(phone)) {
            msgId = R.string.input_phone_num;
        } else if (ValidateUtils.isPhoneNumber(phoneEt.getText().toString().trim())) {
            LogUtils.d("电话号码" + phone);
            // The country code is always "86" here.
            checkAccountExists(phone, "86");
            return;
        } else {
            msgId = R.string.input_wrong_phone_num;
        }
        g.a(getString(msgId));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_forget_pwd_layout;
    }

    public void sendVerifyCode(final Activity activity, String phone, String countryCode) {
        if (!ValidateUtils.isNetworkAvailable(activity)) {
            g.a(activity.getString(R.string.network_fail));
            return;
        }
        verifyCallback = new RequestCallback() {
            @Override
            public void onResponse(Object response) {
            }

            @Override
            public void onFail(int code, String message) {
                g.a(activity.getString(R.string.verify_fail));
            }
        };
        SDKHelper.getInstance().reqVerify(phone, AppConstants.accountModel.getValue(), countryCode, verifyCallback);
    }

    @Override
    public int getStatusBarColor() {
        return R.color.register_activity_status_bar_color;
    }

    @Override
    protected void initViews() {
        super.initViews();
        verifyGetView = findView(R.id.verify_get_view);
        verifyGetView.setOnClickListener(this);
        phoneEt = findView(R.id.tel_num_et);
        verifyEt = findView(R.id.verify_et);
        pwdEt = findView(R.id.pwd_et);
        pwdVisibleIv = findView(R.id.pwd_visible);
        pwdVisibleIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image's selected state is the visibility switch: selected shows the password
                // as plain text, otherwise it is masked.
                v.setSelected(!v.isSelected());
                pwdEt.setTransformationMethod(v.isSelected() ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                pwdEt.postInvalidate();
                // Puts the cursor back at the end of the text after the switch.
                CharSequence text = pwdEt.getText();
                if (text != null) {
                    Spannable spText = (Spannable) text;
                    Selection.setSelection(spText, text.length());
                }
            }
        });

        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //手机号变化时重置验证码倒计时
                if (countDownTimer != null) {
                    // Any change to the number cancels and resets the countdown, so a new code can
                    // be requested for the new number.
                    countDownTimer.cancelAndReset();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button runs the same checks as submitModify before any request goes
                // out.
                submitModify();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.pwd_visible:
                pwdEt.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                pwdEt.postInvalidate();
                Editable text = pwdEt.getText();
                if (text instanceof Spannable) {
                    Selection.setSelection(text, text.length());
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.verify_get_view:
                requestVerifyCode();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKHelper.getInstance().unregisterCallback(verifyCallback);
        SDKHelper.getInstance().unregisterCallback(modifyCallback);
        SDKHelper.getInstance().unregisterCallback(accountCheckCallback);
    }
}
