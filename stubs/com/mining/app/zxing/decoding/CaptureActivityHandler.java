/* Stand-in for the QR capture library (com.mining.app.zxing): not served, and the camera is a device; only the members this app calls. */
package com.mining.app.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mining.app.zxing.a.c;
import com.rallarix.robotrs20.activity.MipcaCaptureActivity;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Drives the scan: a decode thread takes a frame from the camera (c), decodes it with ZXing and
 * hands the Result and the frame to MipcaCaptureActivity.handleDecode on the main thread. A
 * frame without a code is retried a second later; after a result, R.id.restart_preview starts
 * scanning again. a() stops scanning.
 */
public final class CaptureActivityHandler extends Handler {

    private static final int DECODE_SUCCEEDED = 1;
    private static final int DECODE_FAILED = 2;
    private static final long RETRY_DELAY_MS = 1000;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final MipcaCaptureActivity activity;
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private final ExecutorService decodeThread = Executors.newSingleThreadExecutor();
    private State state;

    public CaptureActivityHandler(MipcaCaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            if (state == State.SUCCESS) {
                restartPreviewAndDecode();
            }
        } else if (message.what == DECODE_SUCCEEDED) {
            if (state == State.PREVIEW) {
                state = State.SUCCESS;
                Object[] decoded = (Object[]) message.obj;
                activity.handleDecode((Result) decoded[0], (Bitmap) decoded[1]);
            }
        } else if (message.what == DECODE_FAILED) {
            if (state == State.PREVIEW) {
                // A frame without a code is retried only after a fixed one-second wait in this
                // stub, whereas the ZXing capture handler asks the camera for its next preview
                // frame at once.
                requestDecode(RETRY_DELAY_MS);
            }
        }
    }

    /** Stops scanning and the decode thread. */
    public void a() {
        state = State.DONE;
        decodeThread.shutdownNow();
        try {
            // This stub waits at most half a second for the decode thread to end, while the ZXing
            // capture handler joins that thread with no time limit and also stops the camera
            // preview.
            decodeThread.awaitTermination(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        state = State.PREVIEW;
        requestDecode(0);
        activity.drawViewfinder();
    }

    private void requestDecode(final long delayMs) {
        if (decodeThread.isShutdown()) {
            return;
        }
        decodeThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (delayMs > 0) {
                        Thread.sleep(delayMs);
                    }
                } catch (InterruptedException e) {
                    return;
                }
                decode();
            }
        });
    }

    private void decode() {
        Bitmap frame = c.a() == null ? null : c.a().readFrame();
        if (frame == null) {
            Message.obtain(this, DECODE_FAILED).sendToTarget();
            return;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        MultiFormatReader reader = new MultiFormatReader();
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints);
            Message.obtain(this, DECODE_SUCCEEDED, new Object[]{result, frame}).sendToTarget();
        } catch (NotFoundException e) {
            Message.obtain(this, DECODE_FAILED).sendToTarget();
        } finally {
            reader.reset();
        }
    }
}
