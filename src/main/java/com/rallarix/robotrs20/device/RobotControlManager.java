/*
 * Manages the app's link to one robot through SDKHelper: opening and closing the socket session,
 * binding and unbinding, taking and releasing control, and sending music and timed shutdown
 * commands. Each public request builds a RequestCallback that carries its follow-up steps and
 * returns it to the caller, and most of them return null without sending when no network is
 * available. Successful control goes through saveRobot, which keeps the robot in memory and as
 * JSON under the "robot_id" preference; connectSocket later reads that record to take control
 * again. Many failures pass a message to g.a and, depending on the result code, reset the activity
 * stack to AppActivities.activityClass or LoginActivity.
 */
package com.rallarix.robotrs20.device;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.g;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.CountDownEntity;
import com.rallarix.robot.entity.Robot;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robot.utils.SharePreUtil;
import com.rallarix.robot.video.VideoFacade;
import com.rallarix.robotrs20.AppActivities;
import com.rallarix.robotrs20.activity.LoginActivity;
import com.rallarix.robotrs20.config.MainLauncher;
import com.rallarix.robotrs20.playlist.MediaPlaylistManager;
import com.rallarix.robotrs20.service.RobotStateService;
import com.rallarix.robotrs20.utils.ActivityNavigator;
import com.rallarix.robotrs20.utils.ActivityStack;
import com.rallarix.robotrs20.utils.ValidateUtils;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.List;

public class RobotControlManager {
    /**
     * Created on the first getInstance call and then reused, so the controlling flag and the
     * current robot are shared by every caller.
     */
    private static RobotControlManager instance;

    /**
     * Set true when a control request succeeds and false as soon as stopControl starts, before the
     * server answers; setControlling can also change it.
     */
    private boolean controlling = false;
    /**
     * The robot under control, set by saveRobot and findAndControlRobot and cleared by
     * disconnectSocket and by a successful stopControl. stopControl reads it to build the
     * uncontrol request.
     */
    private Robot robot;

    private RobotControlManager() {
    }

    /**
     * Builds the instance lazily on first use.
     */
    public static RobotControlManager getInstance() {
        if (instance == null) {
            synchronized (RobotControlManager.class) {
                instance = new RobotControlManager();
            }
        }
        return instance;
    }

    /**
     * Opens the SDK socket session for user pId with token and returns the callback it registered.
     * With stayOnPage the user goes straight to AppActivities.activityClass. Without it, the robot
     * saved under "robot_id" is taken under control again if its record parses, and otherwise the
     * same screen opens.
     */
    public RequestCallback connectSocket(final Application application, final String startFrom, long pId, String token, final boolean stayOnPage) {
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onResponse(Object o) {
                // The stored phone defaults to 0 when absent, so the SDK and the crash report then
                // receive "0".
                Long phone = SharePreUtil.getLong(application, "user_phone", 0);

                SDKHelper.getInstance().setPhoneNum(phone + "", pId);
                CrashReport.setUserId(phone + "");
                if (stayOnPage) {
                    ActivityNavigator.startActivityFromApplication(application, AppActivities.activityClass, startFrom);
                } else {
                    String savedRobotJson = SharePreUtil.getString(application, "robot_id", "");
                    LogUtils.b("上次控制机器=" + savedRobotJson);

                    // The string is empty when saveRobot never stored a robot or when unbindRobot
                    // or stopControl deleted the record.
                    if (!TextUtils.isEmpty(savedRobotJson)) {
                        Robot oldRobot = new Gson().fromJson(savedRobotJson, Robot.class);

                        String robotId;
                        if (oldRobot == null) {
                            // The crash report always receives a RobotId value, with the text
                            // "null" when the JSON parsed to nothing.
                            robotId = "null";
                        } else {
                            robotId = oldRobot.getId();
                        }
                        CrashReport.putUserData(application, "RobotId", robotId);

                        if (oldRobot != null) {
                            // stayOnPage is false on this path, so a later control failure that
                            // goes through showErrorToast resets the stack to
                            // AppActivities.activityClass instead of leaving the current screen.
                            controlRobot(application, String.valueOf(oldRobot.getRid()), stayOnPage);
                        } else {
                            ActivityNavigator.startActivityFromApplication(application, AppActivities.activityClass, startFrom);
                        }
                    } else {
                        ActivityNavigator.startActivityFromApplication(application, AppActivities.activityClass, startFrom);
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                LogUtils.b("socket连接失败");
                // Result -2 skips the login_fail message. Every failure still logs out of the SDK
                // and opens LoginActivity.
                if(ret != -2){
                    g.a(application.getString(R.string.login_fail));
                }
                SDKHelper.getInstance().loginOut(null);
                ActivityNavigator.startActivityFromApplication(application, LoginActivity.class, startFrom);

            }
        };

        SDKHelper.getInstance().connectSocket(pId, token, callback);
        return callback;
    }

    /**
     * Binds robotId with verifyCode and, once bound, looks the robot up and takes control of it.
     * Returns null without sending when there is no network.
     */
    public RequestCallback bindRobot(final Application application, final String robotId, final String verifyCode) {
        if (!ValidateUtils.isNetworkAvailable(application)) {
            g.a(application.getString(R.string.network_fail));
            return null;
        }

        RequestCallback bindRequest = new RequestCallback() {
            @Override
            public void onResponse(Object o) {
                LogUtils.b("绑定成功=" + o);
                findAndControlRobot(application, robotId, verifyCode);
            }

            @Override
            public void onFail(int ret, String msg) {
                LogUtils.b("邦定失败" + ret + "---" + msg);
                // Result 3 is treated like success and goes on to control, so showBindError never
                // receives 3 from this path.
                if(ret == 3){
                    findAndControlRobot(application, robotId, verifyCode);
                }else {
                    showBindError(application, ret, msg);
                }
            }
        };
        SDKHelper.getInstance().bindRobot(robotId, verifyCode, bindRequest);
        return bindRequest;
    }

    /**
     * Fetches the user's robot list and takes control of each entry whose serial equals verifyCode
     * and whose id equals robotId. A failed fetch does nothing.
     */
    private void findAndControlRobot(final Application application, final String robotId, final String verifyCode) {
        SDKHelper.getInstance().getRobotsInfo(new RequestCallback() {
            @Override
            public void onResponse(Object o) {
                LogUtils.b("设备列表：" + o);
                List<Robot> robots = (List<Robot>) o;
                for (Robot robot : robots) {
                    if (robot.getSerial().equals(verifyCode) && robot.getId().equals(robotId)) {
                        // Passing true for stayOnPage keeps the current screen open on ordinary
                        // control errors. The loop does not stop at the first match.
                        controlRobot(application, String.valueOf(robot.getRid()), true);
                        RobotControlManager.this.robot = robot;
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {

            }
        });
    }

    /**
     * Maps a bind result code to a message resource: for example 4 gives pass_num and 1 gives
     * robot_not_exist. Any code not listed, such as 0 or 9, falls back to expire_relogin.
     */
    private void showBindError(Context context, int resultCode, String msg) {
        int textResId;
        switch (resultCode) {
            case -3:
                textResId = R.string.exception_error;
                break;
            case -1:
                textResId = R.string.argu_error;
                break;
            case 1:
                textResId = R.string.robot_not_exist;
                break;
            case 2:
                textResId = R.string.argu_wrong;
                break;
            case 3:
                textResId = R.string.binded;
                break;
            case 4:
                textResId = R.string.pass_num;
                break;
            case 5:
                textResId = R.string.robot_not_match;
                break;
            default:
                textResId = R.string.expire_relogin;
        }
        g.a(context.getString(textResId));
    }

    /**
     * Same as the four-argument form with no follow-up callback, so on success MainLauncher opens
     * the main screen.
     */
    public RequestCallback controlRobot(final Application application, String robotId, boolean stayOnPage) {
        return  controlRobot(application, robotId, stayOnPage, null);
    }


    /**
     * Sends a control request for robotId; the callers in this class pass the robot's rid as text.
     * On success it sets controlling, saves the robot, starts RobotStateService, and then either
     * forwards the result to requestCallback or launches the main screen. Returns null without
     * sending when there is no network.
     */
    public RequestCallback controlRobot(final Application application, String robotId, boolean stayOnPage, final RequestCallback requestCallback) {
        if (!ValidateUtils.isNetworkAvailable(application)) {
            g.a(application.getString(R.string.network_fail));
            return null;
        }
        RequestCallback controlRequest = new RequestCallback() {
            @Override
            public void onResponse(Object o) {
                LogUtils.b("控制成功 =" + o.toString());
                controlling = true;

                // The cast requires the response to be a Robot. saveRobot persists it so that
                // connectSocket can take control again later.
                Robot robot = (Robot) o;

                saveRobot(application, robot);

                application.startService(new Intent(application, RobotStateService.class));
                 if(requestCallback != null){
                     requestCallback.onResponse(o);
                 }else {
                     MainLauncher.launchMain(application);
                 }
            }

            @Override
            public void onFail(int ret, String msg) {
                LogUtils.b("控制失败 ret=" + ret + "，msg=" + msg);
                // The raw message goes to g.a and to requestCallback, and handleControlError still
                // runs afterwards, so both the caller's failure handling and the screen change
                // happen.
                g.a("设备控制失败：" + msg);
                if(requestCallback != null){
                    requestCallback.onFail(ret, msg);
                }

                handleControlError(application, ret, msg, stayOnPage);
            }
        };

        SDKHelper.getInstance().controlRobot(robotId, controlRequest);
        return controlRequest;
    }

    private void showErrorAndRestartLogin(Application application, String message) {
        g.a(message);
        ActivityStack.startActivityAndFinishOthers(LoginActivity.class);
    }

    /**
     * Splits result codes into two groups. Codes 1 to 5 and any unlisted code go through
     * showErrorToast, which respects stayOnPage. Codes -4, -3, -2, 6 and 7 always switch to
     * LoginActivity; for example ret 6 yields login_expire and ret 7 yields login_error.
     */
    private void handleControlError(final Application application, int ret, String msg, boolean stayOnPage) {
        switch (ret) {
            case 1:
                showErrorToast(application, application.getString(R.string.robot_not_exist), stayOnPage);
                break;
            case 4:
                showErrorToast(application, application.getString(R.string.robot_not_online), stayOnPage);
                break;
            case 5:
                showErrorToast(application, application.getString(R.string.not_binded), stayOnPage);
                break;
            case -4:
                showErrorAndRestartLogin(application, application.getString(R.string.net_disconn));
                break;
            case -2:
            case 6:
            case 7:
                showErrorAndRestartLogin(application, application.getString(
                        ret == -2 ? R.string.not_login :
                                (ret == 6 ? R.string.login_expire : R.string.login_error)));
                break;
            case -3:
                showErrorAndRestartLogin(application, application.getString(R.string.exception_fail));
                break;
            case 2:
                showErrorToast(application, application.getString(R.string.robot_other_control), stayOnPage);
                break;
            case 3:
                showErrorToast(application, application.getString(R.string.robot_controlled), stayOnPage);
                break;
            default:
                showErrorToast(application, application.getString(R.string.robot_exception), stayOnPage);
                break;
        }
    }

    /**
     * When stayOnPage is true the current screen stays open.
     */
    private void showErrorToast(Application application, String message, boolean stayOnPage) {
        g.a(message);
        if (!stayOnPage) {
            ActivityStack.startActivityAndFinishOthers(AppActivities.activityClass);
        }
    }

    /**
     * Ends the SDK session through loginOut; the outcome is only logged.
     */
    public RequestCallback disconnectSocket(Context context) {
        // The robot reference is dropped before the request is sent, whatever the outcome.
        robot = null;

        RequestCallback callback = new RequestCallback() {
            @Override
            public void onResponse(Object o) {
                LogUtils.b("socket断开成功！");
            }

            @Override
            public void onFail(int ret, String msg) {
                LogUtils.b("断开socket失败：" + ret + "----" + msg);
            }
        };
        SDKHelper.getInstance().loginOut(callback);
        return callback;
    }

    public RequestCallback unbindRobot(Context context, Robot robot){
        return unbindRobot(context, robot, null);
    }

    /**
     * Unbinds the robot by id and serial. On success the saved "robot_id" record is removed only
     * when it names the same robot, so connectSocket no longer takes that robot back.
     * requestCallback is told only about success.
     */
    public RequestCallback unbindRobot(Context context, final Robot robot, final RequestCallback requestCallback) {
        if (!ValidateUtils.isNetworkAvailable(context)) {
            g.a(context.getString(R.string.network_fail));
            return null;
        }

        RequestCallback unbindRequest = new RequestCallback() {
            @Override
            public void onResponse(Object o) {
                LogUtils.b("解绑成功" + robot.getId());
                String robotStr = SharePreUtil.getString(context, "robot_id", "");
                LogUtils.b(robotStr);
                if (!TextUtils.isEmpty(robotStr)) {
                    Robot savedRobot = new Gson().fromJson(robotStr, Robot.class);
                    // Compares by getId, so a saved record for a different robot is kept.
                    if (robot.getId().equals(savedRobot.getId())) {
                        SharePreUtil.deleShare(context, "robot_id");
                        LogUtils.b("解绑成功----删除记录" + SharePreUtil.getString(context, "robot_id", ""));
                    }

                }

                if(requestCallback != null){
                    requestCallback.onResponse(o);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                g.a("解绑失败");
            }
        };
        SDKHelper.getInstance().unbindRobot(robot.getId(), robot.getSerial(), unbindRequest);
        return unbindRequest;
    }

    /**
     * Sends a music command with a play status. Any failure passes device_not_online to g.a and
     * resets the stack to AppActivities.activityClass.
     */
    public RequestCallback sendPlayMusicCommand(final Activity activity, final int command, int playStatus) {
        if (!ValidateUtils.isNetworkAvailable(activity)) {
            g.a(activity.getString(R.string.network_fail));
            return null;
        }
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onResponse(Object o) {
                LogUtils.b("发送成功" + command);
            }

            @Override
            public void onFail(int ret, String msg) {
                g.a(activity.getString(R.string.device_not_online));
                ActivityStack.startActivityAndFinishOthers(AppActivities.activityClass);
            }
        };
        SDKHelper.getInstance().controlPlayMusicRobotSocket(command, playStatus, callback);
        return callback;
    }

    /**
     * Releases control of the current robot. The controlling flag and the shared playlist are
     * cleared before the request goes out, so they stay cleared even if the server refuses.
     */
    public RequestCallback stopControl(final Context context, final boolean disconnectSocket) {
        if (!ValidateUtils.isNetworkAvailable(context)) {
            g.a(context.getString(R.string.network_fail));
            return null;
        }

        controlling = false;

        MediaPlaylistManager.reset();

        RequestCallback callback = new RequestCallback() {
            @Override
            public void onResponse(Object o) {
                robot = null;

                context.stopService(new Intent(context,RobotStateService.class));

                LogUtils.b("解除控制成功！");
                // With disconnectSocket set, the saved "robot_id" record is kept, so the next
                // connectSocket without stayOnPage tries that robot again. Without it, the record
                // is deleted and the stack resets.
                if (disconnectSocket) {
                    disconnectSocket(context);
                } else {
                    SharePreUtil.deleShare(context, "robot_id");
                    ActivityStack.startActivityAndFinishOthers(AppActivities.activityClass);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                LogUtils.b("解除控制失败：" + ret + "====" + msg);
                // Only result -2 changes the screen; other failures are just logged.
                if(ret == -2){
                    ActivityStack.startActivityAndFinishOthers(AppActivities.activityClass);
                }
            }
        };
        // Without a current robot no uncontrol request is made, and the callback is returned
        // without being sent.
        if (robot != null) {
            SDKHelper.getInstance().unControlRobot(String.valueOf(robot.getRid()), callback);

        }
        return callback;
    }

    /**
     * Sends the countdown held in countDownEntity to the robot; both outcomes are only logged.
     */
    public RequestCallback sendTimedShutdown(Context context, CountDownEntity countDownEntity) {
        if (!ValidateUtils.isNetworkAvailable(context)) {
            g.a(context.getString(R.string.network_fail));
            return null;
        }

        RequestCallback callback = new RequestCallback() {
            @Override
            public void onResponse(Object o) {
                LogUtils.b("发送定时关机命令成功");
            }

            @Override
            public void onFail(int ret, String msg) {
                LogUtils.b("发送定时关机命令失败" + ret + "----" + msg);
            }
        };
        SDKHelper.getInstance().sendTimedShutdownCmdSocket(countDownEntity, callback);
        return callback;
    }

    public void setControlling(boolean controlling) {
        this.controlling = controlling;
    }

    public boolean isControlling() {
        return controlling;
    }

    public Robot getRobot() {
        return robot;
    }

    /**
     * The one place that records a controlled robot: in memory, in VideoFacade, and in the
     * "robot_id" preference as Gson JSON. It then asks MediaPlaylistManager to load the robot's
     * playlist into the shared media list.
     */
    public void saveRobot(Context context, Robot robot) {
        this.robot = robot;
        VideoFacade.getInstance().setRobotId(robot.getId());
        SharePreUtil.putString(context, "robot_id", new Gson().toJson(robot));
        LogUtils.b("setmRobot=" + robot.toString());

        MediaPlaylistManager.queryRobotPlayList(context, robot);
    }

}
