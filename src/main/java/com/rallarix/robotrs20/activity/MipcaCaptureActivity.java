/*
 * Shows a camera preview for QR scanning and turns decoded text of the form
 * "letters/digits-letters/digits" into a robot bind request. The flag hasSurface ties the preview
 * surface to the camera setup. onResume opens the camera at once if the surface already exists,
 * otherwise surfaceCreated does it later. onPause drops the decode handler so the next resume
 * builds a fresh one. Decoded text arrives in handleDecode, which beeps and vibrates before
 * checking it, and the bind callback it stores is unregistered in onDestroy.
 */
package com.rallarix.robotrs20.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.g;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.mining.app.zxing.a.c;
import com.mining.app.zxing.decoding.CaptureActivityHandler;
import com.mining.app.zxing.decoding.e;
import com.mining.app.zxing.view.ViewfinderView;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.device.RobotControlManager;
import com.rallarix.robotrs20.utils.ActivityNavigator;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.io.IOException;
import java.util.Vector;

/**
 * Opens the camera and scans a robot's QR code, then binds the robot it names.
 */
public class MipcaCaptureActivity extends BaseBarActivity implements SurfaceHolder.Callback {

    /**
     * Built lazily by initCamera and set to null in onPause. getHandler exposes it.
     */
    private CaptureActivityHandler captureHandler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed. onResume uses it to decide whether to open
     * the camera now or wait for the surface.
     */
    private boolean hasSurface;
    /**
     * Reset to null in every onResume and passed to the handler constructor as they stand.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private e inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * Recomputed in each onResume: false when the ringer is not in normal mode.
     */
    private boolean playBeep;
    private boolean vibrate;
    private RequestCallback requestCallback;

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            c.a().a(surfaceHolder);
        } catch (Exception e) {
            LogUtils.d("有异常" + e.getMessage());
            showCameraError();
            return;
        }

        // The null check keeps a second handler from being created while one already exists.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    private void showCameraError() {
        g.a(getString(R.string.camera_no_permission));
        // Opens the system settings screen through the "android.settings.SETTINGS" action, then
        // finishes this activity.
        startActivity(new Intent("android.settings.SETTINGS"));
        finish();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_capture;
    }

    /**
     * Handles a scan result.
     */
    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.a();
        playBeepAndVibrate();
        // Trimmed, so input made only of whitespace counts as empty and triggers "Scan failed!".
        String resultString = result.getText().trim();
        if (resultString.equals("")) {
            Toast.makeText(MipcaCaptureActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();
        } else if(resultString.matches("[a-zA-Z0-9]+[-][a-zA-z0-9]+")) {
            LogUtils.b(resultString);
            String[] parts = resultString.split("-");
            requestCallback = RobotControlManager.getInstance().bindRobot(getApplication(), parts[0], parts[1]);
        } else {
            Toast.makeText(this, R.string.show_correct_qr_code, Toast.LENGTH_SHORT).show();
            // Sends restart_preview to the handler after 2000 ms so scanning resumes once the
            // message has been seen.
            captureHandler.sendEmptyMessageDelayed(R.id.restart_preview, 2000);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        c.a(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        hasSurface = false;
        inactivityTimer = new e(this);
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return captureHandler;
    }

    public void drawViewfinder() {
        viewfinderView.a();

    }

    @Override
    protected void onDestroy() {
        inactivityTimer.b();
        // The player exists only when initBeepSound succeeded, hence the null check before
        // release.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
        // The callback is null if no valid code was scanned.
        SDKHelper.getInstance().unregisterCallback(requestCallback);
    }

    @Override
    public void onMoreClick(View view) {
        ActivityNavigator.startActivityWithFinishFlag(this, AddDeviceActivity.class, "no_finish");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing all pending messages drops any delayed restart_preview, so nothing reaches a
        // discarded handler.
        if (captureHandler != null) {
            captureHandler.removeCallbacksAndMessages(null);
            captureHandler.a();
            captureHandler = null;
        }
        c.a().b();
    }

    @Override
    protected void onResume() {
        super.onResume();

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Push-buffer type is needed for camera preview on older platform versions.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(MipcaCaptureActivity.AUDIO_SERVICE);
        // In silent or vibrate mode the beep is skipped, but vibration stays on.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;

    }

    private void initBeepSound() {
        // The player is built once and reused across resumes while it is not null.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.shaoma);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // The descriptor can be closed once setDataSource has taken it.
                file.close();
                mediaPlayer.setVolume(0.10f, 0.10f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // On failure the player is dropped, so playBeepAndVibrate skips the beep but still
                // vibrates.
                mediaPlayer = null;
            }
        }
    }

    /**
     * Vibration length in milliseconds.
     */
    private static final long VIBRATE_DURATION = 200L;

    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinding to 0 makes the next start() play the beep from its beginning.
            mediaPlayer.seekTo(0);
        }
    };

}
