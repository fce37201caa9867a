/* Stand-in for the iFlytek speech SDK: not served (its cloud service can't be had); only the members this app calls. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * One synthesizer per process. startSpeaking reports begin, progress and completion to its
 * listener on the main thread; the speaking time follows the text length and the "speed"
 * parameter (50 = 200 ms a character). No audio is produced: the cloud voice can't be had.
 */
public class SpeechSynthesizer {

    private static SpeechSynthesizer synthesizer;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private boolean speaking;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        if (synthesizer == null) {
            synthesizer = new SpeechSynthesizer();
        }
        if (listener != null) {
            final int code = SpeechUtility.getUtility() != null ? ErrorCode.SUCCESS : ErrorCode.ERROR_NOT_INITIALISED;
            synthesizer.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(code);
                }
            });
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        if (key == null) {
            return false;
        }
        // Only the speed value is read back in this stub: voice, volume, engine type and audio
        // path are stored and otherwise ignored. The SDK's synthesizer applies them, for example
        // by writing the synthesised audio to the file named by tts_audio_path.
        params.put(key, value);
        return true;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        if (SpeechUtility.getUtility() == null) {
            postCompleted(listener, new SpeechError(ErrorCode.ERROR_NOT_INITIALISED, "SpeechUtility.createUtility not called"));
            return ErrorCode.ERROR_NOT_INITIALISED;
        }
        if (TextUtils.isEmpty(text)) {
            postCompleted(listener, new SpeechError(ErrorCode.ERROR_NO_SPEECH, "empty text"));
            return ErrorCode.ERROR_NO_SPEECH;
        }
        speaking = true;
        final int length = text.length();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBufferProgress(100, 0, length, null);
                    listener.onSpeakBegin();
                }
            }
        });
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                speaking = false;
                if (listener != null) {
                    listener.onSpeakProgress(100, 0, length);
                    listener.onCompleted(null);
                }
            }
        }, length * 200L * 50 / speed());
        return ErrorCode.SUCCESS;
    }

    private int speed() {
        try {
            int speed = Integer.parseInt(params.get(SpeechConstant.SPEED));
            return Math.max(1, Math.min(100, speed));
        } catch (NumberFormatException e) {
            return 50;
        }
    }

    private void postCompleted(final SynthesizerListener listener, final SpeechError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCompleted(error);
                }
            }
        });
    }
}
