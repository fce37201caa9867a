/*
 * Turns JSON arrays of timed entries into Alarm or Reminder lists. Entries go to one list or the
 * other depending on whether their seq text contains "datetime". Small validators check clock
 * strings, millisecond timestamps and 11-digit numbers.
 */
package com.rallarix.robot.utils;

import com.rallarix.robot.entity.Alarm;
import com.rallarix.robot.entity.Reminder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class ParseUtil {

    /**
     * Accepts only ASCII '0' to '9', not other Unicode digits.
     */
    public static boolean isDigit(char digit){
        return (digit >= '0') && (digit <= '9');
    }

    /**
     * 解析响应的闹钟字符串为对象列表
     */
    public static List<Alarm> parseAlarms(String jsonAlarms) throws JSONException {
        // Every element needs id, seq, title and content, or getString/getInt throw JSONException.
        // An alarm's seq must also be at least 8 characters long and contain a '<' that starts the
        // day tags; otherwise substring throws StringIndexOutOfBoundsException.
        JSONArray array = new JSONArray(jsonAlarms);
        List<Alarm> alarms = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            String seq = array.getJSONObject(i).getString("seq");
            if (seq.indexOf("datetime") != -1) {
                //跳过定时提醒
                continue;
            }
            Alarm alarm = new Alarm();
            alarm.setId(array.getJSONObject(i).getInt("id"));
            // The first 8 characters of seq become the set time. The text from the first '<'
            // onward is searched for the day tag.
            String setTime = seq.substring(0, 8);
            String weekTags = seq.substring(seq.indexOf("<"), seq.length());
            String weekString = ParseUtil.extractBetween(weekTags, "day");
            alarm.setSettime(setTime);

            alarm.setTitle(array.getJSONObject(i).getString("title"));
            alarm.setContent(array.getJSONObject(i).getString("content"));
            alarm.setWeek(weekString);

            alarms.add(alarm);
        }
        return alarms;
    }

    /**
     * 解析响应的提醒字符串为对象列表
     */
    public static List<Reminder> parseReminders(String jsonReminders) throws JSONException {
        // Keeps only entries whose seq contains "datetime", the complement of parseAlarms. The
        // time comes from the separate "time" field rather than from seq.
        JSONArray array = new JSONArray(jsonReminders);
        List<Reminder> reminders = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            String seq = array.getJSONObject(i).getString("seq");
            if (seq.indexOf("datetime") == -1) {
                //跳过定时闹钟
                continue;
            }
            Reminder reminder = new Reminder();
            reminder.setId(array.getJSONObject(i).getInt("id"));
            reminder.setSettime(array.getJSONObject(i).getString("time"));
            reminder.setTitle(array.getJSONObject(i).getString("title"));
            reminder.setContent(array.getJSONObject(i).getString("content"));

            reminders.add(reminder);
        }
        return reminders;
    }

    /**
     * 根据Begin，和End 截取字符串
     * beginEndStr :Begin标记串
     */
    public static String extractBetween(String source, String beginEndStr) {
        // Skips one character after the begin marker and one before the end marker. For example,
        // "<day>1,2,3</day>" with "day" gives beginPos 1, beginEnd 5 and endBegin 11, so the
        // result is substring(5, 10) = "1,2,3". If either marker is missing, substring throws
        // StringIndexOutOfBoundsException.
        String result = "";
        String beginStr = beginEndStr;
        String endStr = "/" + beginEndStr;

        int beginPos, beginEnd, endBegin;
        beginPos = source.indexOf(beginStr);
        beginEnd = beginPos + beginStr.length() + 1;
        endBegin = source.indexOf(endStr);

        result = source.substring(beginEnd, endBegin - 1);
        return result;
    }

    /**
     * 判断时间字符串是否满足format
     */
    public static boolean isValidTime(String time) {
        // Accepts only the exact "HH:mm" shape. For example, "23:59" passes, while "24:00", "7:30"
        // and "12:60" fail.
        boolean valid = false;
        if ((time == null) || (time.length() != 5)) {
            return false;
        }
        if (':' != time.charAt(2)) {
            return false;
        }
        if (!isDigit(time.charAt(0)) || !isDigit(time.charAt(1))
                || !isDigit(time.charAt(3)) || !isDigit(time.charAt(4))) {
            return false;
        }
        do {
            try {
                int hour = Integer.parseInt(time.substring(0, 2));
                int minute = Integer.parseInt(time.substring(3));
                if ((hour < 24) && (minute < 60)) {
                    valid = true;
                }
            } catch (Exception e) {
                break;
            }
        } while (false);

        return valid;
    }

    /**
     * 判断时间是否在现在之后
     */
    public static boolean isFutureTimestamp(String timeStamp) {
        // Reads the string as epoch milliseconds and returns true only if it is later than the
        // current time. Null or non-numeric input gives false.
        boolean valid = false;
        try {
            long timestamp = Long.parseLong(timeStamp);
            long curTime = System.currentTimeMillis();
            if (timestamp > curTime) {
                valid = true;
            }
        } catch (Exception e) {
            return valid;
        }
        return valid;
    }

    /**
     * 判断手机号是否合法
     */
    public static boolean isPhoneNumber(String phoneNumber) {
        // The whole string must be exactly 11 ASCII-range digits, the first being 1. A leading
        // '+', spaces or dashes make it fail.
        Pattern pattern = Pattern.compile("^(1)\\d{10}$");
        Matcher matcher = pattern.matcher(phoneNumber);
        return matcher.matches();
    }
}
