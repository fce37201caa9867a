/*
 * Shortcuts for activity tests: connect logs in and controls a robot through RobotSession; next
 * builds the recorded next screen but returns its controller so the caller can drive its
 * lifecycle; answer turns an SDK callback into a returned value; returnTo hands a finished child's
 * result to its parent.
 */
package com.rallarix.robotrs20.activity;

import static com.rallarix.robotrs20.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.RobotSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.Consumer;

/** Test helper: a parent logs in through LoginActivity and takes control of a robot bound to the account. */
final class ConnectedRobot {
    private ConnectedRobot() {
    }

    /** Logs in as phone (password "secret1") with robotId (firmware version) bound; returns its rid. */
    static long connect(String phone, String robotId, String version) throws Exception {
        // Index 1 of logInAndControl's result is the robot's rid.
        return RobotSession.logInAndControl(RuntimeEnvironment.getApplication(), phone, "secret1", robotId, version)[1];
    }

    /** The next screen started, which must be of this class, created and shown. */
    static <T extends Activity> ActivityController<T> next(Class<T> type) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        // The controller is returned so tests can pause, resume or recreate the screen.
        return Robolectric.buildActivity(type, next[0]).setup();
    }

    /** Makes a request through the app's SDK and waits for its answer (the data, or the failure code). */
    static Object answer(Consumer<RequestCallback> request) throws Exception {
        Object[] answer = new Object[1];
        request.accept(new RequestCallback() {
            @Override
            public void onFail(int code, String msg) {
                // A failure yields the Integer code.
                answer[0] = code;
            }

            @Override
            public void onResponse(Object o) {
                // A null response becomes "" so waitFor still sees an answer; callers tell a
                // failure by its Integer type.
                answer[0] = o == null ? "" : o;
            }
        });
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** Once child finishes, its result is handed to the screen that started it, as on return. */
    static void returnTo(Activity parent, Activity child) throws Exception {
        // Robolectric passes no result back by itself, so once the child finishes its result code
        // and intent are delivered here.
        waitFor(child::isFinishing);
        // The child's starting intent tells receiveResult which request the result answers.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
