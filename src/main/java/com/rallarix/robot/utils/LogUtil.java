/*
 * Sends leveled log messages both to Android logcat and to a UTF-8 text file on external storage.
 * Every static d, i, w, e and v call checks the shared level and builds a line from the time,
 * level name, tag and text. It logs that line to logcat, then hands it to the lazily created
 * singleton, which owns the single output stream. The stream is opened once, when the singleton is
 * first built, and stays null after close(). The level can be changed at any time through
 * setLogLevel.
 */
package com.rallarix.robot.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil {
    /**
     * While this is null, the tag prefix step in each logging method is skipped and tags pass
     * through unchanged.
     */
    private static final String APPTAG = null;
    private static final String DEFAULT_LOG_FILENAME = "yydSdk.log";
    /**
     * Levels rise with verbosity, and a call is emitted only when sLogLevel is at least its own
     * level. At the default LOG_DEBUG (5), debug, info, warn and error pass, while verbose (6) is
     * dropped.
     */
    public static final int LOG_NONE = 0;
    public static final int LOG_ASSERT = 1;
    public static final int LOG_ERROR = 2;
    public static final int LOG_WARN = 3;
    public static final int LOG_INFO = 4;
    public static final int LOG_DEBUG = 5;
    public static final int LOG_VERBOSE = 6;
    private static LogUtil sInstance = null;
    private FileOutputStream mOutStream;
    private String mLogFilename = DEFAULT_LOG_FILENAME;
    /**
     * False means FileOutputStream truncates any existing file of the same name when the stream is
     * opened.
     */
    private boolean mAppendMode = false;
    /**
     * Shared by every thread, and SimpleDateFormat is not thread-safe, which is why getTimeString
     * is synchronized.
     */
    private static SimpleDateFormat mFormatter = new SimpleDateFormat(
            "MM-dd HH:mm:ss SSS", Locale.getDefault());
    private static int sLogLevel = LOG_DEBUG;

    /**
     * Opens the file only when the level is above LOG_NONE at the moment the singleton is first
     * built.
     */
    private LogUtil() {
        if (sLogLevel > LOG_NONE) {
            openFile();
        }
    }

    /**
     * Goes through getInstance, so calling this before any logging first creates the singleton and
     * opens the file, then closes it.
     */
    public static void close() {
        LogUtil.getInstance().closeFile();
    }

    /**
     * Flushes before closing and nulls the field so write stops using the stream. If flush or
     * close throws, the error goes to logcat only and the field stays set.
     */
    private void closeFile() {
        if (mOutStream != null) {
            try {
                mOutStream.flush();
                mOutStream.close();
                mOutStream = null;
            } catch (IOException e) {
                Log.e("log", "OutStream close exception: " + e);
            }
        }
    }

    /**
     * A null text is dropped silently, whereas the format overload throws for a null format. The
     * file line takes the form "MM-dd HH:mm:ss SSS|Debug|tag|text" and ends in CRLF.
     */
    public static void d(String tag, String text) {
        if (text == null || sLogLevel < LOG_DEBUG) {
            return;
        }
        if (APPTAG != null) {
            tag = APPTAG + ", " + tag;
        }
        Log.d(tag, text);
        LogUtil.getInstance().write(
                getTimeString() + "|" + "Debug" + "|" + tag + "|" + text + "\r\n");
    }

    /**
     * Java picks this overload whenever extra arguments follow the pattern. The text comes from
     * String.format, so a malformed pattern throws from here.
     */
    public static void d(String tag, String msgFormat, Object... args) {
        if (sLogLevel >= LOG_DEBUG) {
            if (APPTAG != null) {
                tag = APPTAG + ", " + tag;
            }
            if (msgFormat == null) {
                throw new NullPointerException("format == null");
            }

            String text = String.format(msgFormat, args);
            Log.d(tag, text);
            LogUtil.getInstance().write(
                    getTimeString() + "|" + "Debug" + "|" + tag + "|" + text + "\r\n");
        }
    }

    public static void e(String tag, String text) {
        if (text == null || sLogLevel < LOG_ERROR) {
            return;
        }
        if (APPTAG != null) {
            tag = APPTAG + ", " + tag;
        }
        Log.e(tag, text);
        LogUtil.getInstance().write(
                getTimeString() + "|" + "Error" + "|" + tag + "|" + text + "\r\n");
    }

    public static void e(String tag, String msgFormat, Object... args) {
        if (sLogLevel >= LOG_ERROR) {
            if (APPTAG != null) {
                tag = APPTAG + ", " + tag;
            }
            if (msgFormat == null) {
                throw new NullPointerException("format == null");
            }

            String text = String.format(msgFormat, args);
            Log.e(tag, text);
            LogUtil.getInstance().write(
                    getTimeString() + "|" + "Error" + "|" + tag + "|" + text + "\r\n");
        }
    }

    /**
     * Lazily creates the one instance; it is synchronized so two threads cannot each build one and
     * open the file twice.
     */
    public static synchronized LogUtil getInstance() {
        if (sInstance == null) {
            sInstance = new LogUtil();
        }
        return sInstance;
    }

    private static String getLogPath() {
        File path = Environment.getExternalStorageDirectory();
        return path.getPath();
    }

    private static synchronized String getTimeString() {
        return mFormatter.format(new Date());
    }

    public static void i(String tag, String text) {
        if (text == null || sLogLevel < LOG_INFO) {
            return;
        }
        if (APPTAG != null) {
            tag = APPTAG + ", " + tag;
        }
        Log.i(tag, text);
        LogUtil.getInstance().write(
                getTimeString() + "|" + "Info" + "|" + tag + "|" + text + "\r\n");
    }

    public static void i(String tag, String msgFormat, Object... args) {
        if (sLogLevel >= LOG_INFO) {
            if (APPTAG != null) {
                tag = APPTAG + ", " + tag;
            }
            if (msgFormat == null) {
                throw new NullPointerException("format == null");
            }

            String text = String.format(msgFormat, args);
            Log.i(tag, text);
            LogUtil.getInstance().write(
                    getTimeString() + "|" + "Info" + "|" + tag + "|" + text + "\r\n");
        }
    }

    /**
     * Acts only while no stream is open. A blank filename is replaced by the current time, to the
     * second, plus ".log". A failed open is reported to logcat and leaves the stream null, so
     * later writes skip the file.
     */
    private void openFile() {
        if (mOutStream == null) {
            if (TextUtils.isEmpty(mLogFilename)) {
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyyMMddHHmmss", Locale.getDefault());
                mLogFilename = formatter.format(new Date()) + ".log";
            }
            try {
                mOutStream = new FileOutputStream(getLogPath()
                        + "/" + mLogFilename, mAppendMode);
            } catch (FileNotFoundException e) {
                Log.e("log", "FileNotFoundException: " + e);
            }
        }
    }

    /**
     * Every logging method reads sLogLevel on each call, so the new level takes effect on the next
     * call; LOG_NONE also makes write drop lines.
     */
    public static void setLogLevel(int logLevel) {
        if (sLogLevel != logLevel) {
            sLogLevel = logLevel;
        }
    }

    /**
     * Verbose output needs sLogLevel at LOG_VERBOSE (6), one above the default, so it is dropped
     * unless setLogLevel raises the level.
     */
    public static void v(String tag, String text) {
        if (text == null || sLogLevel < LOG_VERBOSE) {
            return;
        }
        if (APPTAG != null) {
            tag = APPTAG + " " + tag;
        }
        Log.v(tag, text);
        LogUtil.getInstance().write(
                getTimeString() + "|" + "Verbose" + "|" + tag + "|" + text + "\r\n");
    }

    public static void v(String tag, String msgFormat, Object... args) {
        if (sLogLevel >= LOG_VERBOSE) {
            if (APPTAG != null) {
                tag = APPTAG + " " + tag;
            }
            if (msgFormat == null) {
                throw new NullPointerException("format == null");
            }
            String text = String.format(msgFormat, args);
            Log.v(tag, text);
            LogUtil.getInstance().write(
                    getTimeString() + "|" + "Verbose" + "|" + tag + "|" + text + "\r\n");
        }
    }

    public static void w(String tag, String text) {
        if (text == null || sLogLevel < LOG_WARN) {
            return;
        }
        if (APPTAG != null) {
            tag = APPTAG + ", " + tag;
        }
        Log.w(tag, text);
        LogUtil.getInstance().write(
                getTimeString() + "|" + "Warning" + "|" + tag + "|" + text + "\r\n");
    }

    public static void w(String tag, String msgFormat, Object... args)
    {
        if (sLogLevel >= LOG_WARN) {
            if (APPTAG != null) {
                tag = APPTAG + ", " + tag;
            }
            if (msgFormat == null) {
                throw new NullPointerException("format == null");
            }
            String text = String.format(msgFormat, args);
            Log.w(tag, text);
            LogUtil.getInstance().write(
                    getTimeString() + "|" + "Warning" + "|" + tag + "|" + text + "\r\n");
        }
    }

    /**
     * Synchronized on the singleton, so lines from different threads are written whole, one after
     * another. Text is encoded as UTF-8 bytes; an encoding or I/O error is reported to logcat and
     * that line is lost.
     */
    private synchronized void write(String text) {
        if (sLogLevel == LOG_NONE) {
            return;
        }
        if (mOutStream != null && text != null) {
            try {
                byte[] buffer = text.getBytes("utf-8");
                mOutStream.write(buffer, 0, buffer.length);
            } catch (UnsupportedEncodingException e) {
                Log.e("log", "OutStream write exception: " + e);
            } catch (IOException e) {
                Log.e("log", "OutStream write exception: " + e);
            }
        }
    }

    /**
     * Routes through the static close, so the stream is flushed and closed when this object is
     * finalized.
     */
    @Override
    protected void finalize() throws Throwable {
        LogUtil.close();
        super.finalize();
    }

}
