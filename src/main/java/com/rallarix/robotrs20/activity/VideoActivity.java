/*
 * Runs a one-to-one video call: onCreate wakes and unlocks the screen, then init creates the
 * handler, reads the caller extras, binds the views and starts video through SDKHelper. With both
 * callerId and inviteNum present the call is answered, otherwise an outgoing call is placed, and
 * onNewIntent can answer a later incoming call on the same screen. SDK call-state changes reach
 * stateListener, which posts codes 10, 11 and 12 to MessageHandler; it updates buttons and status
 * on the main thread and closes the screen when the call is rejected or ends. A 500 ms Timer
 * animates the status text until the call connects, after which camera capture follows onPause and
 * onResume.
 */
package com.rallarix.robotrs20.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.g;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robot.video.CallStateChangeListener;
import com.rallarix.robotrs20.playlist.MediaPlaylistManager;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends SimpleBaseActivity, so it sets its own window flags and content view in onCreate.
 */
public class VideoActivity extends SimpleBaseActivity implements View.OnClickListener {
    private static final String TAG = "VideoActivity";
    private LinearLayout localView;
    private LinearLayout oppositeView;
    private TextView inviteButton;
    private TextView muteButton;
    private TextView switchCameraButton;
    private TextView hangUpButton;
    private Handler handler;
    private boolean muted = false;
    private ImageView backgroundView;
    private TextView loadingText;
    /**
     * Returned by sendControlCommand in makeCall and unregistered from SDKHelper in onDestroy.
     */
    private RequestCallback controlCallback;
    private int callingTicks;
    /**
     * String resource the animation timer reads every tick; showStatus replaces it so the animated
     * text switches to answering or hanging up.
     */
    private int statusId = R.string.calling;
    private Timer callingTimer;
    private SDKHelper sdkHelper;
    /**
     * Together with callerId, read from the intent; both non-empty means an incoming call is
     * answered.
     */
    private String inviteNum;
    private String callerId;
    /**
     * Set only when the call connects; gates stopCapture in onPause and startCapture in onResume.
     */
    private boolean capturing = false;
    private ImageView backButton;


    /**
     * Touches no views; it posts codes to handler so the UI work runs in handleMessage: 10
     * connected, 12 disconnected, 11 rejected with the error text in obj; other states are
     * ignored.
     */
    private CallStateChangeListener stateListener = new CallStateChangeListener() {
        @Override
        public void onCallStateChanged(CallState state, String error) {
            switch (state) {
                case CONNECTED:
                    handler.sendEmptyMessage(10);
                    break;
                case DISCONNECTED:
                    handler.sendEmptyMessage(12);
                    break;
                case REJECTED:
                    Message msg = new Message();
                    msg.what = 11;
                    msg.obj = error;
                    handler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posted through runOnUiThread, so the views change on the UI thread whatever thread calls
     * this; the timer is cancelled and nulled, so a second call leaves it alone.
     */
    private void resetCallUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingText.setVisibility(View.GONE);
                backgroundView.setVisibility(View.GONE);
                if (callingTimer != null) {
                    callingTimer.cancel();
                    callingTimer = null;
                }
            }
        });
    }

    /**
     * Touches views, so it must run on the UI thread; it also swaps statusId so the running
     * animation shows the new text from its next tick.
     */
    private void showStatus(int textId) {
        statusId = textId;
        loadingText.setText(getString(textId));
        loadingText.setVisibility(View.VISIBLE);
        backgroundView.setVisibility(View.VISIBLE);
    }

    private void setBackVisible(boolean visible) {
        backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Static with a weak reference so queued messages do not keep a destroyed activity reachable;
     * once the activity is collected, messages are dropped.
     */
    private static class MessageHandler extends Handler {

        private final WeakReference<VideoActivity> activityReference;

        MessageHandler(VideoActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityReference.get() == null) {
                return;
            }
            switch (msg.what) {
                case 10:
                    // Connected: capturing enables lifecycle capture control, overlay and timer
                    // go, back is hidden, and mute and camera switch, disabled in initViews,
                    // become usable.
                    activityReference.get().capturing = true;
                    activityReference.get().resetCallUi();
                    activityReference.get().setBackVisible(false);
                    activityReference.get().switchCameraButton.setEnabled(true);
                    activityReference.get().muteButton.setEnabled(true);
                    Toast.makeText(activityReference.get(), R.string.connected, Toast.LENGTH_LONG).show();
                    break;
                case 11:
                    // Rejected: back is shown, no_response is toasted, and the screen is closed.
                    activityReference.get().setBackVisible(true);
                    g.a(R.string.no_response);
                    activityReference.get().setInviteEnabled(true);
                    activityReference.get().resetCallUi();
                    activityReference.get().finish();
                    break;

                case 12:
                    activityReference.get().setBackVisible(true);
                    activityReference.get().resetCallUi();
                    g.a(R.string.disconnected);
                    activityReference.get().capturing = false;
                    // Skips finish when the screen is already closing, as after onBackPressed has
                    // hung up.
                    if (!activityReference.get().isFinishing()) {
                        activityReference.get().finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The voice-call stream makes the volume keys adjust call volume while this screen is in
     * front; the animation starts with statusId at its default calling text.
     */
    private void initViews() {
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        localView = findViewById(R.id.ll_local);
        oppositeView = findViewById(R.id.ll_opposite);
        inviteButton = findViewById(R.id.tv_invite);
        inviteButton.setOnClickListener(this);
        muteButton = findViewById(R.id.tv_mute);
        muteButton.setOnClickListener(this);
        switchCameraButton = findViewById(R.id.tv_switch_camera);
        switchCameraButton.setOnClickListener(this);
        hangUpButton = findViewById(R.id.tv_hang_up);
        hangUpButton.setOnClickListener(this);
        loadingText = findViewById(R.id.loading_text);
        backgroundView = findViewById(R.id.iv_bg);
        backButton = findViewById(R.id.back_iv);
        startCallingAnimation();
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoActivity.this.onBackPressed();
            }
        });
        // Mute and camera switch stay disabled until the connected message arrives.
        switchCameraButton.setEnabled(false);
        muteButton.setEnabled(false);
    }

    /**
     * Hang-up goes through onBackPressed so it both closes the screen and hangs up; a
     * RuntimeException from switchCamera is caught and shown as video_not_init.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_invite:
                makeCall();
                break;
            case R.id.tv_hang_up:
                onBackPressed();
                break;
            case R.id.tv_mute:
                setMute(!muted); //toggle
                break;
            case R.id.tv_switch_camera:
                try {
                    sdkHelper.switchCamera();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.video_not_init), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * toggleMic receives the opposite of mute, so true turns the mic on; muted and the button's
     * selected state change only after that call returns, so a thrown RuntimeException leaves both
     * unchanged.
     */
    private void setMute(boolean mute) {
        try {
            sdkHelper.toggleMic(!mute);
            muted = mute;
            muteButton.setSelected(muted);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.video_not_init), Toast.LENGTH_SHORT).show();
        }
    }

    private void startCallingAnimation() {
        // First tick fires after 500 ms; the timer runs until resetCallUi cancels it.
        callingTimer = new Timer();
        callingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks every 500 ms on the timer thread and cycles 0 to 3 dots after the status
                // shown (calling, answering, ...), e.g. tick 5 gives one dot.
                callingTicks++;
                final StringBuilder textBuilder = new StringBuilder(getString(statusId));
                int dots = callingTicks % 4;
                for (int i = 0; i < dots; i++) {
                    textBuilder.append(".");
                }
                // The TimerTask runs on the Timer's own thread, so the label is set through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingText.setText(textBuilder);
                    }
                });
            }
        }, 500, 500);
    }

    private void setInviteEnabled(boolean enable) {
        inviteButton.setEnabled(enable);
    }

    /**
     * Either value is null when its extra is absent, which makes startVideo place an outgoing
     * call.
     */
    private void readIntentExtras() {
        callerId = getIntent().getStringExtra("callerId");
        inviteNum = getIntent().getStringExtra("inviteNum");
    }

    /**
     * A result other than 0 from setSurfaceView shows conn_exception and closes; on 0 the state
     * listener is added before answering or calling.
     */
    private void startVideo() {
        sdkHelper = SDKHelper.getInstance();
        try {
            int resultCode = sdkHelper.setSurfaceView(this, localView, oppositeView);
            if (resultCode == 0) {
                sdkHelper.addStateChangeListener(stateListener);
                if (!TextUtils.isEmpty(callerId) && !TextUtils.isEmpty(inviteNum)) {
                    sdkHelper.answerCall(callerId, inviteNum);
                    showStatus(R.string.answering);
                    setInviteEnabled(false);
                } else {
                    makeCall();
                }
            } else {
                g.a(getString(R.string.conn_exception));
                finish();
            }
        } catch (Exception e) {
            // Any exception during setup, answering or calling shows control_disconn and closes
            // the screen unless it is already closing.
            Toast.makeText(this, getString(R.string.control_disconn), Toast.LENGTH_LONG).show();
            if (!isFinishing()) {
                finish();
            }
        }
    }

    /**
     * Order matters: handler must exist before stateListener can post, and views must be bound
     * before startVideo calls showStatus or makeCall.
     */
    private void init() {
        handler = new MessageHandler(this);
        readIntentExtras();
        initViews();
        startVideo();
    }

    /**
     * Passes 2 to sendControlCommand and keeps the returned callback for onDestroy; invite is
     * disabled while calling.
     */
    private void makeCall() {
        int purpose = 2;
        controlCallback = MediaPlaylistManager.sendControlCommand(this, purpose);
        try {
            showStatus(R.string.calling);
            setInviteEnabled(false);
            try {
                sdkHelper.makeVideoCall();
            } catch (RuntimeException e) {
                // A RuntimeException from makeVideoCall closes the screen and toasts its message;
                // other exceptions in the outer block toast control_disconn.
                e.printStackTrace();
                if (!isFinishing()) {
                    finish();
                }
                Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            if (!isFinishing()) {
                finish();
            }
            Toast.makeText(this, getString(R.string.control_disconn), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * super finishes the screen first; the hanging-up status is then shown and hangupVideo is
     * tried, with any exception only logged.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showStatus(R.string.hanguping);
        try {
            sdkHelper.hangupVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // 保持屏幕常亮, 全屏, 允许显示在锁定屏幕之上, 唤醒屏幕, 解除锁屏
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // Content view is set before init, which looks views up by id.
        setContentView(R.layout.activity_video);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears queued messages so none is handled after destruction, then stops the timer,
        // detaches callback and listener, and hangs up again, logging any exception.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        resetCallUi();
        sdkHelper.unregisterCallback(controlCallback);
        sdkHelper.removeStateChangeListener(stateListener);
        try {
            sdkHelper.hangupVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates unchanged, keeping the default key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Delivered when the screen is launched again while it exists; with both extras it answers
     * that call in place, otherwise only the stored fields change.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        callerId = intent.getStringExtra("callerId");
        inviteNum = intent.getStringExtra("inviteNum");
        if (!TextUtils.isEmpty(callerId) && !TextUtils.isEmpty(inviteNum)) {
            sdkHelper.answerCall(callerId, inviteNum);
            showStatus(R.string.answering);
            setInviteEnabled(false);
        }
    }

    /**
     * Capture is stopped only for a connected call and restarted in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (capturing) {
            SDKHelper.getInstance().stopCapture();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Closes the screen when the first requested permission is denied; an interrupted request
        // (empty results) leaves it open.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (capturing) {
            SDKHelper.getInstance().startCapture();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
