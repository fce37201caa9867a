/*
 * Registers an account in two stages. The verify view runs checkPhoneAndRequestCode, then
 * checkAccountExists. When the server reports the number as free, a 60-second countdown starts on
 * that view and requestVerifyCode asks for a code. The confirm button runs onConfirmClick's
 * checks, then registerAccount. On success, the phone number is stored as a long under
 * "user_phone" and the screen closes. Editing the phone field cancels and resets the countdown.
 * Every request callback is kept in a field so onDestroy can unregister it.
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
import com.rallarix.robotrs20.utils.StringUtils;
import com.rallarix.robotrs20.utils.ValidateUtils;
import com.rallarix.robotrs20.utils.VerifyCodeTimer;
import com.rallarix.robotrs20.view.CustomAppBar;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class RegisterActivity extends BaseBarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, CustomAppBar.OnMoreClickListener {
    private EditText nicknameEdit, phoneEdit, verifyCodeEdit, passwordEdit;
    private View clearNicknameBtn, clearPhoneBtn;
    private ImageView pwdVisibleView;
    private TextView verifyGetView;
    /**
     * Filled by onConfirmClick from the trimmed inputs, with spaces and hyphens also stripped from
     * the phone number.
     */
    private String nickname, phone, verifyCode, password;
    /**
     * Null until an account check returns 1. Each such check creates a new timer in this field.
     */
    private VerifyCodeTimer countDownTimer;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_register_layout;
    }

    @Override
    public int getStatusBarColor() {
        return R.color.register_activity_status_bar_color;
    }

    @Override
    protected void initViews() {
        super.initViews();

        appBar.setOnMoreClickListener(this);
        verifyGetView = (TextView) findView(R.id.verify_get_view);
        verifyGetView.setOnClickListener(this);
        phoneEdit = (EditText) findView(R.id.tel_num_et);
        nicknameEdit = (EditText) findView(R.id.nick_name_edt);
        verifyCodeEdit = (EditText) findView(R.id.verify_et);
        passwordEdit = (EditText) findView(R.id.pwd_et);
        pwdVisibleView = (ImageView) findView(R.id.pwd_visible);

        pwdVisibleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's selected flag holds the visibility state. Each tap flips it, then
                // picks the plain or masked transformation to match.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                //设置选择的位置在输入框内容后
                passwordEdit.postInvalidate();
                CharSequence seq = passwordEdit.getText();
                if (seq instanceof Spannable) {
                    Spannable spanText = (Spannable) seq;
                    // The cursor is placed after the last character so typing continues at the end
                    // after the switch.
                    Selection.setSelection(spanText, seq.length());
                }
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any change to the number cancels and resets a running countdown, so a code can
                // be requested again for the new number.
                if (countDownTimer != null) {
                    countDownTimer.cancelAndReset();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // clearPhoneBtn is assigned further down in initViews. This runs only on later
                // edits, after that assignment, and shows the button only while the field has
                // text.
                clearPhoneBtn.setVisibility(phoneEdit.getText().length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clearNicknameBtn.setVisibility(nicknameEdit.getText().length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
        clearNicknameBtn = findViewById(R.id.clear_nickname_btn);
        clearPhoneBtn = findViewById(R.id.clear_phone_number_btn);

        clearPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.setText("");
            }
        });

        clearNicknameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nicknameEdit.setText("");
            }
        });
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();

        immersionBar.c(true).a();
    }

    @Override
    protected int[] getKeyboardHideViewIds() {
        return new int[]{R.id.root_view};
    }

    /**
     * Checks run in order: each field for emptiness, then the nickname format, then the password
     * format. The first failure stops the request. The phone format is checked only when a code is
     * requested; spaces and hyphens are stripped here as they are there.
     */
    private void onConfirmClick() {
        nickname = nicknameEdit.getText().toString().trim();
        phone = StringUtils.stripSpacesAndHyphens(phoneEdit.getText().toString().trim());
        verifyCode = verifyCodeEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();

        // The first empty field stops the chain. With both nickname and phone empty, only the
        // nickname message appears.
        if (TextUtils.isEmpty(nickname)) {
            g.a(getString(R.string.nickname_cant_null));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            g.a(getString(R.string.phone_num_cant_null));
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            g.a(getString(R.string.verify_code_cant_null));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            g.a(getString(R.string.pwd_cant_null));
            return;
        }

        if (!ValidateUtils.isValidName16(nickname)) {
            g.a(getString(R.string.input_corrcet_nickname));
            return;
        }

        if (!ValidateUtils.isValidPassword(password)) {
            g.a(getString(R.string.input_correct_pwd));
            return;
        }
        // The arguments are passed in registerAccount's order: name, phone, password, then code.
        registerAccount(nickname, phone, password, verifyCode);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int viewId = buttonView.getId();
        // The body runs only for the view with id pwd_visible. It sets the same transformation and
        // cursor position as the click listener on pwdVisibleView, but follows the checked flag.
        if (viewId == R.id.pwd_visible) {
            if (isChecked) {
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            //设置选择的位置在输入框内容后
            passwordEdit.postInvalidate();
            CharSequence seq = passwordEdit.getText();
            if (seq instanceof Spannable) {
                Spannable spanText = (Spannable) seq;
                Selection.setSelection(spanText, seq.length());
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.verify_get_view) {
            checkPhoneAndRequestCode();
        }
    }

    private RequestCallback registerCallback, verifyCallback;
    //注册接口
    private void registerAccount(String name, final String phone, String pwd, final String verifyCode) {
        // Without a network, a message is shown and no callback is created or sent.
        if (!ValidateUtils.isNetworkAvailable(this)) {
            g.a(getString(R.string.network_fail));
            return;
        }
        registerCallback = new RequestCallback() {
            @Override
            public void onResponse(Object obj) {
                g.a(getString(R.string.register_success));
                // The number must parse as a long or Long.parseLong throws. A leading zero is
                // lost, so "0123" is stored as 123.
                SharePreUtil.putLong(RegisterActivity.this, "user_phone", Long.parseLong(phone));
                finish();
            }

            @Override
            public void onFail(int code, String msg) {
                LogUtils.d(code + "----"+msg);
                // Only codes -1, 1, 2 and 3 map to a message. Any other code leaves tips null, and
                // nothing is shown.
                String tips = null;
                switch (code) {
                    case -1:
                        tips = getString(R.string.argu_error);
                        break;
                    case 1:
                        tips = getString(R.string.verfity_expire);
                        break;
                    case 2:
                        tips = getString(R.string.verify_wrong);
                        break;
                    case 3:
                        tips = getString(R.string.account_already_exist);
                        break;
                }
                if (!TextUtils.isEmpty(tips)) {
                    g.a(tips);
                }
            }
        };
        // The device type comes from AppConstants, and the same value is sent with the account
        // check and the code request.
        SDKHelper.getInstance().regist(name, phone, AppConstants.deviceType.getValue(), pwd, verifyCode, registerCallback);
    }

    private RequestCallback<BaseResp> accountCheckCallback;

    /**
     * 如果Ret=0说明重复；若Ret=1说明无重复，可以进行验证
     */
    private void checkAccountExists(final String phone, final String deviceType, final String countryCode) {
        if (!ValidateUtils.isNetworkAvailable(this)) {
            g.a(getString(R.string.network_fail));
            return;
        }
        accountCheckCallback = new RequestCallback() {
            public void handleAccountCheck(BaseResp response) {
                // A ret of 0 shows a message and 1 starts the flow. Any other value does nothing.
                int ret = response.getRet();
                if (ret == 0) {
                    g.a(getString(R.string.already_register));
                } else if (ret == 1) {
                    // The countdown runs 60000 ms in 1000 ms ticks on verifyGetView. It starts
                    // before the code request is sent, so it keeps running even if that request
                    // fails.
                    countDownTimer = new VerifyCodeTimer(verifyGetView, 60 * 1000L, 1000L);
                    countDownTimer.start();
                    requestVerifyCode(RegisterActivity.this, phone, deviceType, countryCode);
                }
            }

            @Override
            public void onResponse(Object obj) {
                handleAccountCheck((BaseResp) obj);
            }

            @Override
            public void onFail(int code, String msg) {
                g.a(getString(R.string.verify_fail));
            }
        };
        // countryCode is not sent with the check. It is only carried through to requestVerifyCode.
        SDKHelper.getInstance().queryAccountExists(phone, deviceType, accountCheckCallback);
    }



    private void checkPhoneAndRequestCode() {

        // The same trim and strip as onConfirmClick, so both paths see the number in the same
        // form.
        String phoneStr = phoneEdit.getText().toString().trim();
        String mobile = StringUtils.stripSpacesAndHyphens(phoneStr);

        // Only a non-empty number that passes isPhoneNumber reaches the account check. The check
        // is sent with the fixed country code "86".
        if (TextUtils.isEmpty(mobile)) {
            g.a(getString(R.string.input_phone_num));
        } else if (!ValidateUtils.isPhoneNumber(mobile)) {
            g.a(getString(R.string.modify_correct_phone_num));
            return;
        } else {
            LogUtils.a("电话号码"+mobile);

            checkAccountExists(mobile, AppConstants.deviceType.getValue(), "86");
        }
    }

    /**
     * The activity is passed in for its network check and strings. A successful response needs no
     * handling here, because the countdown already started.
     */
    public void requestVerifyCode(final Activity activity, String phoneStr, String deviceId, String countryCode) {
        if (!ValidateUtils.isNetworkAvailable(activity)) {
            g.a(activity.getString(R.string.network_fail));
            return;
        }
        verifyCallback = new RequestCallback() {
            @Override
            public void onResponse(Object obj) {

            }

            @Override
            public void onFail(int code, String msg) {
                g.a(activity.getString(R.string.verify_fail));
            }
        };
        SDKHelper.getInstance().reqVerify(phoneStr, deviceId, countryCode, verifyCallback);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // All three callback fields are unregistered, including any that were never assigned and
        // are still null.
        SDKHelper.getInstance().unregisterCallback(verifyCallback);
        SDKHelper.getInstance().unregisterCallback(registerCallback);
        SDKHelper.getInstance().unregisterCallback(accountCheckCallback);
    }
}
