/*
 * Keeps a shared static list of activities that callers add with push and drop with remove, and
 * uses it to finish screens in bulk. startActivityAndFinishOthers launches a destination from the
 * most recently pushed activity, then finishes every listed activity of another class.
 * finishByName finishes those whose simple class name matches.
 */
package com.rallarix.robotrs20.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
    public static List<Activity> activities = new ArrayList<>();

    public static void push(Activity activity){
        activities.add(activity);
    }

    public static void startActivityAndFinishOthers(Class dstClass){
        if (activities == null || activities.size() == 0){
            return;
        }
        // The last element is the newest pushed activity and serves as the context for the launch.
        Activity lastAct = activities.get(activities.size() - 1);
        lastAct.startActivity(new Intent(lastAct, dstClass));
        for (Activity activity : activities) {
            // Activities already finishing are skipped, and every instance of dstClass is kept,
            // older ones included.
            if (!activity.isFinishing() && activity.getClass() != dstClass){
                activity.finish();
            }
        }
    }

    public static void finishByName(String activityName){
        for (Activity activity : activities) {
            if (activity.getClass().getSimpleName().equals(activityName) && !activity.isFinishing()){
                activity.finish();
            }
        }
    }

    public static void remove(Activity activity){
        activities.remove(activity);
    }
}
