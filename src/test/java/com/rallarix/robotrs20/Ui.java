/*
 * Polls a condition for up to ten seconds, running queued main-looper work before each check so
 * posted callbacks and replies get delivered; it throws AssertionError once the deadline passes.
 */
package com.rallarix.robotrs20;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Test helper: runs the main looper until a condition holds (replies arrive from other threads). */
public final class Ui {
    private Ui() {
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The short pause lets network threads move on between looper runs.
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached in 10 s");
    }
}
