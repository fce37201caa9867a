/*
 * Sends each log message to Android's Log and also to a per-run text file through a lazily created
 * singleton. Each static d/e/i/w/v call first checks the shared sLogLevel threshold, then logs to
 * the console and hands a formatted line to the instance's synchronized write method. That method
 * puts the line into the stream opened when the singleton was first built, in a yydrobotApp folder
 * on external storage. close() flushes and releases the stream; the same instance never reopens
 * it, so later lines reach only the console.
 */
package com.rallarix.robot.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Level constants rise with verbosity, and a call logs when sLogLevel is at least its own level.
 * So the default LOG_DEBUG (5) passes d, i, w and e but drops v (6), while LOG_NONE (0) drops
 * every call.
 */
public class LogHelper {

    /**
     * Fixed at null, so the tag-prefix branches in the logging methods never change the tag.
     */
    private final static String APPTAG = null;

    public static final int LOG_NONE = 0;

    public static final int LOG_ASSERT =  1;

    public static final int LOG_ERROR = 2;

    public static final int LOG_WARN = 3;

    public static final int LOG_INFO = 4;

    public static final int LOG_DEBUG = 5;

    public static final int LOG_VERBOSE = 6;

    private static final String DEFAULT_LOG_FILENAME = "yydrobot.log";

    /**
     * openFile overwrites this with a timestamped name before the stream is created.
     */
    private String mLogFileName = DEFAULT_LOG_FILENAME;

    private static int sLogLevel = LOG_DEBUG;

    private static LogHelper sInstance = null;

    private FileOutputStream mOutStream;

    private boolean mAppendMode = false;


    /**
     * getInstance is the only caller. If sLogLevel is LOG_NONE at that moment, no file is opened,
     * and file lines stay dropped even if the level is raised later.
     */
    private LogHelper(){
        if (sLogLevel > LOG_NONE) {
            openFile();
        }
    }

    public static void close() {
        getInstance().closeFile();
    }

    private void closeFile() {
        // Setting mOutStream to null after closing makes write ignore later messages rather than
        // use a closed stream.
        if (null != mOutStream) {
            try {
                mOutStream.flush();
                mOutStream.close();
                mOutStream = null;
            } catch (IOException e) {
                Log.e("log","OutStream close exception: " + e);
            }
        }
    }

    public static void d(String tag, String msg) {
        if (msg == null) {
            return;
        }
        if (sLogLevel >= LOG_DEBUG) {
            if (APPTAG != null)
                tag = APPTAG + ", " + tag;
            Log.d(tag, msg);
            // File lines take the form time|Level|tag|msg and end in CRLF; the time comes from
            // getTimeString with milliseconds.
            getInstance().write(getTimeString() + "|" + "Debug" + "|" + tag + "|" + msg + "\r\n");
        }
    }

    /**
     * The varargs overloads format msg with String.format. Unlike the two-argument forms, they
     * throw NullPointerException for a null msg, but only when the level lets the call through. A
     * call with no extra arguments binds to the two-argument overload instead.
     */
    public static void d(String tag, String msg, Object... args){
        if (sLogLevel >= LOG_DEBUG) {
            if (APPTAG != null)
                tag = APPTAG + ", " + tag;
            String logMsg = null;
            if (msg == null) {
                throw new NullPointerException("format == null");
            } else {
                logMsg = String.format(msg, args);
            }

            Log.d(tag, logMsg);
            getInstance().write(getTimeString() + "|" + "Debug" + "|" + tag + "|" + logMsg + "\r\n");
        }
    }

    public static void e(String tag, String msg) {

        if (msg == null) {
            return;
        }
        if (sLogLevel >= LOG_ERROR) {
            if (APPTAG != null)
                tag = APPTAG + ", " + tag;
            Log.e(tag, msg);
            getInstance().write(getTimeString() + "|" + "Error" + "|" + tag + "|" + msg + "\r\n");
        }
    }

    public static void e(String tag, String msg, Object... args){
        if (sLogLevel >= LOG_ERROR) {
            if (APPTAG != null)
                tag = APPTAG + ", " + tag;
            String logMsg = null;
            if (msg == null) {
                throw new NullPointerException("format == null");
            } else {
                logMsg = String.format(msg, args);
            }

            Log.e(tag, logMsg);
            getInstance().write(getTimeString() + "|" + "Error" + "|" + tag + "|" + logMsg + "\r\n");
        }
    }

    /**
     * Synchronized, so two threads logging for the first time at once cannot build two instances
     * and open two files.
     */
    public synchronized static LogHelper getInstance() {

        if (sInstance == null) {
            sInstance = new LogHelper();
        }
        return sInstance;
    }

    private static String getLogPath() {
        // If the folder cannot be created, the stream constructor in openFile later throws
        // FileNotFoundException. openFile catches it and logs it, which leaves file output off.
        String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File appDir = new File(basePath, "yydrobotApp");
        if (!appDir.exists() || !appDir.isDirectory()) {
            appDir.mkdirs();
        }
        return appDir.getAbsolutePath();
    }

    private static String getTimeString() {
        // A fresh formatter per call means threads never share a SimpleDateFormat, which is not
        // thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss SSS", Locale.getDefault());
        return format.format(new Date());
    }

    public static void i(String tag, String msg) {
        if (msg == null) {
            return;
        }
        if (sLogLevel >= LOG_INFO) {
            if (APPTAG != null)
                tag = APPTAG + ", " + tag;
            Log.i(tag, msg);
            getInstance().write(getTimeString() + "|" + "Info" + "|" + tag + "|" + msg + "\r\n");
        }
    }

    public static void i(String tag, String msg, Object... args){
        if (sLogLevel >= LOG_INFO) {
            if (APPTAG != null)
                tag = APPTAG + ", " + tag;
            String logMsg = null;
            if (msg == null) {
                throw new NullPointerException("format == null");
            } else {
                logMsg = String.format(msg, args);
            }

            Log.i(tag, logMsg);
            getInstance().write(getTimeString() + "|" + "Info" + "|" + tag + "|" + logMsg + "\r\n");
        }
    }

    private void openFile() {
        if (null == mOutStream) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
            String timeString = format.format(new Date());
            // The name carries the creation time down to the second. Because mAppendMode is false,
            // an existing file with the same name is truncated.
            mLogFileName = "applog_" + timeString + ".log";

            try {
                mOutStream = new FileOutputStream(getLogPath() + "/" + mLogFileName, mAppendMode);
            } catch (FileNotFoundException e) {
                Log.e("log","FileNotFoundException: " + e);
            }
        }
    }

    public static void setLogLevel(int level) {

        if (sLogLevel != level) {
            sLogLevel = level;
        }
    }

    public static void v(String tag, String msg) {
        if (msg == null) {
            return;
        }
        if (sLogLevel >= LOG_VERBOSE) {
            if (APPTAG != null)
                tag = APPTAG + " " + tag;
            Log.v(tag, msg);
            getInstance().write(getTimeString() + "|" + "Verbose" + "|" + tag + "|" + msg + "\r\n");
        }
    }

    public static void v(String tag, String msg, Object... args){
        if (sLogLevel >= LOG_VERBOSE) {
            if (APPTAG != null)
                tag = APPTAG + " " + tag;
            String logMsg = null;
            if (msg == null) {
                throw new NullPointerException("format == null");
            } else {
                logMsg = String.format(msg, args);
            }

            Log.v(tag, logMsg);
            getInstance().write(getTimeString() + "|" + "Verbose" + "|" + tag + "|" + logMsg + "\r\n");
        }
    }

    public static void w(String tag, String msg) {
        if (msg == null) {
            return;
        }
        if (sLogLevel >= LOG_WARN) {
            if (APPTAG != null)
                tag = APPTAG + ", " + tag;
            Log.w(tag, msg);
            getInstance().write(getTimeString() + "|" + "Warning" + "|" + tag + "|" + msg + "\r\n");
        }
    }

    public static void w(String tag, String msg, Object... args){
        if (sLogLevel >= LOG_WARN) {
            if (APPTAG != null)
                tag = APPTAG + ", " + tag;
            String logMsg = null;
            if (msg == null) {
                throw new NullPointerException("format == null");
            } else {
                logMsg = String.format(msg, args);
            }

            Log.w(tag, logMsg);
            getInstance().write(getTimeString() + "|" + "Warning" + "|" + tag + "|" + logMsg + "\r\n");
        }
    }

    /**
     * Synchronized on the singleton, so lines from different threads are written whole, one after
     * another. The LOG_NONE check stops file output when the level is lowered after the file was
     * opened. Text is encoded as UTF-8, and I/O errors are only reported to the console.
     */
    private synchronized void write(String msg){
        if (sLogLevel == LOG_NONE) {
            return;
        }
        if ((mOutStream == null) || (null == msg)) {
            return;
        }
        try {
            byte[] data = msg.getBytes("utf-8");
            mOutStream.write(data, 0, data.length);
        } catch (UnsupportedEncodingException e) {
            Log.e("log","OutStream write exception: " + e);
        } catch (IOException e) {
            Log.e("log","OutStream write exception: " + e);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the file stream through close() if the instance is ever finalized.
        close();
        super.finalize();
    }

}
