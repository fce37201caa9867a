/*
 * Runs the splash screen: it checks for an app update, then routes the user to login. initViews
 * asks SDKHelper for update info when the network is up, and the callback compares the server's
 * version code with the installed one. Every next step goes through the handler: message 2 shows
 * the update dialog and message 1 runs the login check. The update path goes from the dialog to
 * the install permission, then the Wi-Fi or mobile-data prompt, then the download provider check,
 * and ends in UpdateService. With updateMode 1, any refusal finishes the activity; other modes
 * fall through to the login check. onDestroy tears down every subscription, dialog, pending
 * message and callback this flow creates.
 */
package com.rallarix.robotrs20.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.UpdateVersionInfo;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robot.utils.SharePreUtil;
import com.rallarix.robotrs20.device.RobotControlManager;
import com.rallarix.robotrs20.service.UpdateService;
import com.rallarix.robotrs20.utils.ActivityNavigator;
import com.rallarix.robotrs20.view.NCProgressDialog;
import com.rallarix.robotrs20.y20cpro_edu.R;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;

/**
 * 引导页
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * Kept so the button handlers and onDestroy can dismiss it. It is nulled after each dismiss,
     * so no path dismisses it twice.
     */
    private AlertDialog updateDialog;
    private AlertDialog mobileDataDialog;

    /**
     * Bound to the looper of the thread that runs initViews. All flow steps post 1 or 2 here
     * instead of calling checkLoginState or showUpdateDialog directly.
     */
    private Handler handler;

    /**
     * Taken from the server's update info. At value 1 every refusal or failed step calls finish(),
     * and startUpdateService keeps the user on this screen. Any other value continues to the login
     * check.
     */
    private int updateMode;
    /**
     * Set only when a newer version is found. If it is empty, downloadUpdate skips straight to the
     * login check.
     */
    private String downloadUrl;

    /**
     * Created and shown only when updateMode is 1. onDestroy is where it is dismissed.
     */
    private ProgressDialog updateProgressDialog;
    /**
     * Holds whatever connectSocket returns, so onDestroy can unregister it. It stays null if the
     * phone-state permission is refused.
     */
    private RequestCallback loginCallback;
    private RequestCallback updateCallback;

    private io.reactivex.disposables.Disposable phoneStateDisposable;

    /**
     * Left empty so the back key cannot leave this screen while the update and login checks run.
     */
    @Override
    public void onBackPressed() {
        //不能退出该界面
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_welcome_layout;
    }

    @Override
    protected void initViews() {
        // Must exist before the update request starts, because both the callback and the offline
        // branch post to it at once.
        handler = new WeakUpdateHandler(this);

        updateCallback = new RequestCallback() {
            @Override
            public void onResponse(Object resp) {
                // Any exception here, such as an unexpected response type or a failed package
                // lookup, counts as "no update" and goes on to the login check.
                try {
                    UpdateVersionInfo versionInfo = (UpdateVersionInfo) resp;
                    LogUtils.a("version info", versionInfo);

                    int serverCode = versionInfo.getVersion();
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    int currentCode = packageInfo.versionCode;

                    LogUtils.b("current version: " + currentCode + " --- latest version: " + serverCode);

                    // For example, server 12 and installed 11 gives message 2. Equal or lower
                    // codes give message 1.
                    if (serverCode > currentCode) {
                        // Both fields are set before message 2 is posted, so showUpdateDialog and
                        // the later steps read the new values.
                        downloadUrl = versionInfo.getUrl();
                        updateMode = versionInfo.getMode();
                        handler.sendEmptyMessage(2);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onFail(int errorCode, String desc) {
                handler.sendEmptyMessage(1);
            }
        };

        // With no network the update check is skipped entirely and the flow goes straight to
        // login.
        if (NetworkUtils.a()) {
            SDKHelper.getInstance().getUpdateInfo(updateCallback);
        } else {
            handler.sendEmptyMessage(1);
            ToastUtils.a(R.string.network_is_not_available);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 55 returns from the unknown-sources settings and re-checks with canDefer true,
        // so a second refusal ends the flow instead of reopening settings. Request 100 returns
        // from the download provider page and retries the download if the provider is now
        // enabled; otherwise forced mode finishes and any other mode goes on to the login check.
        if (55 == requestCode) {
            checkInstallPermission(true);
        } else if (100 == requestCode) {
            if (isDownloadProviderEnabled(this)) {
                startUpdateService();
            } else if (updateMode == 1) {
                finish();
            } else {
                handler.sendEmptyMessage(1);
            }
        }
    }

    //用保存的用户id和session登录，超时则跳转到登录界面
    private void loginWithSession(final Long userId, final String session) {
        // Asks for phone-state permission before reconnecting. The subscription is kept so
        // onDestroy can dispose of it.
        phoneStateDisposable = new RxPermissions(this).request(Manifest.permission.READ_PHONE_STATE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                if (granted) {
                    loginCallback = RobotControlManager.getInstance().connectSocket(getApplication(), WelcomeActivity.class.getSimpleName(), userId, session, false);
                    // After 10 * 1000 = 10000 ms this opens the login screen and logs out,
                    // whatever the socket connect did. Only onDestroy's removeCallbacksAndMessages
                    // drops it, so leaving this screen some other way must destroy the activity
                    // before the delay ends.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.a("run");
                            ActivityNavigator.startActivityWithFinishFlag(WelcomeActivity.this, LoginActivity.class, "finish");
                            SDKHelper.getInstance().loginOut(null);
                        }
                    }, 10 * 1000);
                } else {
                    ActivityNavigator.startActivityWithFinishFlag(WelcomeActivity.this, LoginActivity.class, "finish");
                }
            }
        });
    }

    //检查并申请安装权限
    private io.reactivex.disposables.Disposable installPermissionDisposable;

    /**
     * canDefer is false on the first attempt from the update dialog, so a refusal opens the
     * unknown-sources settings. When that page returns through request 55 it is true, so a second
     * refusal ends the flow.
     */
    private void checkInstallPermission(final boolean canDefer) {
        //android O的情况下，需要添加安装未知应用的权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
            installPermissionDisposable = new RxPermissions(this).request(Manifest.permission.REQUEST_INSTALL_PACKAGES).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) {
                    if (granted) {
                        downloadUpdate();
                    } else {
                        if (canDefer) {
                            if (updateMode == 1) {
                                finish();
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                            return;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Intent i = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                            // The result comes back to onActivityResult as request 55, which runs
                            // this check again.
                            startActivityForResult(i, 55);
                        }
                    }
                }
            });
        } else {
            downloadUpdate();
        }
    }

    @Override
    protected void onDestroy() {
        // Disposes the permission subscriptions first, so their consumers cannot run against a
        // dying activity. It then dismisses the dialogs so no window outlives the activity.
        if (phoneStateDisposable != null) {
            phoneStateDisposable.dispose();
        }
        if (installPermissionDisposable != null) {
            installPermissionDisposable.dispose();
        }
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
        if (mobileDataDialog != null) {
            mobileDataDialog.dismiss();
            mobileDataDialog = null;
        }
        if (updateProgressDialog != null) {
            updateProgressDialog.dismiss();
            updateProgressDialog = null;
        }
        if (handler != null) {
            // Clears queued 1/2 messages and the 10-second login timeout.
            handler.removeCallbacksAndMessages(null);
        }
        SDKHelper.getInstance().unregisterCallback(updateCallback);
        SDKHelper.getInstance().unregisterCallback(loginCallback);

        super.onDestroy();
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a destroyed activity alive.
     * Once the activity is collected, messages are dropped.
     */
    private static final class WeakUpdateHandler extends Handler {
        private WeakReference<WelcomeActivity> activityRef;

        WeakUpdateHandler(WelcomeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null) return;

            switch (msg.what) {
                // 1 means go to the login check (no update, declined, or failed). 2 means a newer
                // version was found.
                case 1:
                    activityRef.get().checkLoginState();
                    break;
                case 2:
                    activityRef.get().showUpdateDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the enabled setting of the system download provider package. Any disabled state
     * returns false; the default and enabled states return true.
     */
    private boolean isDownloadProviderEnabled(Context ctx) {
        int state = ctx.getApplicationContext().getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        // DISABLED_UNTIL_USED is only counted as disabled from API 18 (JELLY_BEAN_MR2) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED ||
                    state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                    state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                return false;
            }
        } else {
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                    state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                return false;
            }
        }

        return true;
    }

    private void downloadUpdate() {
        // The result of NetworkUtils.b() decides whether the download starts at once or the user
        // is asked first.
        boolean wifiIsEnable = NetworkUtils.b();
        // A missing URL skips the update even when updateMode is 1.
        if (TextUtils.isEmpty(downloadUrl)) {
            handler.sendEmptyMessage(1);
            return;
        }

        if (wifiIsEnable) {
            startUpdateService();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.download_without_wifi);
            builder.setTitle(R.string.version_update);
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (mobileDataDialog != null) {
                        mobileDataDialog.dismiss();
                        mobileDataDialog = null;
                    }
                    startUpdateService();
                }
            });
            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (mobileDataDialog != null) {
                        mobileDataDialog.dismiss();
                        mobileDataDialog = null;
                    }
                    if (updateMode == 1) {
                        finish();
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                }
            });
            mobileDataDialog = builder.create();
            // Not cancelable, so the user must pick a button and the flow always moves on.
            mobileDataDialog.setCancelable(false);
            mobileDataDialog.show();
        }
    }

    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.have_new_version_if_update);
        builder.setTitle(R.string.version_update);
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (updateDialog != null) {
                    updateDialog.dismiss();
                    updateDialog = null;
                }
                // Only mode 1 shows the blocking progress dialog, because only mode 1 stays on
                // this screen after the service starts.
                if (updateMode == 1) {
                    updateProgressDialog = new NCProgressDialog(WelcomeActivity.this);
                    updateProgressDialog.setCanceledOnTouchOutside(false);
                    updateProgressDialog.setMessage(getString(R.string.updating));
                    updateProgressDialog.show();
                }
                // false here means a first refusal of the install permission opens the settings
                // page instead of ending the flow.
                checkInstallPermission(false);
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (updateDialog != null) {
                    updateDialog.dismiss();
                    updateDialog = null;
                }
                if (updateMode == 1) {
                    finish();
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        });
        updateDialog = builder.create();
        // Not cancelable, so the flow cannot stall with neither button pressed.
        updateDialog.setCancelable(false);
        updateDialog.show();
    }

    /**
     * Reads the stored "isLogin" flag. When it is set, it reuses "usr_id" (default 0) and
     * "session" (default "") to reconnect without asking for credentials.
     */
    private void checkLoginState() {
        boolean isLogin = SharePreUtil.getBoolean(this, "isLogin", false);
        LogUtils.b("isLogin--->" + isLogin);
        if (isLogin) {
            long userId = SharePreUtil.getLong(this, "usr_id", 0);
            String session = SharePreUtil.getString(this, "session", "");
            LogUtils.b("id:" + userId);
            loginWithSession(userId, session);
        } else {
            //未登录 跳转到登录界面
            ActivityNavigator.startActivityWithFinishFlag(WelcomeActivity.this, LoginActivity.class, "finish");
        }
    }

    private void startUpdateService() {
        // When the provider is enabled, the service gets the URL as the "url" extra. Modes other
        // than 1 go on to the login check at once while the service runs.
        if (isDownloadProviderEnabled(this)) {
            Intent intentUpdate = new Intent(WelcomeActivity.this, UpdateService.class);
            intentUpdate.putExtra("url", downloadUrl);
            startService(intentUpdate);
            if (updateMode != 1) {
                handler.sendEmptyMessage(1);
            }
        } else {
            try {
                // A disabled provider opens its app details page under request 100. If that page
                // is missing it falls back to the full app list; either way onActivityResult
                // checks the provider again.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:com.android.providers.downloads"));
                startActivityForResult(intent, 100);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS), 100);
            }
        }
    }
}
