/*
 * Drives the education control tab, where tiles open homework, album, alarm, video and monitoring
 * screens. The speak button asks for microphone permission, disables itself and shows a
 * non-cancelable recognizer dialog. The listener sends the recognized text with speakToRobot and,
 * on a response, sends control command 2. Both result and error post message 2, and WeakHandler
 * then re-enables the button and makes the dialog cancelable. Video and monitoring first check the
 * wifi-only preference, the video init state and runtime permissions.
 */
package com.rallarix.robotrs20.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.c;
import com.blankj.utilcode.util.f;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robot.utils.SharePreUtil;
import com.rallarix.robotrs20.activity.HomeworkActivity;
import com.rallarix.robotrs20.activity.NewPanMonitorActivity;
import com.rallarix.robotrs20.activity.NewPhotoActivity;
import com.rallarix.robotrs20.activity.NewTaskActivity;
import com.rallarix.robotrs20.activity.VideoActivity;
import com.rallarix.robotrs20.playlist.MediaPlaylistManager;
import com.rallarix.robotrs20.utils.WifiUtils;
import com.blankj.utilcode.util.g;
import com.rallarix.robotrs20.y20cpro_edu.R;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ControlEduFragment extends BaseFragment implements View.OnClickListener {
    private RecognizerDialog recognizerDialog;
    private Handler handler;
    private ImageView speakButton;
    /**
     * Both are replaced on each recognition result, so onDestroy unregisters only the latest pair.
     */
    private RequestCallback robotCallback;
    private RequestCallback controlCallback;

    private RecognizerDialogListener recognizerListener = new RecognizerDialogListener() {
        @Override
        public void onResult(RecognizerResult result, boolean isLast) {
            c.b("result:" + result.getResultString());
            try {
                // The result JSON must hold a "text" field, and a trailing "。" is stripped before
                // sending. Malformed JSON or a missing field goes to the catch, which only logs,
                // so nothing is sent.
                JSONObject jsonObject = new JSONObject(result.getResultString());
                String text = jsonObject.getString("text");
                text = text.replace("。", "");
                robotCallback = new RequestCallback() {
                    @Override
                    public void onFail(int code, String error) {

                    }

                    @Override
                    public void onResponse(Object response) {
                        // getActivity() is passed on, so the connection check is skipped while
                        // isActivityGone() reports the activity gone.
                        if (!isActivityGone()) {
                            controlCallback = MediaPlaylistManager.sendControlCommand(getActivity(), 2);
                        }
                    }
                };
                SDKHelper.getInstance().speakToRobot(text, robotCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Posted whether parsing succeeded or not, so the button comes back after a result
            // that reaches this point.
            handler.sendEmptyMessage(2);
        }

        @Override
        public void onError(SpeechError speechError) {
            c.b(speechError.getErrorDescription());
            // Errors also re-enable the button and let the dialog be dismissed, since onClick
            // disabled both.
            handler.sendEmptyMessage(2);
        }
    };

    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // Non-zero codes are only logged; a failed init disables nothing here.
            if (code != 0) {
                c.b("错误码为:" + code);
            }
        }
    };

    /**
     * Static with a weak reference so queued messages do not keep the fragment alive, and messages
     * are dropped once it is collected. The no-argument Handler constructor binds it to the looper
     * of the thread that creates it.
     */
    private static final class WeakHandler extends Handler {
        private WeakReference<ControlEduFragment> fragmentRef;

        WeakHandler(ControlEduFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (fragmentRef.get() != null) {
                // Only message 2 is handled, undoing what onClick did before showing the dialog;
                // other codes are ignored.
                switch (msg.what) {
                    case 2:
                        fragmentRef.get().speakButton.setEnabled(true);
                        if (fragmentRef.get().recognizerDialog != null) {
                            fragmentRef.get().recognizerDialog.setCancelable(true);
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.control_edu_fragment_layout;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Without an activity no field or listener is set, so the speak button never gets its
        // click listener.
        if (getActivity() == null) {
            return;
        }
        recognizerDialog = new RecognizerDialog(getActivity(), initListener);
        handler = new WeakHandler(this);
        LinearLayout llHomework = findView(view, R.id.ll_homework);
        llHomework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HomeworkActivity.class));
            }
        });
        LinearLayout llAlbum = findView(view, R.id.ll_album);
        llAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NewPhotoActivity.class));
            }
        });
        LinearLayout llAlarm = findView(view, R.id.ll_alarm);
        llAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NewTaskActivity.class));
            }
        });
        LinearLayout llVideo = findView(view, R.id.ll_video);
        llVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // wifi_only defaults to true, so with no saved choice video needs Wi-Fi. Example:
                // Wi-Fi off and the preference unset shows no_wifi, while Wi-Fi off with the
                // preference false moves on to the video init check.
                boolean wifiOnly = SharePreUtil.getBoolean(getActivity(), "wifi_only", true);
                if (!WifiUtils.isWifiConnected(getActivity()) && wifiOnly) {
                    g.a(getString(R.string.no_wifi));
                } else {
                    if (!SDKHelper.getInstance().getVideoInitState()) {
                        g.a(getString(R.string.conn_exception));
                        return;
                    }
                    RxPermissions permissions = new RxPermissions(getActivity());
                    // RxPermissions emits a single true only when both camera and microphone are
                    // granted; otherwise f.a receives no_video_permission.
                    permissions.request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) {
                            if (granted) {
                                Intent intent = new Intent(getActivity(), VideoActivity.class);
                                startActivity(intent);
                            } else {
                                f.a(R.string.no_video_permission);
                            }
                        }
                    });
                }
            }
        });
        LinearLayout llMonitoring = findView(view, R.id.ll_monitoring);
        llMonitoring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same Wi-Fi and video-init gates as the video tile, but only the microphone
                // permission is requested.
                boolean wifiOnly = SharePreUtil.getBoolean(getActivity(), "wifi_only", true);
                if (!WifiUtils.isWifiConnected(getActivity()) && wifiOnly) {
                    g.a(getString(R.string.no_wifi));
                } else {
                    if (!SDKHelper.getInstance().getVideoInitState()) {
                        g.a(getString(R.string.conn_exception));
                        return;
                    }
                    final RxPermissions permissions = new RxPermissions(getActivity());
                    permissions.request(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) {
                            if (granted) {
                                Intent intent = new Intent(getActivity(), NewPanMonitorActivity.class);
                                startActivity(intent);
                            } else {
                                f.a(R.string.no_record_permission);
                            }
                        }
                    });
                }
            }
        });
        speakButton = findView(view, R.id.iv_speak);
        speakButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ignores other views, and runs only while attached, because RxPermissions is built from
        // the activity.
        if (R.id.iv_speak != v.getId() || getActivity() == null) {
            return;
        }
        RxPermissions permissions = new RxPermissions(getActivity());
        permissions.request(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                if (granted) {
                    // Disabling the button and blocking cancel keeps a second recognition from
                    // starting until message 2 restores both. Parameters and listener are set
                    // again before every show.
                    speakButton.setEnabled(false);
                    recognizerDialog.setParameter("language", "zh_cn");
                    recognizerDialog.setParameter("asr_sch", "1");
                    recognizerDialog.setParameter("nlp_version", "2.0");
                    recognizerDialog.setParameter("dot", "0");
                    recognizerDialog.setListener(recognizerListener);
                    recognizerDialog.setCancelable(false);
                    recognizerDialog.show();
                } else {
                    f.a(R.string.no_record_permission);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending message 2 so it cannot touch views after destroy. The handler is null
        // when the view was never built.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (recognizerDialog != null) {
            recognizerDialog.dismiss();
            recognizerDialog = null;
        }
        // Unregisters the callbacks most recently stored by the recognizer listener; earlier ones
        // were overwritten in these fields.
        SDKHelper.getInstance().unregisterCallback(robotCallback);
        SDKHelper.getInstance().unregisterCallback(controlCallback);
    }
}
