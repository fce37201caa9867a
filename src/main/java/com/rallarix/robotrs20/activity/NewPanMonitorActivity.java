/*
 * Runs a remote monitoring video call with a robot and lets the user steer it, mute the call and
 * send recognized speech to it. onCreate creates the handler, binds views and asks SDKHelper to
 * attach video to a layout, then places the call. Call-state callbacks, timers and recognizer
 * results arrive on other threads and post handler messages: 10 connected, 12 ended, 6 idle, 13
 * speech done. The handler makes the matching view changes on the main thread. Joystick moves are
 * sent at once and repeated each second until release, and each move or tap resets a one-second
 * idle counter that hides the controls after about five seconds.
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
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.g;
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
import com.rallarix.robotrs20.view.RockerView;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPanMonitorActivity extends SimpleBaseActivity implements View.OnClickListener,
        View.OnTouchListener {

    private static final String TAG = "NewPanMonitorActivity";

    /**
     * Repeats the current joystick direction every second while the stick is held; non-null means
     * a move is in progress, which onDestroy uses to decide whether to send a stop.
     */
    private Timer moveTimer;
    /**
     * Closes a recognizer dialog that is still open 15 seconds after a speak tap.
     */
    private Timer speakTimer;

    private LinearLayout oppositeLayout;
    private RockerView rockerView;
    private ImageView backgroundImage;
    private TextView loadingText;
    private Button playButton;
    private ImageView speakButton;
    private TextView muteText;

    private View backButton;

    /**
     * Drives the dotted calling text; set by startCallingAnimation and cancelled by resetCallingUi
     * on a handled call state.
     */
    private Timer callingTimer;
    /**
     * Counts animation ticks and is never reset, so a new call resumes the dot cycle where the
     * last one stopped.
     */
    private int callingDots;
    /**
     * Seconds since the last tap or move command, advanced by connectTimer; the tick that finds 5
     * hides the controls.
     */
    private int elapsedSeconds;
    private boolean muted = false;
    /**
     * Set only by handler messages 10 and 12, and decides whether the play button places a call or
     * hangs up.
     */
    private boolean connected = false;
    private SDKHelper sdkHelper;
    private Handler handler;
    /**
     * One-second tick that advances elapsedSeconds while connected; created on message 10,
     * cancelled on message 12 and in onDestroy.
     */
    private Timer connectTimer;

    /**
     * Kept together with speakCallback so onDestroy can unregister both from SDKHelper.
     */
    private RequestCallback monitorCallback;
    private RequestCallback speakCallback;

    /**
     * Reports recognizer setup; only a nonzero code is logged.
     */
    private InitListener initListener = new InitListener() {

        @Override
        public void onInit(int code) {
            if (code != 0) {
                Log.e("Error", "错误码为:" + code);
            }
        }
    };


    /**
     * Created on the first speak tap and reused afterwards; its listener is replaced on every tap.
     */
    private RecognizerDialog recognizerDialog;


    /**
     * Closes the screen when SDKHelper reports the robot is no longer under control; the
     * isFinishing check avoids finishing twice.
     */
    private SDKHelper.RobotUncontrolListener uncontrolListener = new SDKHelper.RobotUncontrolListener() {
        @Override
        public void onRobotUncontrol() {
            if (!isFinishing()) {
                NewPanMonitorActivity.this.finish();
            }
        }
    };

    /**
     * May run off the main thread, so views are only touched through resetCallingUi's
     * runOnUiThread and message 12 or 10; other states are only logged.
     */
    private CallStateChangeListener callStateListener = new CallStateChangeListener() {
        @Override
        public void onCallStateChanged(CallState state, String msg) {
            LogUtils.d(TAG, "onCallStateChanged:" + state.toString() + ",msg:" + msg);
            switch (state) {
                case DISCONNECTED:
                case REJECTED:
                    resetCallingUi();
                    handler.sendEmptyMessage(12);
                    break;
                case CONNECTED:
                    resetCallingUi();
                    handler.sendEmptyMessage(10);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A zero resource id hides the text instead of looking up a string; the background image is
     * shown in both cases, so showLoadingMessage(0) on disconnect still covers the video area.
     */
    private void showLoadingMessage(int loadingMessage) {
        if (loadingMessage == 0) {
            loadingText.setVisibility(View.GONE);
        } else {
            loadingText.setText(getString(loadingMessage));
            loadingText.setVisibility(View.VISIBLE);
        }
        backgroundImage.setVisibility(View.VISIBLE);
    }

    /**
     * Sends one move command with the fixed value 50; both callback methods are empty, so success
     * and failure are handled alike.
     */
    private void executeMove(final RobotCMD cmd) {
        LogUtils.d("moveExecute=" + cmd.name());
        SDKHelper.getInstance().moveRobot(cmd, 50, new RequestCallback() {

            @Override
            public void onFail(int code, String msg) {
            }

            @Override
            public void onResponse(Object data) {
            }
        });
    }


    /**
     * Every call resets the idle counter, so a held stick, which repeats start each second, keeps
     * the controls visible. start maps the four stick directions to commands; any other direction
     * leaves cmd null and nothing is sent. Any other status sends STOP and drops the repeater, and
     * direction is not read there, so null is passed.
     */
    private void controlMove(final String status, final RockerView.Direction direction) {
        elapsedSeconds = 0;
        if (status.equals("start")) {
            RobotCMD cmd = null;
            switch (direction) {
                case DIRECTION_LEFT:
                    cmd = RobotCMD.LEFT;
                    break;
                case DIRECTION_RIGHT:
                    cmd = RobotCMD.RIGHT;
                    break;
                case DIRECTION_DOWN:
                    cmd = RobotCMD.BACK;
                    break;
                case DIRECTION_UP:
                    cmd = RobotCMD.FORWARD;
                    break;
            }
            if (cmd == null) {
                return;
            }
            executeMove(cmd);
        } else {
            executeMove(RobotCMD.STOP);
            if (moveTimer != null) {
                moveTimer.cancel();
            }
            moveTimer = null;
        }
    }


    /**
     * Shows or hides the joystick, play button and mute text together; the speak and back buttons
     * are left as they are.
     */
    private void setControlsVisible(boolean show) {
        rockerView.setVisibility(show ? View.VISIBLE : View.GONE);
        playButton.setVisibility(show ? View.VISIBLE : View.GONE);
        muteText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Posted to the UI thread because call-state callbacks call it; hides the connecting overlay
     * and stops the dot animation.
     */
    private void resetCallingUi() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                loadingText.setVisibility(View.GONE);
                backgroundImage.setVisibility(View.GONE);
                if (callingTimer != null) {
                    callingTimer.cancel();
                    callingTimer = null;
                }
            }
        });
    }

    /**
     * true while a call is up (message 10), false after it ends (message 12).
     */
    private void setPlayButtonState(boolean showStop) {
        playButton.setBackgroundResource(showStop ? R.mipmap.zanting : R.mipmap.bofang);
    }

    /**
     * Order matters: the handler must exist before the call-state listener can post to it, and
     * views must be bound before connectMonitor attaches video to oppositeLayout and toggleCall
     * uses the play button and loading text.
     */
    private void initialize() {
        handler = new MonitorHandler(this);
        monitorCallback = MediaPlaylistManager.sendControlCommand(this, 2);
        bindViews();
        connectMonitor();
    }

    /**
     * muted and the mute text's selected state change only after sdkHelper.setMute returns; a
     * RuntimeException leaves both unchanged and shows a toast.
     */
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
     * A nonzero result from setSurfaceView or any exception ends the activity before listeners are
     * added; on success both listeners are registered before toggleCall places the call, with
     * connected still false.
     */
    private void connectMonitor() {
        sdkHelper = SDKHelper.getInstance();
        try {
            int result = sdkHelper.setSurfaceView(this, oppositeLayout);
            if (result != 0) {
                g.a(getString(R.string.conn_exception));
                finish();
            } else {
                sdkHelper.addStateChangeListener(callStateListener);
                sdkHelper.registerRobotUncontrolListener(uncontrolListener);
                toggleCall();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(NewPanMonitorActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            if (!isFinishing()) {
                finish();
            }
        }
    }

    private void bindViews() {
        // Routes the hardware volume keys to the voice-call stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        oppositeLayout = (LinearLayout) findViewById(R.id.ll_opposite);
        rockerView = (RockerView) findViewById(R.id.rocker_view_move);
        backButton = findViewById(R.id.back);

        backButton.setOnClickListener(this);
        loadingText = (TextView) findViewById(R.id.loading_text);                       //连接中显示的文字
        backgroundImage = (ImageView) findViewById(R.id.iv_bg);
        speakButton = (ImageView) findViewById(R.id.iv_speak);                        //对讲按钮
        speakButton.setOnClickListener(this);
        muteText = (TextView) findViewById(R.id.tv_mute);                //静音模式
        muteText.setOnClickListener(this);
        // Stays hidden until a call connects (message 10).
        muteText.setVisibility(View.GONE);
        playButton = (Button) findViewById(R.id.play);              //播放按钮
        playButton.setOnClickListener(this);
        oppositeLayout.setOnClickListener(this);

        // Callbacks are requested in state-change mode; repeats while the stick is held come from
        // moveTimer below.
        rockerView.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE);

        //摇动麦轮控制
        rockerView.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, new RockerView.OnShakeListener() {

            @Override
            public void onStart() {
                Log.e("mo", "Shake start");
            }

            @Override
            public void onDirection(final RockerView.Direction direction) {

                Log.e("mo", "Shake " + direction.toString());
                // Sends the command at once, then replaces any earlier repeater so only one
                // direction repeats; a push up sends FORWARD now and again at 1 s, 2 s and so on
                // until onFinish.
                controlMove("start", direction);
                if (moveTimer != null) {
                    moveTimer.cancel();
                }
                moveTimer = new Timer();
                moveTimer.scheduleAtFixedRate(new TimerTask() {

                    @Override
                    public void run() {
                        controlMove("start", direction);
                    }
                }, 1000, 1000);
            }

            @Override
            public void onFinish() {
                // Sends STOP and cancels the repeater.
                controlMove("stop", null);
                Log.e("mo", "Shake finish");
            }
        });
    }

    /**
     * Every 500 ms appends callingDots % 4 dots to the calling text, so ticks 1 to 5 give 1, 2, 3,
     * 0 and 1 dots. The string is built on the timer thread and only setText runs on the UI
     * thread.
     */
    private void startCallingAnimation() {
        callingTimer = new Timer();
        callingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                callingDots++;
                String base = getString(R.string.calling);
                final StringBuilder message = new StringBuilder(base);
                for (int i = 0; i < callingDots % 4; i++) {
                    message.append(".");
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingText.setText(message);
                    }
                });
            }
        }, 500, 500);
    }


    /**
     * The play button stays disabled until message 10 or 12 arrives, so repeated taps can't start
     * a second call or hang up again while one request is pending. A hangup exception is only
     * logged and connected stays true.
     */
    private void toggleCall() {
        playButton.setEnabled(false);
        if (!connected) {               ///////////没建立连接
            showLoadingMessage(R.string.calling);
            startCallingAnimation();
            sdkHelper.makeMonitoringCall();
        } else {
            showLoadingMessage(R.string.hanguping);       /////////////建立了连接
            try {
                sdkHelper.hangupVideo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showLoadingMessage(R.string.hanguping);
        try {
            sdkHelper.hangupVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Any tap counts as activity and restarts the idle countdown.
        elapsedSeconds = 0;
        switch (v.getId()) {
            case R.id.back:                   //点击返回按钮
                onBackPressed();
                break;
            case R.id.ll_opposite:              /////////////点击监控界面显示方向键和操作按钮
                // Tapping the video does nothing until connected; then it first restores hidden
                // controls, and after that toggles only the play button.
                if (connected && rockerView.getVisibility() == View.GONE) {
                    setControlsVisible(true);
                } else if (connected && playButton.getVisibility() != View.GONE) {
                    playButton.setVisibility(View.GONE);
                } else if (connected && playButton.getVisibility() == View.GONE) {
                    playButton.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_speak:
                // Stays disabled until message 13, which is sent on a result, an error or the
                // timeout.
                speakButton.setEnabled(false);
                // The recognizer utility is created with the app id on every tap.
                SpeechUtility.createUtility(this, "appid=" + getString(R.string.app_id));  //appid
                if (recognizerDialog == null) {
                    recognizerDialog = new RecognizerDialog(this, initListener);

                    recognizerDialog.setParameter("language", "zh_cn");
                    recognizerDialog.setParameter("asr_sch", "1");
                    recognizerDialog.setParameter("nlp_version", "2.0");
                    recognizerDialog.setParameter("dot", "0");


                }

                // 超时后关闭仍在显示的识别弹窗
                // An earlier tap's timeout is cancelled first, so it can't close this dialog.
                if (speakTimer != null) {
                    speakTimer.cancel();
                }
                speakTimer = new Timer();
                speakTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer thread; message 13 is posted to re-enable the speak
                        // button before the dialog is closed.
                        if (recognizerDialog != null && recognizerDialog.isShowing()) {
                            handler.sendEmptyMessage(13);

                            recognizerDialog.dismiss();
                        }

                    }
                }, 15000);

                /////////回调
                recognizerDialog.setListener(new RecognizerDialogListener() {
                    @Override
                    public void onResult(RecognizerResult recognizerResult, boolean b) {
                        Log.d("Result", "result:" + recognizerResult.getResultString());
                        String result = null;
                        String resultMessage = recognizerResult.getResultString();
                        // The result JSON must hold a text field; if parsing fails nothing is
                        // sent, but message 13 is still posted.
                        try {
                            JSONObject jsonObject = new JSONObject(resultMessage);
                            result = jsonObject.getString("text");


                            speakCallback = new RequestCallback() {
                                @Override
                                public void onResponse(Object data) {
                                }

                                @Override
                                public void onFail(int code, String msg) {
                                }
                            };

                            // Forwards the recognized text to the robot; both callback branches
                            // are empty.
                            SDKHelper.getInstance().speakToRobot(result, speakCallback);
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

                // Non-cancelable, so back and outside touches can't close the dialog until message
                // 13 makes it cancelable again.
                recognizerDialog.setCancelable(false);
                break;
            case R.id.play:                  ///////点击操作控制连接按钮
                toggleCall();
                break;

            case R.id.tv_mute:              ///点击字幕静音模式
                // Flips the current state; the stored flag changes only if the SDK call does not
                // throw.
                setMute(!muted);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this screen show over the lock screen, wake the display, go full-screen and keep
        // the screen on while open.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
        setContentView(R.layout.activity_monitoring_new_pan);
        initialize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the idle counter, stops the robot if the stick is still held (ending the move
        // repeater) and drops queued handler messages so none of them runs after destruction.
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
        if (moveTimer != null) {
            controlMove("stop", null);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        resetCallingUi();
        // Unregisters the playlist callback from initialize; the listener removals and hangup
        // below share one try, so an exception in one skips the rest.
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

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch it receives and does nothing with it.
        return true;
    }

    /**
     * Created in initialize on the main thread, so messages from timers and SDK callbacks are
     * handled there. The WeakReference lets a destroyed activity be collected; messages that
     * arrive after that are dropped.
     */
    private static class MonitorHandler extends Handler {

        private final WeakReference<NewPanMonitorActivity> activityRef;

        MonitorHandler(NewPanMonitorActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case 10:     ////////////建立连接
                    activityRef.get().connected = true;
                    activityRef.get().setPlayButtonState(true);
                    // Every new connection starts unmuted.
                    activityRef.get().setMute(false);
                    activityRef.get().muteText.setVisibility(View.VISIBLE);
                    activityRef.get().playButton.setEnabled(true);

                    // Ticks now and every second; elapsedSeconds is checked before it is
                    // incremented, so with no taps or moves the tick that sees 5 comes about five
                    // seconds after connecting and sends message 6 once, and a reset to 0 restarts
                    // the count.
                    activityRef.get().connectTimer = new Timer();
                    activityRef.get().connectTimer.schedule(new TimerTask() {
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
                case 12:     ////////////断开连接
                    activityRef.get().playButton.setEnabled(true);
                    activityRef.get().connected = false;
                    activityRef.get().setPlayButtonState(false);
                    // Hides the text but keeps the background image over the video area.
                    activityRef.get().showLoadingMessage(0);
                    if (activityRef.get().connectTimer != null) {
                        activityRef.get().connectTimer.cancel();
                        activityRef.get().connectTimer = null;
                    }
                    activityRef.get().elapsedSeconds = 0;
                    // Controls come back so the play button can place a new call.
                    activityRef.get().setControlsVisible(true);
                    activityRef.get().muteText.setVisibility(View.GONE);

                    Toast.makeText(activityRef.get(), R.string.disconnected, Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    activityRef.get().setControlsVisible(false);
                    break;

                case 13:
                    // Re-enables speaking after a result, an error or the 15-second timeout.
                    activityRef.get().speakButton.setEnabled(true);
                    if (activityRef.get().recognizerDialog != null) {
                        activityRef.get().recognizerDialog.setCancelable(true);
                    }

                    break;
            }
        }
    }
}
