/*
 * Runs a full-screen remote video monitoring screen that calls the robot as soon as it opens, lets
 * the user drive it with four hold-to-move arrows, mute the call and send recognised speech to it.
 * Call state changes from the SDK listener are turned into numbered messages (10 connected, 12
 * ended) for MonitoringHandler, which updates the views on the UI thread. Once connected, a
 * one-second timer counts idle seconds and hides the controls after five, and every click or move
 * touch resets that count to zero. onDestroy cancels the timers, drops pending messages,
 * unregisters the listeners and hangs up.
 */
package com.rallarix.robotrs20.activity;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.g;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.RobotCMD;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robot.video.CallStateChangeListener;
import com.rallarix.robotrs20.playlist.MediaPlaylistManager;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程监控界面
 */
public class MonitoringActivity extends SimpleBaseActivity implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = MonitoringActivity.class.getSimpleName();


    private Button playButton;
    private TextView loadingText;
    private TextView muteText;
    private LinearLayout oppositeLayout;
    private TableLayout controlLayout;
    private ImageView upButton;
    private ImageView leftButton;
    private ImageView downButton;
    private ImageView rightButton;
    private View backButton;
    private ImageView backgroundView;
    private ImageView speakButton;
    /**
     * Mirrors the SDK mute state and is changed only after sdkHelper.setMute returns without
     * throwing.
     */
    private boolean muted = false;
    private Handler handler;
    private SDKHelper sdkHelper;

    private Timer loadingTimer;
    private Timer moveTimer;
    private Timer speakTimer;
    /**
     * Counts ticks of the calling animation and is never reset, so the dot count carries on from
     * where an earlier call left it.
     */
    private int tick;
    private RequestCallback monitorCallback;
    private RequestCallback speakCallback;
    private boolean inCall = false;
    private RecognizerDialog recognizerDialog;
    private Timer callTimer;
    /**
     * Idle seconds since the last click or move touch while connected; callTimer raises it and
     * message 6 fires when it reaches 5.
     */
    private int elapsedSeconds;
    private InitListener initListener = new InitListener() {

        @Override
        public void onInit(int code) {
            if (code != ErrorCode.SUCCESS) {
                Log.e("Error", "错误码为:" + code);
            }
        }
    };

    /**
     * Passing 0 hides the status text, while any other string id shows it; either way the
     * background image stays visible until hideCallingUi removes it.
     */
    private void showLoadingText(int id) {
        if (id == 0) {
            loadingText.setVisibility(View.GONE);
        } else {
            loadingText.setText(getString(id));
            loadingText.setVisibility(View.VISIBLE);
        }
        backgroundView.setVisibility(View.VISIBLE);
    }

    /**
     * Any action other than "start" is treated as a stop, so ACTION_UP and ACTION_CANCEL both halt
     * the robot and end the repeat timer that onTouch started.
     */
    private void handleMoveTouch(String action, View view) {
        // Driving counts as activity, so this keeps the controls from auto-hiding while an arrow
        // is held.
        elapsedSeconds = 0;
        if (action.equals("start")) {
            switch (view.getId()) {
                case R.id.up:
                    sendMoveCommand(RobotCMD.FORWARD);
                    break;
                case R.id.left:
                    sendMoveCommand(RobotCMD.LEFT);
                    break;
                case R.id.right:
                    sendMoveCommand(RobotCMD.RIGHT);
                    break;
                case R.id.down:
                    sendMoveCommand(RobotCMD.BACK);
                    break;
            }
        } else {
            sendMoveCommand(RobotCMD.STOP);
            if (moveTimer != null) {
                moveTimer.cancel();
            }
            moveTimer = null;
        }
    }

    /**
     * Sends a single move with a fixed 50 as its second argument; both callback methods are empty,
     * so a failed move is neither reported nor retried.
     */
    private void sendMoveCommand(RobotCMD cmd) {
        SDKHelper sdkHelper = SDKHelper.getInstance();
        sdkHelper.moveRobot(cmd, 50, new RequestCallback() {
            @Override
            public void onResponse(Object response) {
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
            }
        });
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These flags let the screen turn on, show over the lock screen and stay on for the whole
        // monitoring session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_monitoring);
        initialize();
    }

    /**
     * The handler must exist before initSdk runs, because initSdk registers the call listener and
     * starts the call, and that listener posts to the handler.
     */
    private void initialize() {
        handler = new MonitoringHandler(this);
        monitorCallback = MediaPlaylistManager.sendControlCommand(MonitoringActivity.this, 2);

        findViews();

        initSdk();
    }

    /**
     * Shows or hides the arrow table, play button and mute toggle together; message 12 and a tap
     * on the video bring them back.
     */
    private void setControlsVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.GONE;
        controlLayout.setVisibility(vis);
        playButton.setVisibility(vis);
        muteText.setVisibility(vis);
    }

    private void updatePlayButton(boolean playing) {
        playButton.setBackgroundResource(playing ? R.mipmap.zanting : R.mipmap.bofang);
    }

    /**
     * Only CONNECTED, DISCONNECTED and REJECTED are acted on; every other state is logged and
     * ignored.
     */
    private CallStateChangeListener callStateListener = new CallStateChangeListener() {
        @Override
        public void onCallStateChanged(CallState callState, String errorString) {
            LogUtils.d(TAG, "onCallStateChanged:" + callState.toString() + ",msg:" + errorString);
            switch (callState) {
                case CONNECTED:
                    hideCallingUi();
                    handler.sendEmptyMessage(10);
                    break;
                case DISCONNECTED:
                case REJECTED:
                    hideCallingUi();
                    handler.sendEmptyMessage(12);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Goes through runOnUiThread so the views can be touched whichever thread reports the call
     * state, and stops the calling-dots animation.
     */
    private void hideCallingUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingText.setVisibility(View.GONE);
                backgroundView.setVisibility(View.GONE);
                if (loadingTimer != null) {
                    loadingTimer.cancel();
                    loadingTimer = null;
                }
            }
        });
    }

    /**
     * When the SDK reports that the robot is no longer under control, the screen closes unless it
     * is already finishing.
     */
    private SDKHelper.RobotUncontrolListener uncontrolListener = new SDKHelper.RobotUncontrolListener() {
        @Override
        public void onRobotUncontrol() {
            if (!isFinishing()) {
                finish();
            }
        }
    };

    private void setMute(boolean mute) {
        LogUtils.d(TAG, "setMuteState:" + mute);
        try {
            sdkHelper.setMute(mute);
            muted = mute;
            muteText.setSelected(muted);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.video_not_init), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A non-zero return from setSurfaceView, or any exception while registering listeners or
     * placing the call, ends the activity. Because inCall is still false here, toggleCall places
     * the call.
     */
    private void initSdk() {
        sdkHelper = SDKHelper.getInstance();
        try {
            if (sdkHelper.setSurfaceView(this, oppositeLayout) != 0) {
                g.a(getString(R.string.conn_exception));
                finish();
                return;
            }
            sdkHelper.addStateChangeListener(callStateListener);
            sdkHelper.registerRobotUncontrolListener(uncontrolListener);
            toggleCall();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            if (!isFinishing()) {
                finish();
            }
        }
    }


    /**
     * Holds the activity through a WeakReference so queued messages do not keep a destroyed
     * activity alive; each message first checks that the reference is still set.
     */
    private static class MonitoringHandler extends Handler {

        private final WeakReference<MonitoringActivity> activityRef;

        MonitoringHandler(MonitoringActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case 6:
                    activityRef.get().setControlsVisible(false);
                    break;
                case 10:
                    // Message 10 marks the call as live, switches the button to its pause image,
                    // unmutes and re-enables the play button that toggleCall disabled.
                    activityRef.get().inCall = true;
                    activityRef.get().updatePlayButton(true);
                    activityRef.get().setMute(false);
                    activityRef.get().muteText.setVisibility(View.VISIBLE);
                    activityRef.get().playButton.setEnabled(true);
                    // The first run is immediate and later runs are one second apart. Example:
                    // with elapsedSeconds at 0, runs at 0 s to 4 s raise it to 5, and the run at 5
                    // s sees 5 and sends message 6. The check is for equality, so the controls
                    // hide once per idle spell.
                    activityRef.get().callTimer = new Timer();
                    activityRef.get().callTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (activityRef.get().elapsedSeconds == 5) {
                                activityRef.get().handler.sendEmptyMessage(6);
                            }
                            activityRef.get().elapsedSeconds++;
                        }
                    }, new Date(), 1000);
                    Toast.makeText(activityRef.get(), R.string.connected, Toast.LENGTH_LONG).show();
                    break;
                case 12:
                    activityRef.get().playButton.setEnabled(true);
                    // Message 12 restores the idle state: it re-enables play, stops and discards
                    // callTimer, resets the idle count and shows the controls while hiding the
                    // mute toggle.
                    activityRef.get().inCall = false;
                    activityRef.get().updatePlayButton(false);
                    activityRef.get().showLoadingText(0);
                    if (activityRef.get().callTimer != null) {
                        activityRef.get().callTimer.cancel();
                        activityRef.get().callTimer = null;
                    }
                    activityRef.get().elapsedSeconds = 0;
                    activityRef.get().setControlsVisible(true);
                    activityRef.get().muteText.setVisibility(View.GONE);
                    Toast.makeText(activityRef.get(), R.string.disconnected, Toast.LENGTH_LONG).show();
                    break;
                case 13:
                    // Message 13 ends a speech round by allowing another tap and letting the open
                    // dialog be cancelled again.
                    activityRef.get().speakButton.setEnabled(true);
                    if (activityRef.get().recognizerDialog != null) {
                        activityRef.get().recognizerDialog.setCancelable(true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void findViews() {
        // The hardware volume keys then adjust the voice-call stream used by the video call.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        upButton = (ImageView) findViewById(R.id.up);
        upButton.setOnTouchListener(this);
        leftButton = (ImageView) findViewById(R.id.left);
        leftButton.setOnTouchListener(this);
        downButton = (ImageView) findViewById(R.id.down);
        downButton.setOnTouchListener(this);
        rightButton = (ImageView) findViewById(R.id.right);
        rightButton.setOnTouchListener(this);

        oppositeLayout = (LinearLayout) findViewById(R.id.ll_opposite);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        loadingText = (TextView) findViewById(R.id.loading_text);
        backgroundView = (ImageView) findViewById(R.id.iv_bg);
        speakButton = (ImageView) findViewById(R.id.iv_speak);
        speakButton.setOnClickListener(this);
        muteText = (TextView) findViewById(R.id.tv_mute);
        muteText.setOnClickListener(this);
        muteText.setVisibility(View.GONE);
        playButton = (Button) findViewById(R.id.play);
        playButton.setOnClickListener(this);
        controlLayout = (TableLayout) findViewById(R.id.tl_move);
        // Taps on the video area are handled in onClick to bring back or toggle the controls.
        oppositeLayout.setOnClickListener(this);
    }

    /**
     * Every 500 ms appends tick % 4 dots to the calling text. Example: ticks 1, 2, 3 and 4 show
     * one, two, three and zero dots.
     */
    private void startCallingTimer() {
        loadingTimer = new Timer();
        loadingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                tick++;
                final String calling = getString(R.string.calling);
                final StringBuilder builder = new StringBuilder(calling);
                for (int i = 0; i < tick % 4; i++) {
                    builder.append(".");
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingText.setText(builder);
                    }
                });
            }
        }, 500, 500);
    }

    /**
     * Disables the play button until message 10 or 12 arrives, so a second tap cannot start a new
     * request while one is still in progress.
     */
    private void toggleCall() {
        playButton.setEnabled(false);
        if (!inCall) {
            showLoadingText(R.string.calling);
            startCallingTimer();
            sdkHelper.makeMonitoringCall();
        } else {
            showLoadingText(R.string.hanguping);
            try {
                sdkHelper.hangupVideo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * super.onBackPressed runs first and finishes the activity; the hang-up request is still sent
     * afterwards.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showLoadingText(R.string.hanguping);
        try {
            sdkHelper.hangupVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Any click resets the idle count, so the controls stay visible while the user is
        // interacting.
        elapsedSeconds = 0;
        switch (v.getId()) {
            case R.id.play:
                toggleCall();
                break;
            case R.id.back:
                onBackPressed();
                break;
            case R.id.iv_speak:
                speakButton.setEnabled(false);
                // The speech utility is created with the app id on every tap, but the dialog and
                // its parameters are built only once and reused.
                SpeechUtility.createUtility(MonitoringActivity.this, "appid=" + getString(R.string.app_id));
                if (recognizerDialog == null) {
                    recognizerDialog = new RecognizerDialog(MonitoringActivity.this, initListener);
                    recognizerDialog.setParameter("language", "zh_cn");
                    recognizerDialog.setParameter("asr_sch", "1");
                    recognizerDialog.setParameter("nlp_version", "2.0");
                    recognizerDialog.setParameter("dot", "0");
                }
                // After 15 s a dialog that is still open is dismissed, and message 13 re-enables
                // the speak button and cancelling. An earlier tap's timeout is cancelled first, so
                // it can't close this dialog.
                if (speakTimer != null) {
                    speakTimer.cancel();
                }
                speakTimer = new Timer();
                speakTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (recognizerDialog != null && recognizerDialog.isShowing()) {
                            handler.sendEmptyMessage(13);
                            recognizerDialog.dismiss();
                        }
                    }
                }, 15000);
                // A new listener is set on each tap. A result is parsed as JSON, and its "text"
                // field is sent for the robot to speak. A parse error skips the send, but message
                // 13 is still posted.
                recognizerDialog.setListener(new RecognizerDialogListener() {
                    @Override
                    public void onResult(RecognizerResult recognizerResult, boolean b) {
                        Log.d("Result", "result:" + recognizerResult.getResultString());
                        try {
                            JSONObject jsonObject = new JSONObject(recognizerResult.getResultString());
                            String text = jsonObject.getString("text");
                            speakCallback = new RequestCallback() {
                                @Override
                                public void onResponse(Object response) {

                                }

                                @Override
                                public void onFail(int errorCode, String errorMsg) {

                                }
                            };
                            SDKHelper.getInstance().speakToRobot(text, speakCallback);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessage(13);

                    }

                    @Override
                    public void onError(SpeechError speechError) {
                        Log.d("errorXF", "errorXF:" + speechError.getErrorDescription());
                        handler.sendEmptyMessage(13);
                    }
                });
                recognizerDialog.show();
                // The dialog cannot be cancelled until message 13 arrives from a result, an error
                // or the timeout.
                recognizerDialog.setCancelable(false);
                break;
            case R.id.tv_mute:
                setMute(!muted);
                break;
            case R.id.ll_opposite:
                // With the controls hidden, the first tap shows all of them; after that, taps only
                // toggle the play button. Taps before the call connects do nothing.
                if (inCall) {
                    if (controlLayout.getVisibility() == View.GONE) {
                        setControlsVisible(true);
                    } else if (playButton.getVisibility() != View.GONE) {
                        playButton.setVisibility(View.GONE);
                    } else {
                        playButton.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping callTimer and clearing the handler queue keeps late idle ticks and call
        // messages from reaching views after destruction.
        if (callTimer != null) {
            callTimer.cancel();
            callTimer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        hideCallingUi();
        sdkHelper.unregisterCallback(monitorCallback);
        try {
            sdkHelper.removeStateChangeListener(callStateListener);
            sdkHelper.removeRobotUncontrolListener(uncontrolListener);
            sdkHelper.hangupVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SDKHelper.getInstance().unregisterCallback(speakCallback);
    }

    @SuppressWarnings("AccessStaticViaInstance")
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        // Pressing sends one move at once and then repeats it every second for as long as the
        // arrow is held. Returning true consumes the event, so the matching UP or CANCEL still
        // reaches this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            handleMoveTouch("start", v);
            if (moveTimer != null) {
                moveTimer.cancel();
            }
            moveTimer = new Timer();
            moveTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    handleMoveTouch("start", v);
                }
            }, 1000, 1000);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            handleMoveTouch("stop", v);
        }
        return true;
    }

}
