/*
 * Launches WelcomeActivity under Robolectric and walks forward through at most five screens,
 * printing each screen's class name and the non-empty texts of its visible views. Robolectric only
 * records startActivity, so each next screen is built by hand from the recorded intent. The walk
 * ends when no screen starts within Ui.waitFor's time limit.
 */
package com.rallarix.robotrs20;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallarix.robotrs20.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README), not a test: the launcher under Robolectric against the stand-in
 * server, printing the visible texts of each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Five bounds the walk, so screens that start each other cannot keep it running.
        for (int i = 0; i < 5 && screen != null; i++) {
            System.out.println("== " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());
            final Intent[] next = new Intent[1];
            try {
                // The one-element array lets the lambda hand the intent out; each
                // getNextStartedActivity call takes the next recorded start.
                Ui.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            } catch (AssertionError stays) {
                break;
            }
            // The recorded intent is passed along so the new screen gets the extras it was started
            // with.
            screen = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        }
    }

    private static void print(View view) {
        // Hidden views and their whole subtree are skipped, so only what is shown gets printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
