/*
 * Control panel whose entries open the album, alarm, video, monitoring and, on matching edu
 * builds, homework activities, plus a button for speaking a command to the robot. isEduVersion
 * picks the layout and decides whether the homework entry gets wired. It compares product config
 * values and the connected robot's firmware version prefix. The video and monitoring entries first
 * check the Wi-Fi-only preference and the SDK's video init state, then request runtime permissions
 * through RxPermissions. Speech goes through an iFlytek recognizer dialog. The recognized text,
 * with full stops removed, is sent to the robot, and on success control command 2 goes through
 * MediaPlaylistManager. onDestroy clears handler messages, dismisses the dialog and unregisters
 * both SDK callbacks.
 */
package com.rallarix.robotrs20.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.g;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.bugly.crashreport.CrashReport;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.Robot;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robot.utils.SharePreUtil;
import com.rallarix.robotrs20.RsApplication;
import com.rallarix.robotrs20.activity.HomeworkActivity;
import com.rallarix.robotrs20.activity.NewPanMonitorActivity;
import com.rallarix.robotrs20.activity.NewPhotoActivity;
import com.rallarix.robotrs20.activity.NewTaskActivity;
import com.rallarix.robotrs20.activity.VideoActivity;
import com.rallarix.robotrs20.device.RobotControlManager;
import com.rallarix.robotrs20.playlist.MediaPlaylistManager;
import com.rallarix.robotrs20.utils.AppConfig;
import com.rallarix.robotrs20.utils.WifiUtils;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.lang.ref.WeakReference;

import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public class ControlFragment extends BaseFragment {

    private static final String TAG = "ControlFragment";

    private ImageView speakButton;

    /**
     * Created in initViews next to the recognizer dialog. The dialog listener posts message 2 to
     * it after each error or result.
     */
    private ControlHandler handler;
    private RecognizerDialog recognizerDialog;

    private RequestCallback speakCallback;
    private RequestCallback followUpCallback;

    /**
     * Set as the dialog's listener just before each show. handler is created in the same initViews
     * step as the dialog, so it exists whenever these callbacks can run.
     */
    private RecognizerDialogListener dialogListener = new RecognizerDialogListener() {
        @Override
        public void onError(SpeechError speechError) {
            Log.i(TAG, "errorXF:" + speechError.getErrorDescription());
            handler.sendEmptyMessage(2);
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            Log.i(TAG, "result:" + recognizerResult.getResultString());
            try {
                JSONObject json = new JSONObject(recognizerResult.getResultString());
                // getString throws JSONException when "text" is missing. The catch logs it, and
                // message 2 is still posted below.
                String result = json.getString("text");
                //去掉句号
                result = result.replace("。", "");
                speakCallback = new RequestCallback() {
                    @Override
                    public void onResponse(Object o) {
                        // The robot may answer after the user has left. Without a live activity
                        // the follow-up command is skipped, since sendControlCommand needs
                        // getActivity().
                        if (isActivityGone()) {
                            return;
                        }
                        // Sent only after the robot accepts the speech. Its callback is kept so
                        // onDestroy can unregister it.
                        followUpCallback = MediaPlaylistManager.sendControlCommand(getActivity(), 2);
                    }

                    @Override
                    public void onFail(int code, String msg) {

                    }
                };
                SDKHelper.getInstance().speakToRobot(result, speakCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(2);
        }
    };

    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int errorCode) {
            // Any non-zero code is only logged. The dialog was already created and is still shown
            // on later taps.
            if (errorCode != 0) {
                Log.e(TAG, "错误码为:" + errorCode);
            }
        }
    };

    /**
     * Compares the literal "y20cpro_edu" against two config fields in turn, and the first match
     * decides which firmware prefixes count. For example, when productY20cproEdu equals it, a
     * robot version beginning "Y20C-B_EDU_YOS4_1" returns true. When only productY20cpro matches,
     * versions beginning "Y20D-A_YOS4_1" or "Y20D-B_YOS4_1" return true. No robot, an empty
     * version or any other prefix returns false.
     */
    private boolean isEduVersion() {
        if ("y20cpro_edu".equals(AppConfig.productY20cproEdu)) {
            Robot robot = RobotControlManager.getInstance().getRobot();
            if (robot != null && !TextUtils.isEmpty(robot.getVersion())
                    && robot.getVersion().startsWith("Y20C-B_EDU_YOS4_1")) {
                return true;
            }
        } else if ("y20cpro_edu".equals(AppConfig.productY20cpro)) {
            Robot robot = RobotControlManager.getInstance().getRobot();
            if (robot != null && !TextUtils.isEmpty(robot.getVersion())
                    && (robot.getVersion().startsWith("Y20D-A_YOS4_1") || robot.getVersion().startsWith("Y20D-B_YOS4_1"))) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        // Called from onCreateView, so the robot known at that moment fixes the layout for this
        // view's lifetime.
        if (isEduVersion()) {
            return R.layout.control_edu_fragment_layout;
        } else {
            return R.layout.control_fragment_layout;
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // Without an activity, neither the dialog nor the handler can be built. Bugly user data
        // records which of the view or its context was null, for example "viewContextNotNull", and
        // no entry gets a click listener.
        if (getActivity() == null) {
            CrashReport.putUserData(RsApplication.getAppContext(), "getActivityNull", view == null ? "viewNull" : view.getContext() == null ? "viewContextNull" : "viewContextNotNull");
            return;
        }
        recognizerDialog = new RecognizerDialog(getActivity(), initListener);
        handler = new ControlHandler(this);

        // Uses the same check as getLayoutId, so the homework entry is looked up only when the edu
        // layout was the one inflated.
        if (isEduVersion()) {
            LinearLayout homeworkLayout = view.findViewById(R.id.ll_homework);
            homeworkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ControlFragment.this.startActivity(new Intent(getActivity(), HomeworkActivity.class));
                }
            });
        }

        LinearLayout albumLayout = findView(view, R.id.ll_album);
        albumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), NewPhotoActivity.class));
            }
        });

        LinearLayout alarmLayout = findView(view, R.id.ll_alarm);
        alarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NewTaskActivity.class));
            }
        });

        LinearLayout videoLayout = findView(view, R.id.ll_video);
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wi-Fi-only defaults to true when nothing is stored. On mobile data with that
                // default, g.a is called with no_wifi and nothing opens.
                boolean wifiOnly = SharePreUtil.getBoolean(getActivity(), "wifi_only", true);
                if (!WifiUtils.isWifiConnected(getActivity()) && wifiOnly) {
                    g.a(getString(R.string.no_wifi));
                    return;
                }

                // Stops here while the SDK reports that its video side is not initialized.
                if (!SDKHelper.getInstance().getVideoInitState()) {
                    g.a(getString(R.string.conn_exception));
                    return;
                }

                RxPermissions rxPermission = new RxPermissions(getActivity());
                // Camera and microphone are both needed. RxPermissions emits true only when every
                // requested permission is granted.
                rxPermission.request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                        .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean isGranted) {
                            if (isGranted) {
                                startActivity(new Intent(getActivity(), VideoActivity.class));
                            } else {
                                g.a(R.string.no_video_permission);
                            }
                        }
                    });
            }
        });

        LinearLayout monitoringLayout = findView(view, R.id.ll_monitoring);
        monitoringLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same Wi-Fi and video-init gates as the video entry, but only the microphone
                // permission is requested.
                boolean wifiOnly = SharePreUtil.getBoolean(getActivity(), "wifi_only", true);
                if (!WifiUtils.isWifiConnected(getActivity()) && wifiOnly) {
                    g.a(getString(R.string.no_wifi));
                    return;
                }

                if (!SDKHelper.getInstance().getVideoInitState()) {
                    g.a(getString(R.string.conn_exception));
                    return;
                }

                RxPermissions rxPermissions = new RxPermissions(getActivity());
                rxPermissions.request(Manifest.permission.RECORD_AUDIO)
                        .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isGranted) {
                        if (isGranted) {
                            startActivity(new Intent(getActivity(), NewPanMonitorActivity.class));
                        } else {
                            g.a(R.string.no_record_permission);
                        }
                    }
                });
            }
        });

        speakButton = findView(view, R.id.iv_speak);
        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Permission is requested on every tap, so a grant made in system settings takes
                // effect on the next tap.
                RxPermissions rxPermissions = new RxPermissions(getActivity());
                rxPermissions.request(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isGranted) {
                        if (isGranted) {
                            // Parameters and the listener are set again before every show because
                            // the same dialog instance is reused across taps.
                            recognizerDialog.setParameter("language", "zh_cn");
                            recognizerDialog.setParameter("asr_sch", "1");
                            recognizerDialog.setParameter("nlp_version", "2.0");
                            recognizerDialog.setParameter("dot", "0");
                            recognizerDialog.setListener(dialogListener);
                            recognizerDialog.setCancelable(true);
                            recognizerDialog.show();
                        } else {
                            g.a(R.string.no_record_permission);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so none run after destruction. handler is null when initViews
        // returned early for a missing activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (recognizerDialog != null) {
            // Dismissing releases the dialog's window before the fragment goes away. Clearing the
            // field stops later code from showing a dialog tied to the old activity.
            recognizerDialog.dismiss();
            recognizerDialog = null;
        }

        SDKHelper.getInstance().unregisterCallback(speakCallback);
        SDKHelper.getInstance().unregisterCallback(followUpCallback);
    }

    /**
     * Static, with the fragment held weakly, so queued messages do not keep a destroyed fragment
     * alive.
     */
    private static final class ControlHandler extends Handler {
        private WeakReference<ControlFragment> fragmentRef;

        ControlHandler(ControlFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The fragment may already be collected when a queued message runs; in that case the
            // message is dropped.
            if (fragmentRef.get() == null) {
                return;
            }

            switch (msg.what) {

            }
        }
    }
}
