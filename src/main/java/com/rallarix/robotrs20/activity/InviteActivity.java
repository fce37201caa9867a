/*
 * Runs an incoming-call screen. On creation it wakes and unlocks the display, starts a looping
 * ringtone, arms a timer and registers a cancel receiver, and each of these paths ends in
 * finish(). Accepting checks the wifi_only preference, the SDK video state and the camera and
 * microphone permissions, then calls SDKHelper.inviteReply with true; a successful reply opens
 * VideoActivity with the same callerId and inviteNum. Refusing replies false. onDestroy undoes the
 * setup: it stops the sound, disposes the permission request, unregisters the receiver and the
 * reply callback, and cancels the timer.
 */
package com.rallarix.robotrs20.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.g;
import com.tbruyelle.rxpermissions2.b;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robot.utils.SharePreUtil;
import com.rallarix.robotrs20.utils.NetworkUtils;
import com.rallarix.robotrs20.y20cpro_edu.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Incoming-call screen. It rings until the user accepts or refuses, a "com.rallarix.video.cancel"
 * broadcast arrives, or 32 seconds pass. Whichever comes first closes it.
 */
public class InviteActivity extends SimpleBaseActivity {
    private static final String TAG = "InviteActivity";

    private Button acceptBtn,refuseBtn;
    private String callerId;
    private String inviteNum;

    /**
     * Kept so onDestroy can dispose a permission request that is still pending when the screen
     * closes.
     */
    private Disposable permissionDisposable;//记得disposable掉该Observable
    private Timer timeoutTimer;//超时定时器
    /**
     * Set only by the refuse button; while true, the hang-up receiver finishes without passing the
     * hanguped string to g.a.
     */
    private boolean refused;

    protected SoundPool soundPool;//声音池
    protected int soundId;//加载音频ID
    /**
     * Assigned only inside the load-complete listener, so it stays 0 if stopCallSound runs before
     * the sample has loaded.
     */
    protected int streamId;//流ID
    protected AudioManager audioManager;//音频管理器
    /**
     * Holds whichever reply callback was created last; onDestroy passes it to unregisterCallback,
     * and it is still null there if neither button sent a reply.
     */
    private RequestCallback inviteCallback;


    private BroadcastReceiver hangupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!refused){
                g.a(getString(R.string.hanguped));
            }
            finish();
        }
    };

    /**
     * Called once from onCreate after setContentView, because it looks up views in
     * activity_invite; the timer and ringtone start before any view is bound.
     */
    private void initViews() {
        //设置定时器
        timeoutTimer = new Timer();
        // The task runs on the Timer's own thread after 32 * 1000 = 32,000 ms unless the timer is
        // cancelled first.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                finish();
            }
        }, 32 * 1000);
        playCallSound();//播放声音

        //注册广播
        IntentFilter filter = new IntentFilter("com.rallarix.video.cancel"); //过滤器
        registerReceiver(hangupReceiver,filter);
        Intent intent = getIntent();
        callerId = intent.getStringExtra("callerId");
        inviteNum = intent.getStringExtra("inviteNum");
        TextView tvName = findViewById(R.id.tv_username);
        // With a missing or empty inviteNum the name view keeps its layout text.
        if(!TextUtils.isEmpty(inviteNum)){

            tvName.setText(inviteNum);
        }
        acceptBtn = findViewById(R.id.btn_accept);
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are disabled at once so a second tap cannot send another reply;
                // every early return below turns them back on.
                acceptBtn.setEnabled(false);
                refuseBtn.setEnabled(false);
                // The ringtone stops as soon as accept is tapped, even if a check below fails and
                // the call stays open.
                stopCallSound();
                // The default is true, so with no saved preference an accept goes through only on
                // a Wi-Fi connection.
                boolean wifiOnly = SharePreUtil.getBoolean(InviteActivity.this, "wifi_only", true);

                if (!NetworkUtils.isWifiConnected(InviteActivity.this)&&wifiOnly) {
                    g.a(getString(R.string.no_wifi));
                    acceptBtn.setEnabled(true);
                    refuseBtn.setEnabled(true);
                    return;
                }

                if(!SDKHelper.getInstance().getVideoInitState()){
                    g.a(getString(R.string.conn_exception));
                    acceptBtn.setEnabled(true);
                    refuseBtn.setEnabled(true);
                    return;
                }
                b rxPermissions = new b(InviteActivity.this);
                permissionDisposable = rxPermissions.b(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (granted) {
                            // Accepted: the timeout no longer closes the screen while the reply is
                            // pending; the reply itself closes it.
                            timeoutTimer.cancel();
                            inviteCallback = new RequestCallback() {
                                @Override
                                public void onResponse(Object response) {
                                    Intent intent = new Intent(InviteActivity.this, VideoActivity.class);
                                    intent.putExtra("callerId", callerId);
                                    intent.putExtra("inviteNum", inviteNum);
                                    startActivity(intent);
                                    finish();
                                }

                                @Override
                                public void onFail(int code, String desc) {
                                    finish();
                                }
                            };
                            // The callback picks the next step: a response opens VideoActivity and
                            // closes this screen, a failure only closes it.
                            SDKHelper.getInstance().inviteReply(callerId,inviteNum,true,inviteCallback);


                        } else {
                            g.a(R.string.no_video_permission);
                            acceptBtn.setEnabled(true);
                            refuseBtn.setEnabled(true);
                        }
                    }
                });
            }
        });
        refuseBtn = findViewById(R.id.btn_refuse);
        refuseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the reply is sent, so a cancel broadcast that arrives
                // meanwhile finishes the screen without the hanguped message.
                refused = true;
                acceptBtn.setEnabled(false);
                refuseBtn.setEnabled(false);
                stopCallSound();
                // If creating or sending the reply throws a RuntimeException, its message goes to
                // g.a and the screen still closes.
                try {
                    inviteCallback = new RequestCallback() {
                        @Override
                        public void onResponse(Object response) {
                            finish();
                        }

                        @Override
                        public void onFail(int code, String desc) {
                            finish();
                        }
                    };
                    SDKHelper.getInstance().inviteReply(callerId,inviteNum,false,inviteCallback);

                } catch (RuntimeException e) {
                    e.printStackTrace();
                    g.a(e.getMessage());
                    finish();
                }
            }
        });



    }

    /**
     * 播放呼叫响铃
     */
    public void playCallSound() {
        // Switches audio to ringtone mode with the speaker on, then loads R.raw.sedna into a
        // one-stream pool; playback starts only in the load-complete listener, once the sample is
        // ready.
        LogUtils.a(TAG, "playCallSound()");
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        audioManager.setMode(AudioManager.MODE_RINGTONE);
        audioManager.setSpeakerphoneOn(true);
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
        soundId = soundPool.load(this, R.raw.sedna, 1);

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                try {
                    // Plays at half volume on both channels at normal rate; the stream keeps
                    // looping until stopCallSound stops it.
                    streamId = soundPool.play(soundId, 0.5f, 0.5f, 1, -1, 1f);//loop == -1 无限循环
                } catch (Exception e) {
                    LogUtils.d(TAG, "SoundPool play exception: " + e);
                }

            }
        });


    }


    /**
     * 停止呼叫响铃
     */
    public void stopCallSound() {
        // Runs on a button tap and again in onDestroy; because soundPool is set to null, later
        // calls skip the release, while the audio mode is reset on every call.
        if (soundPool != null) {
            soundPool.stop(streamId);
            soundPool.release();
            soundPool = null;
        }
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the call screen show over the lock screen, turn the display on and keep
        // it on while ringing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_invite);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCallSound();
        if(permissionDisposable!=null) {
            permissionDisposable.dispose();
        }
        // unregisterReceiver throws for a receiver that is not registered, so the exception is
        // caught and only printed.
        try {
            if(hangupReceiver!=null)
                unregisterReceiver(hangupReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SDKHelper.getInstance().unregisterCallback(inviteCallback);
        // Cancelling here also covers a screen that closes before the user accepts.
        if(timeoutTimer!=null){
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }
}
