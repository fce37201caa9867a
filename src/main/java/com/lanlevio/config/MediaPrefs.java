/*
 * Reads and writes typed values in the "yunzhixun_preference" shared preferences, and uses a JSON
 * string stored there to configure the UGo media engine. putValue and getValue pick the preference
 * accessor from the runtime class name of the value passed in. isLogReportEnabled and
 * applyMediaConfig both read the JSON config through getValue, under the key returned by
 * org.webrtc.voiceengine.b.b(). applyMediaConfig calls MediaEngineInit.init itself, then works on
 * the shared UGoAPIParam singleton: it fills the encode, preset and decode structures and pushes
 * each one to UGoManager.
 */
package com.lanlevio.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.gl.softphone.CodecConfig;
import com.gl.softphone.UGoAPIParam;
import com.gl.softphone.UGoManager;
import com.lanlevio.app.AppContext;
import com.lanlevio.tools.CallbackHolder;
import com.lanlevio.tools.MediaEngineInit;
import com.yzxtcp.tools.CustomLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediaPrefs {

    /**
     * Simple class names compared against getSimpleName() of a value, so only these five boxed
     * types are read or written. Because the fields are public and not final, changing one changes
     * which class name putValue and getValue match.
     */
    public static String STRING_TYPE = "String";
    public static String INTEGER_TYPE = "Integer";
    public static String BOOLEAN_TYPE = "Boolean";
    public static String FLOAT_TYPE = "Float";
    public static String LONG_TYPE = "Long";

    /**
     * Stores value under key using the typed put that matches the value's class, so an Integer 5
     * goes through putInt. value must not be null, because its class is read first. A value of any
     * other type, such as a Double, writes nothing, but the commit still runs.
     */
    public static void putValue(Context ctx, String key, Object value) {
        String type = value.getClass().getSimpleName();
        SharedPreferences preferences = ctx.getSharedPreferences("yunzhixun_preference", 0);
        SharedPreferences.Editor edit = preferences.edit();
        if (STRING_TYPE.equals(type)) {
            edit.putString(key, (String) value);
        } else if (INTEGER_TYPE.equals(type)) {
            edit.putInt(key, (Integer) value);
        } else if (BOOLEAN_TYPE.equals(type)) {
            edit.putBoolean(key, (Boolean) value);
        } else if (FLOAT_TYPE.equals(type)) {
            edit.putFloat(key, (Float) value);
        } else if (LONG_TYPE.equals(type)) {
            edit.putLong(key, (Long) value);
        }
        // commit writes synchronously before the listener below is notified, so onUpdate can
        // already read the new value.
        edit.commit();

        // Only "permission_key" triggers onUpdate, and "param_key" is only logged; with no
        // listener registered, no callback happens at all.
        if (CallbackHolder.listener != null) {
            if (key.equals("permission_key")) {
                CustomLog.v("1 call back cps Config update....");
                CallbackHolder.listener.onUpdate();
            } else if (key.equals("param_key")) {
                CustomLog.v("2 call back audio device update....");
            }
        }
    }

    /**
     * The result is true only for the value 1. For example, JSON {"logreport":1} caches 1 and
     * returns true, while {"logreport":0} caches 0 and returns false; later calls use the cache
     * and skip the JSON.
     */
    public static boolean isLogReportEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("yunzhixun_preference", 0);
        // Use the cached flag if present, otherwise read it from the stored JSON config and cache it
        if (preferences.getInt("YZX_LOG_REPORT", -1) >= 0) {
            if (preferences.getInt("YZX_LOG_REPORT", -1) == 1) {
                return true;
            }
        } else {
            // If the config string is empty or has no "logreport" key, nothing is cached, so the
            // JSON is parsed again on the next call.
            String logConfig = (String) MediaPrefs.getValue(context, org.webrtc.voiceengine.b.b(), "");
            if (logConfig.length() > 0) {
                try {
                    JSONObject js = new JSONObject(logConfig);
                    if (js.has("logreport")) {
                        preferences.edit().putInt("YZX_LOG_REPORT", js.getInt("logreport")).commit();
                        if (js.getInt("logreport") == 1) {
                            return true;
                        }

                    }
                } catch (JSONException e) {
                    // A malformed config or a non-integer "logreport" ends up here, and the method
                    // falls through to false.
                    e.printStackTrace();
                }

            }
        }
        return false;
    }

    /**
     * Reads key with the accessor that matches inital's class. inital only selects the type and is
     * not used as the default, so a missing key gives "", 0, false, 0f or 0L. inital must not be
     * null, and any other type returns null.
     */
    public static Object getValue(Context ctx, String key, Object inital) {
        String type = inital.getClass().getSimpleName();
        SharedPreferences preferences = ctx.getSharedPreferences("yunzhixun_preference", 0);
        if (STRING_TYPE.equals(type)) {
            return preferences.getString(key, "");
        } else if (INTEGER_TYPE.equals(type)) {
            return preferences.getInt(key, 0);
        } else if (BOOLEAN_TYPE.equals(type)) {
            return preferences.getBoolean(key, false);
        } else if (FLOAT_TYPE.equals(type)) {
            return preferences.getFloat(key, 0);
        } else if (LONG_TYPE.equals(type)) {
            return preferences.getLong(key, 0);
        }
        return null;
    }

    /**
     * Builds the video settings from defaults, the "video" entry of the stored JSON config and the
     * YZX_720P_ENABLE flag. It then sends the encode config, the preset adapter and the decode
     * config to UGoManager, in that order.
     */
    public static void applyMediaConfig(Context context) {
        String videoConfig = "";
        // The "video" value is read as a string and parsed again below. If the config is empty,
        // cannot be parsed or lacks "video", videoConfig stays empty and only the defaults are
        // applied.
        String mediaStringConfig = (String) MediaPrefs.getValue(context, org.webrtc.voiceengine.b.b(), "");
        if (mediaStringConfig.length() > 0) {
            try {
                JSONObject js = new JSONObject(mediaStringConfig);
                if (js.has("video")) {
                    videoConfig = js.getString("video");
				}
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
		// Engine initialization runs before any pub_UGoSetConfig or pub_UGoGetConfig call in this
		// method, and emodelEnabled is sent before any video setting.
		MediaEngineInit.init();
        UGoAPIParam.getInstance().stMediaCfg.emodelEnabled = true;
        int iRetVal = UGoManager.getInstance().pub_UGoSetConfig(100, UGoAPIParam.getInstance().stMediaCfg, 0);
        // Loads the engine's current encode config into videoEncodeConfig, so fields not
        // overwritten below keep the engine's values when the structure is sent back.
        iRetVal = UGoManager.getInstance().pub_UGoGetConfig(104, UGoAPIParam.getInstance().videoEncodeConfig, 0);
        // Defaults used when the video JSON does not enable a codec: max frame rate 15, bitrate
        // range 30 to 500 starting at 200, and complexity 2.
        UGoAPIParam.getInstance().videoEncodeConfig.usMaxFramerate = 15;
        UGoAPIParam.getInstance().videoEncodeConfig.usMinBitrate = 30;
        UGoAPIParam.getInstance().videoEncodeConfig.usMaxBitrate = 500;
        UGoAPIParam.getInstance().videoEncodeConfig.usStartBitrate = 200;
        UGoAPIParam.getInstance().videoEncodeConfig.usComplexity = 2;
        if (videoConfig.length() > 0) {
            try {
                JSONObject js = new JSONObject(videoConfig);
                // Presets apply only when both keys are present and at least one is nonzero. For
                // example, {"h264enable":0,"vp8enable":1} applies them, while {"h264enable":1}
                // alone keeps the defaults above.
                if (js.has("h264enable") && js.has("vp8enable")) {
                    if (js.getInt("h264enable") != 0 || js.getInt("vp8enable") != 0) {
                        // Fills the low, medium and high presets with a frame rate, complexity and
                        // bitrate for each width class (240, 360, 480, 720); the -1 entries are
                        // sent to the engine as they are.
                        UGoAPIParam.getInstance().videoPresetAdapter.low.framerate_w240 = 12;
                        UGoAPIParam.getInstance().videoPresetAdapter.low.framerate_w360 = 14;
                        UGoAPIParam.getInstance().videoPresetAdapter.low.framerate_w480 = -1;
                        UGoAPIParam.getInstance().videoPresetAdapter.low.framerate_w720 = 12;
                        UGoAPIParam.getInstance().videoPresetAdapter.medium.framerate_w240 = 14;
                        UGoAPIParam.getInstance().videoPresetAdapter.medium.framerate_w360 = 14;
                        UGoAPIParam.getInstance().videoPresetAdapter.medium.framerate_w480 = 13;
                        UGoAPIParam.getInstance().videoPresetAdapter.medium.framerate_w720 = 12;
                        UGoAPIParam.getInstance().videoPresetAdapter.high.framerate_w240 = 14;
                        UGoAPIParam.getInstance().videoPresetAdapter.high.framerate_w360 = 15;
                        UGoAPIParam.getInstance().videoPresetAdapter.high.framerate_w480 = 15;
                        UGoAPIParam.getInstance().videoPresetAdapter.high.framerate_w720 = 12;
                        UGoAPIParam.getInstance().videoPresetAdapter.low.complexity_w240 = 2;
                        UGoAPIParam.getInstance().videoPresetAdapter.low.complexity_w360 = 1;
                        UGoAPIParam.getInstance().videoPresetAdapter.low.complexity_w480 = 1;
                        UGoAPIParam.getInstance().videoPresetAdapter.low.complexity_w720 = 1;
                        UGoAPIParam.getInstance().videoPresetAdapter.medium.complexity_w240 = 3;
                        UGoAPIParam.getInstance().videoPresetAdapter.medium.complexity_w360 = 2;
                        UGoAPIParam.getInstance().videoPresetAdapter.medium.complexity_w480 = 1;
                        UGoAPIParam.getInstance().videoPresetAdapter.medium.complexity_w720 = 1;
                        UGoAPIParam.getInstance().videoPresetAdapter.high.complexity_w240 = 3;
                        UGoAPIParam.getInstance().videoPresetAdapter.high.complexity_w360 = 2;
                        UGoAPIParam.getInstance().videoPresetAdapter.high.complexity_w480 = 2;
                        UGoAPIParam.getInstance().videoPresetAdapter.high.complexity_w720 = 2;
                        UGoAPIParam.getInstance().videoPresetAdapter.low.bitrate_w240 = 200;
                        UGoAPIParam.getInstance().videoPresetAdapter.low.bitrate_w360 = -1;
                        UGoAPIParam.getInstance().videoPresetAdapter.low.bitrate_w480 = -1;
                        UGoAPIParam.getInstance().videoPresetAdapter.low.bitrate_w720 = -1;
                        UGoAPIParam.getInstance().videoPresetAdapter.medium.bitrate_w240 = 200;
                        UGoAPIParam.getInstance().videoPresetAdapter.medium.bitrate_w360 = -1;
                        UGoAPIParam.getInstance().videoPresetAdapter.medium.bitrate_w480 = -1;
                        UGoAPIParam.getInstance().videoPresetAdapter.medium.bitrate_w720 = -1;
                        UGoAPIParam.getInstance().videoPresetAdapter.high.bitrate_w240 = 200;
                        UGoAPIParam.getInstance().videoPresetAdapter.high.bitrate_w360 = 400;
                        UGoAPIParam.getInstance().videoPresetAdapter.high.bitrate_w480 = -1;
                        UGoAPIParam.getInstance().videoPresetAdapter.high.bitrate_w720 = -1;
                        // The 720p flag is read through AppContext's context, not the context
                        // argument, and stays false when that context is null.
                        boolean is720pEnabled = false;
                        if (AppContext.getContext() != null) {
                            is720pEnabled = AppContext.getContext().getSharedPreferences("yunzhixun_preference", 0).getBoolean("YZX_720P_ENABLE", false);
                        }
                        // These bitrates replace the defaults: 300 to 1000 starting at 350 with
                        // 720p, otherwise 80 to 800 starting at 250. Max frame rate and complexity
                        // keep their defaults.
                        if (is720pEnabled) {
                            UGoAPIParam.getInstance().videoEncodeConfig.usMinBitrate = 300;
                            UGoAPIParam.getInstance().videoEncodeConfig.usMaxBitrate = 1000;
                            UGoAPIParam.getInstance().videoEncodeConfig.usStartBitrate = 350;
                        } else {
                            UGoAPIParam.getInstance().videoEncodeConfig.usMinBitrate = 80;
                            UGoAPIParam.getInstance().videoEncodeConfig.usMaxBitrate = 800;
                            UGoAPIParam.getInstance().videoEncodeConfig.usStartBitrate = 250;
                        }

                        //切换VP8
                        ArrayList<CodecConfig> tempVideoCodecCfg = new ArrayList<CodecConfig>();
                        // A one-entry codec list is sent, holding VP8 with payload type 122 marked
                        // as disabled; the result of the call is only logged.
                        CodecConfig codecConfig = new CodecConfig();
                        codecConfig.enabled = false;
                        codecConfig.plname = "VP8";
                        codecConfig.pltype = 122;
                        tempVideoCodecCfg.add(codecConfig);
                        iRetVal = UGoManager.getInstance().pub_UGoSetConfig(111, tempVideoCodecCfg, 0);
                        CustomLog.v("pub_UGoSetConfig UGoAPIParam.ME_VIDEO_CODEC_CFG_MODULE_ID result:" + iRetVal);
                    }
                }

            } catch (JSONException e) {
                // A parse error or a non-integer flag skips the rest of this block. Fields set
                // before the error keep their values, and the configs below are still sent.
                e.printStackTrace();
            }
        }
        CustomLog.v("usStartBitrate:" + UGoAPIParam.getInstance().videoEncodeConfig.usStartBitrate +
                " usMinBitrate:" + UGoAPIParam.getInstance().videoEncodeConfig.usMinBitrate +
                " usMaxBitrate:" + UGoAPIParam.getInstance().videoEncodeConfig.usMaxBitrate);
        // videoEncodeConfig and videoPresetAdapter are sent whether or not the JSON branch ran;
        // when it did not, the preset adapter holds whatever values the singleton already had.
        iRetVal = UGoManager.getInstance().pub_UGoSetConfig(104, UGoAPIParam.getInstance().videoEncodeConfig, 0);
        CustomLog.v("配置videoEncodeConfig:" + iRetVal);
        iRetVal = UGoManager.getInstance().pub_UGoSetConfig(110, UGoAPIParam.getInstance().videoPresetAdapter, 0);
        CustomLog.v("配置videoPresetAdapter:" + iRetVal);
        // The decoder's max frame rate is always set to 12, regardless of the stored config.
        UGoAPIParam.getInstance().videoDecodeConfig.maxFrameRate = 12;
        iRetVal = UGoManager.getInstance().pub_UGoSetConfig(105, UGoAPIParam.getInstance().videoDecodeConfig, 0);
        CustomLog.v("配置stVideodecCfg:" + iRetVal);
    }
}
