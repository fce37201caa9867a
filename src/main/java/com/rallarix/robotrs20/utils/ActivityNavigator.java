/*
 * Starts activities through static helpers that each build an explicit Intent from a host and a
 * destination class. Activity-hosted starts apply the slide_in_from_right / slide_out_to_right
 * transition pair. Starts from an Application or another non-Activity Context add
 * FLAG_ACTIVITY_NEW_TASK and skip the animation. Some variants also finish the host, chosen by a
 * "finish" string flag or a boolean. The Application variant closes a named child activity through
 * ActivityStack.
 */
package com.rallarix.robotrs20.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.rallarix.robotrs20.y20cpro_edu.R;

public class ActivityNavigator {

    public static void startActivityForResult(Activity host, Class destination,
                                                     int requestCode) {
        final Intent intent = new Intent(host, destination);
        host.startActivityForResult(intent, requestCode);
        // The transition is applied right after the start call, so the new screen slides in from
        // the right. The result arrives in host.onActivityResult with the given requestCode.
        host.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_right);
    }

    public static void startActivityWithBundle(Activity host, Class destination,
                                               Bundle bundle, int requestCode) {
        final Intent intent = new Intent(host, destination);
        // putExtras copies the bundle's entries into the intent, and the destination reads them
        // back from its launching Intent.
        intent.putExtras(bundle);
        host.startActivityForResult(intent, requestCode);
        host.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_right);
    }

    public static void startActivityWithOptionalFinish(Activity host, Class destination,
                                                       String finishFlag, Bundle bundle) {
        final Intent intent = new Intent(host, destination);
        intent.putExtras(bundle);
        // Only the exact string "finish" closes the host, and it does so before the new activity
        // starts. Any other value leaves the host in the back stack.
        if (finishFlag.equals("finish")){
            host.finish();
        }
        host.startActivity(intent);
        host.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_right);
    }

    /**
     * Same as the four-argument form with no extras.
     */
    public static void startActivityWithOptionalFinish(Activity host, Class destination,
                                                       String finishFlag) {
        startActivityWithOptionalFinish(host, destination, finishFlag, new Bundle());
    }

    public static void startActivityFromApplication(Application host, Class destination, String childActivityName) {
        final Intent intent = new Intent(host, destination);
        // An Application is not an Activity, so it can only start an activity in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If the destination's simple class name equals childActivityName, nothing is started or
        // finished. Otherwise the destination starts and every live instance of the named child is
        // finished via ActivityStack.
        if (!destination.getSimpleName().equals(childActivityName)){
            host.startActivity(intent);
            // 关闭子页面
            ActivityStack.finishByName(childActivityName);
        }
    }

    public static void startActivityWithFinishFlag(Context host, Class destination,
                                                   String finishFlag) {
        boolean shouldFinishRoot = false;
        // The null check lets callers pass null to mean "do not finish".
        if (finishFlag != null && finishFlag.equals("finish")){
            shouldFinishRoot = true;
        }
        startActivity(host, destination, shouldFinishRoot);
    }

    public static void startActivity(Context host, Class destination, boolean shouldFinishRoot) {
        final Intent intent = new Intent(host, destination);
        // Any Context that is not an Activity, such as an Application or Service, needs the
        // new-task flag to start an activity.
        boolean needsNewTask = !(host instanceof Activity);
        if (needsNewTask){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (needsNewTask){ // 非Activity的context：直接启动，不设置动画
            host.startActivity(intent);
        }else {
            Activity activity = (Activity) host;
            activity.overridePendingTransition(R.anim.slide_in_from_right,
                    R.anim.slide_out_to_right);
            activity.startActivity(intent);
            // The host is finished only when asked and only when its class differs from the
            // destination, so relaunching the same screen does not close it.
            if (shouldFinishRoot && !host.getClass().equals(destination)) {
                activity.finish();
            }
        }
    }

    public static void startFragmentActivityForResult(Fragment fragment,
                                                      Activity activity, Class destination, int requestCode) {
        final Intent intent = new Intent(activity, destination);
        // Starting through the fragment delivers the result to fragment.onActivityResult with
        // requestCode. The activity serves only as the Intent's context and for the transition.
        fragment.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_right);
    }
}
