/*
 * Handles phone-and-password sign-in and a hidden server switch. A login tap runs
 * validateAndLogin, which strips and checks the inputs; login then requests phone-state and
 * storage permissions and calls SDKHelper.loginByPwd. On success the user id, phone, session and
 * isLogin flag are written through SharePreUtil, fetchUserInfo loads and stores the profile, and
 * RobotControlManager.connectSocket starts with a flag that says whether the phone differs from
 * the one saved before. The register and forgot-password screens open for a result, and
 * onActivityResult refills the phone field from preferences.
 */
package com.rallarix.robotrs20.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.Selection;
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
import com.blankj.utilcode.util.d;
import com.blankj.utilcode.util.g;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.b;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.RespPwdLogin;
import com.rallarix.robot.entity.UserInfo;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robot.net.RobotClient;
import com.rallarix.robot.utils.SharePreUtil;
import com.rallarix.robotrs20.config.AppConstants;
import com.rallarix.robotrs20.device.RobotControlManager;
import com.rallarix.robotrs20.user.UserInfoManager;
import com.rallarix.robotrs20.utils.ActivityNavigator;
import com.rallarix.robotrs20.utils.AppConfig;
import com.rallarix.robotrs20.utils.LoadingUtils;
import com.rallarix.robotrs20.utils.StringUtils;
import com.rallarix.robotrs20.utils.ValidateUtils;
import com.rallarix.robotrs20.y20cpro_edu.R;

import io.reactivex.disposables.Disposable;

/**
 * onClick serves the hidden view and the register, forgot-password and login buttons;
 * onCheckedChanged reacts only to pwd_visible.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

    private TextView loginBtn;
    private EditText phoneEdit,pwdEdit;

    private Disposable permissionDisposable;
    /**
     * A value of 0 means there has been no tap yet, so the first tap never changes
     * hiddenClickCount.
     */
    private long lastHiddenClickTime;
    private int hiddenClickCount;
    private TextView ssidText;
    /**
     * Used only to re-enable the login button after a delay; onDestroy clears it so a pending
     * re-enable does not run after the screen is gone.
     */
    private Handler handler = new Handler();
    private RequestCallback loginCallback;
    private RequestCallback userInfoCallback;
    /**
     * Holds whatever connectSocket returns, so onDestroy can pass it to unregisterCallback.
     */
    private RequestCallback reportCallback;


    /**
     * 获取当前连接的Wifi Ssid
     * @param context
     * @return
     */
    public static String getWifiSsid(Context context) {
        // Returns "" when d.b() is false, when the WifiManager or connection info is null, or when
        // the SSID is not wrapped in double quotes; otherwise it strips the quotes, so
        // "\"Office\"" becomes Office.
        if (d.b()) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                WifiInfo winfo = wm.getConnectionInfo();
                if (winfo != null) {
                    String ssid = winfo.getSSID();
                    if (ssid.length() > 2 && ssid.charAt(0) == '"' && ssid.charAt(ssid.length() - 1) == '"') {
                        return ssid.substring(1, ssid.length() - 1);
                    }
                }
            }
        }
        return "";
    }

    private void initSessionCallback(Long userId,String session,boolean accountChanged){
        // accountChanged is true when the phone that just logged in differs from the phone saved
        // before this login.
        reportCallback = RobotControlManager.getInstance().connectSocket(getApplication(), LoginActivity.class.getSimpleName(), userId, session, accountChanged);
    }

    private void login(String phone, String pwd){
        // Only a true grant sends a request; otherwise no_phone_or_storage_permission is passed to
        // g.a and the button state is left unchanged.
        permissionDisposable = new b(this).b(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                if (granted) {
                    // The button is disabled before the request to block duplicate logins; a
                    // failure re-enables it at once, a success only after 5 seconds.
                    loginBtn.setEnabled(false);
                    loginCallback = new RequestCallback() {
                        @Override
                        public void onResponse(Object obj) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loginBtn.setEnabled(true);
                                }
                            }, 5000);
                            hideProgressDialog();
                            RespPwdLogin pwdLogin = (RespPwdLogin) obj;
                            // Read before user_phone is overwritten, so the comparison below sees
                            // the previous phone; with nothing saved, the default 0 makes any real
                            // number count as changed.
                            long previousPhone = SharePreUtil.getLong(LoginActivity.this, "user_phone", 0);
                            SharePreUtil.putLong(LoginActivity.this, "usr_id", Long.parseLong(pwdLogin.getId()));
                            SharePreUtil.putLong(LoginActivity.this, "user_phone", Long.parseLong(phone));
                            // usr_id and session must be saved before fetchUserInfo runs, because
                            // it reads them back from preferences.
                            SharePreUtil.putString(LoginActivity.this, "session", pwdLogin.getSession());
                            SharePreUtil.putBoolean(LoginActivity.this, "isLogin", true);
                               LogUtils.b("http登录成功 ==" + obj);
                            fetchUserInfo();
                            initSessionCallback(Long.parseLong(pwdLogin.getId()),pwdLogin.getSession(),previousPhone!=Long.parseLong(phone));
                        }

                        @Override
                        public void onFail(int code, String desc) {
                            loginBtn.setEnabled(true);
                            hideProgressDialog();
                            g.a("登录失败：" + desc);
                            LogUtils.b("登录失败：" + code + "--->" + desc);
                            // After the generic failure text, codes -3, 1 and 3 add a specific
                            // string; -1 and any other code add nothing more.
                            switch (code) {
                                case -3:
                                    g.a(getString(R.string.net_unconnect));
                                    break;
                                case -1:
                                    break;
                                case 1:
                                    g.a(getString(R.string.account_register));
                                    break;
                                case 3:
                                    g.a(getString(R.string.pwd_error));
                                    break;
                            }
                        }
                    };
                    showProgressDialog("登录中...");
                    SDKHelper.getInstance().loginByPwd(phone, AppConstants.accountModel.getValue(), pwd, loginCallback);
                } else {
                    g.a(R.string.no_phone_or_storage_permission);
                }
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_login_layout;
    }

    @Override
    protected void initViews() {
        // Cleared each time the screen is built, so isLogin becomes true only through a successful
        // login here.
        SharePreUtil.putBoolean(this, "isLogin", false);
        final View clearBtn = findViewById(R.id.clear_btn);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                phoneEdit.setText("");
            }
        });
        phoneEdit = (EditText) findView(R.id.tel_num_et);

        findView(R.id.hidden_btn).setOnClickListener(this);
        // The formatting watcher may insert spaces or hyphens; validateAndLogin removes them again
        // before checking the number.
        phoneEdit.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the phone field has text.
                int visibility = s.length() > 0 ? View.VISIBLE : View.GONE;
                clearBtn.setVisibility(visibility);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The -1 default marks "nothing saved", so the field is filled only after an earlier
        // successful login has stored a phone.
        Long phone = SharePreUtil.getLong(LoginActivity.this, "user_phone", -1);
        if (phone!= -1) {
            phoneEdit.setText(phone+"");
        }
        pwdEdit = (EditText) findView(R.id.pwd_et);
        loginBtn = (TextView) findView(R.id.login_btn);
        TextView register_btn = (TextView) findView(R.id.register_btn);
        View forget_pwd_tv = findView(R.id.forget_pwd_tv);
        register_btn.setOnClickListener(this);
        forget_pwd_tv.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        ssidText = (TextView) findView(R.id.tv_ssid);
        ImageView pwd_visible_btn = (ImageView) findView(R.id.pwd_visible);
        pwd_visible_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the selected state, which picks plain or masked text; the cursor
                // is then put back at the end of the password.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                pwdEdit.postInvalidate();
                Editable editable = pwdEdit.getText();
                if (editable!=null){
                    Selection.setSelection(editable, editable.length());
                }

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d("onActivityResult");
        // Runs for every returning result, including both code-111 launches below, and refills the
        // phone field whenever a user_phone is stored.
        Long phone = SharePreUtil.getLong(LoginActivity.this, "user_phone", -1);
        if (phone!= -1) {
            phoneEdit.setText(phone+"");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.pwd_visible:
                if (isChecked) {
                    pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                pwdEdit.postInvalidate();
                Editable editable = pwdEdit.getText();
                if (editable!=null){
                    Selection.setSelection(editable, editable.length());
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.hidden_btn:
                // Example: the 1st tap only records the time; each later tap within 500 ms adds
                // one, so the count reaches 10 on the 11th quick tap, and any slower gap resets it
                // to 0.
                long curTimeMills = System.currentTimeMillis();
                long timeInterval = curTimeMills - lastHiddenClickTime;
                if (lastHiddenClickTime != 0) {
                    if (timeInterval < 500) {
                        hiddenClickCount++;
                    } else {
                        hiddenClickCount = 0;
                    }
                }
                lastHiddenClickTime = curTimeMills;
                if (hiddenClickCount == 10) {
                    hiddenClickCount = 0;
                    g.a("当前服务器: " + SharePreUtil.getInt(activity, "base_url_type", 1) + "\n" + RobotClient.getInstance().getBaseUrl());
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // The list index the user picks is stored as base_url_type; the five-item list
                    // is offered only when productY148 equals "y20cpro_edu", otherwise three
                    // items.
                    if (!AppConfig.productY148.equals("y20cpro_edu")) {
                        builder.setTitle("选择服务器").setItems(new String[]{"测试服", "正式服", "美服"},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SharePreUtil.putInt(activity, "base_url_type", which);
                                        g.a("已切换到服务器: " + which + "\n" + RobotClient.getInstance().getBaseUrl());
                                    }
                                }).setCancelable(false).show();
                    } else {
                        builder.setTitle("选择服务器").setItems(new String[] {"测试服", "正式服", "美服","局域网","demo正式服"},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SharePreUtil.putInt(activity, "base_url_type", which);
                                        g.a("已切换到服务器: " + which + "\n" + RobotClient.getInstance().getBaseUrl());
                                    }
                                }).setCancelable(false).show();
                    }
                }
                break;
            case R.id.register_btn:
                // Register and forgot-password share request code 111, and onActivityResult does
                // not tell them apart.
                ActivityNavigator.startActivityForResult(this, RegisterActivity.class, 111);
                break;
            case R.id.forget_pwd_tv:
                ActivityNavigator.startActivityForResult(this, ForgetPwdActivity.class, 111);
                break;
            case R.id.login_btn:
                validateAndLogin();
                break;
        }
    }

    private void validateAndLogin(){
        // The checks run in order: empty phone, empty password, phone format, password rule; the
        // first failure passes its message to g.a and stops before login.
        String phone = StringUtils.stripSpacesAndHyphens(phoneEdit.getText().toString().trim());
        String pwd = pwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            g.a(getString(R.string.phone_num_cant_null));
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            g.a(getString(R.string.pwd_cant_null));
            return;
        }

        if (!ValidateUtils.isPhoneNumber(phone)) {
            g.a(getString(R.string.verfiy_phone_num));
            return;
        }

        if (!ValidateUtils.isValidPassword(pwd)) {
            g.a(getString(R.string.verify_pwd));
            return;
        }
        login(phone, pwd);
    }


    private void fetchUserInfo() {
        // Reads the id and session that the login success callback saved; defaults are 0 and ""
        // when they are absent.
        long usrId = SharePreUtil.getLong(activity, "usr_id", 0);
        String session = SharePreUtil.getString(activity, "session", "");
        userInfoCallback = new RequestCallback() {
            @Override
            public void onResponse(Object obj) {
                String strObj = (String) obj;
                // The raw JSON is stored under the saved phone number as a string key, with "1111"
                // as the key if no phone is saved, and then parsed with Gson into the shared
                // UserInfo.
                SharePreUtil.putString(activity,  SharePreUtil.getLong(activity, "user_phone", 1111) + "" , strObj);
                UserInfo userInfo = new Gson().fromJson(strObj, UserInfo.class);
                UserInfoManager.getInstance().setUserInfo(userInfo);
            }

            // Failures are ignored, so UserInfoManager keeps whatever user info it already had.
            @Override
            public void onFail(int code, String desc) {

            }
        };
        SDKHelper.getInstance().getUserInfo(usrId, session, userInfoCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (permissionDisposable != null) {
            permissionDisposable.dispose();
        }
        // Unregistering the pending callbacks keeps late responses from reaching this destroyed
        // screen.
        SDKHelper.getInstance().unregisterCallback(loginCallback);
        SDKHelper.getInstance().unregisterCallback(reportCallback);
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
        LoadingUtils.dismiss(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ("y148".equals("y20cpro_edu")) {
            ssidText.setText("当前wifi：" + getWifiSsid(this));
        }
    }
}
