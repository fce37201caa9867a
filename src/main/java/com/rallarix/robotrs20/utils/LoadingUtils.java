/*
 * Keeps a static map from each activity to its ProgressDialog. showLoading creates the entry on
 * first use and dismiss removes it, so the next showLoading builds a fresh dialog.
 */
package com.rallarix.robotrs20.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * One loading dialog per activity. showLoading reuses the activity's dialog; dismiss closes it and
 * forgets it, so calling dismiss from onDestroy keeps the window from leaking. Back cancels the
 * dialog, a touch outside does not.
 */
public class LoadingUtils {

    /**
     * Keyed by the activity instance itself, so two instances of the same screen each get their
     * own dialog.
     */
    private static final Map<Activity, ProgressDialog> dialogs = new WeakHashMap<>();

    public static void showLoading(Activity activity) {
        // A finishing activity can no longer add a window.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ProgressDialog dialog = dialogs.get(activity);
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setMessage(activity.getString(R.string.loading));
            dialog.setCanceledOnTouchOutside(false);
            dialogs.put(activity, dialog);
        }
        // Repeated calls while the dialog is showing do nothing, so overlapping loads share one
        // dialog and the first dismiss closes it.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismiss(Activity activity) {
        // The entry is removed even when the dialog is already hidden, for example after Back
        // cancelled it. An unknown or null activity does nothing.
        ProgressDialog dialog = dialogs.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
