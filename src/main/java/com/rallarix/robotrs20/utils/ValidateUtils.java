/*
 * Groups unrelated static helpers: dp-to-pixel conversion, moving an EditText cursor, parsing a
 * task JSON array into reminders and alarms, network and running-service checks, and regex checks
 * on names, passwords and phone numbers. parseTaskJson is the only caller of extractBetween, which
 * it uses to pull the weekday list out of an alarm's seq string. The helpers keep no state, and
 * the regex checks compile their Pattern on every call.
 */
package com.rallarix.robotrs20.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.rallarix.robot.entity.Alarm;
import com.rallarix.robot.entity.Reminder;
import com.rallarix.robot.entity.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class ValidateUtils {

    /**
     * Scales by screen density and adds 0.5 before truncating, which rounds to the nearest pixel.
     * For example, 3dp at density 1.5 gives 4.5 + 0.5 = 5.
     */
    public static int dp2px(Context context, float dpVal) {
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Returns text between the first "tag" and "/tag", skipping one char after the name and
     * one before the slash. "<day>1,2,3</day>" with "day" gives "1,2,3". Throws
     * StringIndexOutOfBoundsException if "/tag" is absent.
     */
    private static String extractBetween(String text, String tag) {
        String str;
        int lStart = text.indexOf(tag);
        int rEnd = text.indexOf("/" + tag);
        str = text.substring(lStart + tag.length() + 1, rEnd - 1);
        Log.i("result", str);
        return str;
    }

    public static void moveCursorToEnd(EditText editText) {
        CharSequence text = editText.getText();
        if (text != null) {
            // EditText.getText returns an Editable, which is Spannable. A collapsed selection at
            // the text's length puts the cursor after the last character.
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * Appends to the caller's lists rather than replacing them. If a JSONException is thrown
     * partway, entries parsed before it stay in the lists.
     */
    public static void parseTaskJson(String data, List<Task> reminders, List<Task> alarms) throws JSONException {
        JSONArray array = new JSONArray(data);
        for (int i = 0; i < array.length(); i++) {
            // Entries whose seq contains "datetime" become Reminders; all others are parsed as
            // Alarms with a weekday list.
            if (array.getJSONObject(i).getString("seq").contains("datetime")) {
                Reminder reminder = new Reminder();
                reminder.setId(array.getJSONObject(i).getInt("id"));
                reminder.setSettime(array.getJSONObject(i).getString("time"));
                reminder.setTitle(array.getJSONObject(i).getString("title"));
                reminder.setContent(array.getJSONObject(i).getString("content"));
                reminders.add(reminder);
            } else {
                Alarm alarm = new Alarm();
                alarm.setId(array.getJSONObject(i).getInt("id"));
                String seq = array.getJSONObject(i).getString("seq");
                // The condition part starts at the first '<' in seq. A seq with no '<' throws
                // StringIndexOutOfBoundsException and stops the whole parse.
                String conditionString = seq.substring(seq.indexOf("<"), seq.length());
                String weeks = extractBetween(conditionString, "day");
                // The first eight characters of seq become the time. For example,
                // "08:30:00<day>1,2</day>" gives time "08:30:00" and week "1,2".
                alarm.setSettime(seq.substring(0, 8));
                alarm.setTitle(array.getJSONObject(i).getString("title"));
                alarm.setContent(array.getJSONObject(i).getString("content"));
                alarm.setWeek(weeks);
                alarms.add(alarm);
            }
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return false;
            }
            // getActiveNetworkInfo returns null when no network is active, which counts as
            // unavailable.
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

    /**
     * 判断服务是否开启
     *
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        if (TextUtils.isEmpty(serviceName) || context == null) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> runningService = activityManager
                .getRunningServices(100);
        for (int i = 0; i < runningService.size(); i++) {
            if (serviceName.equals(runningService.get(i).service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 验证用户名是否合法
     */
    public static boolean isValidName16(String user) {
        // Allows 1 to 16 characters from the CJK range U+4E00 to U+9FA5, ASCII letters, digits,
        // underscore and hyphen.
        Pattern patternName = Pattern.compile("^[\\u4e00-\\u9fa5_a-zA-Z0-9-]{1,16}$");
        return patternName.matcher(user).matches();
    }

    /**
     * Uses the same character set as isValidName16, limited to 1 to 9 characters.
     */
    public static boolean isValidName9(String user) {
        Pattern patternName = Pattern.compile("^[\\u4e00-\\u9fa5_a-zA-Z0-9-]{1,9}$");
        return patternName.matcher(user).matches();
    }

    /**
     * 验证密码是否合法
     */
    public static boolean isValidPassword(String password) {
        // matches() must consume the whole string, so the unanchored group still means 6 to 20
        // ASCII letters, digits, underscores or hyphens and nothing else.
        Pattern patternName = Pattern.compile("([a-zA-Z_0-9-]{6,20})");
        return patternName.matcher(password).matches();
    }

    /**
     * Tests each character on its own against letters, digits and the CJK range. Returns true at
     * the first character outside that set, and false for an empty name.
     */
    public static boolean hasIllegalChars(String name){
        String regEx = "^[a-zA-Z0-9\u4e00-\u9fa5]+$";
        Pattern pattern = Pattern.compile(regEx);
        char[] chars = name.toCharArray();
        for(char c: chars){
            Matcher matcher = pattern.matcher(String.valueOf(c));
            if (!matcher.matches()){
                return true;
            }
        }
        return false;
    }

    public static void moveCursorToEndSafe(EditText editText) {
        CharSequence text = editText.getText();
        if (text != null) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * Works like hasIllegalChars, but whitespace also passes. Only characters outside letters,
     * digits, the CJK range and whitespace count as illegal.
     */
    public static boolean hasIllegalCharsOrSpaces(String name){
        String regEx = "^[a-zA-Z0-9\u4e00-\u9fa5\\s]+$";
        Pattern pattern = Pattern.compile(regEx);
        char[] chars = name.toCharArray();
        for(char c: chars){
            Matcher matcher = pattern.matcher(String.valueOf(c));
            if (!matcher.matches()){
                return true;
            }
        }
        return false;
    }

    public static boolean isPhoneNumber(String phoneNum) {
        // Accepts exactly 11 digits beginning with 1, so any space or hyphen makes it fail.
        Pattern pattern = Pattern.compile("^1[0-9]{10}$");
        Matcher matcher = pattern.matcher(phoneNum);
        return matcher.matches();
    }
}
